package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The main menu's 声音 item and the in-game music switch (系统 tab) turn the music on and off. */
public class SoundIT {
    @Test
    public void soundItemAndInGameMusicSwitch() throws Exception {
        // SaveIT.mainMenu answers the music prompt with 否, so the music starts off.
        Phone phone = SaveIT.mainMenu(); // 否: no music
        Object game = Phone.game();
        Object menu = Phone.get(game, "menuScreen");
        assertMusic(game, false, null);
        // HelpIT.select moves the carousel to item 3 of the main menu.
        HelpIT.select(phone, menu, 3); // 声音
        phone.press(Phone.FIRE);
        // 14 is the 声音 screen's state.
        assertEquals(14, Phone.get(menu, "state"));
        phone.press(Phone.FIRE); // 设置: 声音开
        // fengmian is the track played in the main menu. In a room it is TT_1.
        assertMusic(game, true, "fengmian");
        phone.press(Phone.FIRE); // 声音关
        assertMusic(game, false, null);
        phone.press(Phone.SOFT_RIGHT); // 返回
        assertEquals(2, Phone.get(menu, "state"));

        HelpIT.select(phone, menu, 0); // 新游戏, without music
        phone.press(Phone.FIRE);
        phone.press(Phone.SOFT_RIGHT);
        final Object room = Phone.get(game, "mapManager");
        phone.waitFor("the first room", () -> Phone.get(game, "currentState") == room, 20000);
        assertMusic(game, false, null);
        // The prologue is ended through its setter here, while SmsIT sets the field directly.
        // Either opens the menus.
        Phone.call(Phone.type("unnamed.GameState"), "setPrologue", false); // after the prologue the menu opens
        Phone.sleep(1000);
        phone.press(Phone.SOFT_LEFT);
        phone.press(Phone.LEFT); // 系统
        phone.press(Phone.DOWN); // 音乐
        Object screen = Phone.get(game, "gameMenuScreen");
        // 27 is the in-game menu's 系统 tab, and settingIndex 1 is its 音乐 line.
        assertEquals(27, Phone.get(screen, "state"));
        assertEquals(1, Phone.get(screen, "settingIndex"));
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE); // on: the room's tune
        assertMusic(game, true, "TT_1");
        phone.press(Phone.FIRE); // off
        assertMusic(game, false, null);
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(Boolean.FALSE, Phone.get(screen, "musicPromptOpen"));

        phone.press(Phone.SOFT_RIGHT); // back in the room; the system menu is behind the gift screen
        phone.waitFor("the room", () -> Phone.get(game, "currentState") == room, 3000);
        // These are two presses: one past the gift screen, then one into the system menu, which is
        // state 6.
        phone.press(Phone.SOFT_RIGHT);
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(6, Phone.get(room, "state"));
        // 游戏设置 is the fourth line, three steps down.
        for (int i = 0; i < 3; i++) {
            phone.press(Phone.DOWN); // 游戏设置
        }
        phone.press(Phone.FIRE);
        assertEquals("音乐开启", SaveIT.message(phone));
        assertMusic(game, true, "TT_1");
        phone.press(Phone.FIRE); // the message goes
        // The first press closes the 音乐开启 message. This one chooses 游戏设置 again and turns the music
        // off.
        phone.press(Phone.FIRE);
        assertEquals("音乐关闭", SaveIT.message(phone));
        assertMusic(game, false, null);
    }

    /** The music flag, and the player the game holds (its track), or none when off. */
    private static void assertMusic(Object game, boolean on, String track) throws Exception {
        assertEquals(on, Phone.get("unnamed.GameState", "soundEnabled"));
        // The flag is asserted at once, but the player is awaited, because it can be made or
        // dropped later. The Phone made here is only used for its waitFor.
        new Phone().waitFor("the player " + (on ? "made" : "dropped"), () -> (Phone.get(game, "musicPlayer") != null) == on, 5000);
        if (on) {
            assertEquals(track, Phone.get("unnamed.MidiPlayer", "trackName"));
        }
    }
}
