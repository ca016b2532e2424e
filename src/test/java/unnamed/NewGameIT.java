package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** New game; with a save present it asks to overwrite first; the intro scroll (skipped), the prologue, the first room. */
public class NewGameIT {
    @Test
    public void asksToOverwriteThenSkipsTheScrollIntoThePrologue() throws Exception {
        Phone phone = Phone.start();
        final Object game = Phone.game();
        final Object menu = Phone.get(game, "menuScreen");
        firstRoom(phone);
        // The prologue plays the hero at level 90.
        assertEquals(true, Phone.get("unnamed.GameState", "inPrologue")); // the prologue: the hero at level 90
        assertEquals(90, Phone.get(Phone.get("unnamed.GameState", "playerStats"), "level"));
        phone.press(Phone.SOFT_LEFT);
        showsMessage(phone, "此功能暂时关闭"); // no menu in the prologue
        phone.press(Phone.FIRE);

        // a save (as the menu's 保存 makes it once the prologue is over), then 系统 - 返回主菜单
        Phone.call(Phone.type("unnamed.GameState"), "setPrologue", false);
        // Saving with the prologue ended, as the menu's 保存 does; ending it also opens the menu for
        // the keys below.
        Phone.call(Phone.get(game, "saveManager"), "saveGame", 0);
        phone.press(Phone.SOFT_LEFT);
        // From 人物, LEFT wraps round to 系统; two DOWNs reach 返回主菜单, then FIRE and the FIRE that
        // confirms.
        phone.press(Phone.LEFT);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        phone.waitFor("the main menu", () -> Phone.get(game, "currentState") == menu && Phone.get(menu, "state").equals(2), 5000);
        // With a save, the main menu's layout puts 继续 (item 1) first.
        int[] items = ((int[][]) Phone.get(menu, "menuItems"))[(Integer) Phone.get(menu, "layoutIndex")];
        assertEquals("继续 first", 1, items[0]);

        // 新游戏 is now the second item, not the first.
        phone.press(Phone.RIGHT); // 新游戏
        phone.press(Phone.FIRE);
        assertEquals(true, Phone.get(menu, "dialogOpen"));
        assertEquals("新游戏会清除旧的存档，是否继续？", String.join("", (Vector<String>) Phone.get(menu, "wrappedLines")));
        phone.press(Phone.SOFT_RIGHT); // 否
        assertEquals(false, Phone.get(menu, "dialogOpen"));
        // 否 leaves 新游戏 selected.
        assertEquals(1, Phone.get(menu, "menuIndex"));
        phone.press(Phone.FIRE);
        phone.press(Phone.SOFT_LEFT); // 是: the intro scroll
        assertEquals(255, Phone.get(menu, "menuIndex"));
        Object scroll = Phone.get(menu, "storyScroll");
        Phone.sleep(2000);
        // Two seconds in the scroll is still running, so it is the skip that ends it.
        assertFalse((Boolean) Phone.get(scroll, "finished"));
        phone.press(Phone.SOFT_RIGHT); // 跳过 (it runs over 20 s unskipped)
        assertTrue((Boolean) Phone.get(scroll, "skipPressed"));
        final Object room = Phone.get(game, "mapManager");
        phone.waitFor("the first room", () -> Phone.get(game, "currentState") == room && Phone.get(room, "state").equals(0), 8000);
        Phone.sleep(1000);
        assertEquals("HGS_0.map", Phone.get(Phone.get(room, "map"), "mapName"));
        assertEquals(true, Phone.get("unnamed.GameState", "inPrologue"));
        assertEquals(90, Phone.get(Phone.get("unnamed.GameState", "playerStats"), "level"));
    }

    /** Waits until the game's message box shows the text. */
    static void showsMessage(Phone phone, String text) {
        // Unlike MenuIT.says, the whole text must match exactly.
        phone.waitFor("the message " + text, () -> text.equals(String.join("",
                (String[]) Phone.get(Phone.get("unnamed.GameState", "currentToast"), "lines"))), 3000);
    }

    /** From the start of the program: 新游戏 (是 if it asks), the scroll skipped, the first room of the prologue. */
    static Object firstRoom(Phone phone) throws Exception {
        final Object game = Phone.game();
        final Object menu = Phone.get(game, "menuScreen");
        phone.waitFor("the music prompt", () -> Phone.get(menu, "state").equals(15), 20000);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the main menu", () -> Phone.get(menu, "state").equals(2), 20000);
        // Holds only while the record store has no save; it lives as long as the emulator, so a
        // save made earlier in this JVM breaks this helper.
        assertEquals("no save: 新游戏 first", 0, Phone.get(menu, "layoutIndex"));
        phone.press(Phone.FIRE);
        // With no save there is no overwrite question, so this key skips the scroll.
        phone.press(Phone.SOFT_RIGHT);
        final Object room = Phone.get(game, "mapManager");
        phone.waitFor("the first room", () -> Phone.get(game, "currentState") == room && Phone.get(room, "state").equals(0)
                && "HGS_0.map".equals(Phone.get(Phone.get(room, "map"), "mapName")), 20000);
        assertEquals(0, Phone.get("unnamed.DungeonMap", "currentMap"));
        Object hero = Phone.call(room, "getMainHero");
        // Tiles are 16 px and the hero stands at the centre: 43 * 16 + 8 = 696, 17 * 16 + 8 = 280.
        assertEquals(43 * 16 + 8, Phone.get(hero, "x")); // the start tile (43,17)
        assertEquals(17 * 16 + 8, Phone.get(hero, "y"));
        Phone.sleep(1000);
        return room;
    }
}
