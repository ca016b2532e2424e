package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/** Save in the 系统 tab, quit, start again; 继续 restores hero, gold, 精元, items, cards, map and quest. */
public class SaveIT {
    @Test
    public void savesQuitsAndContinues() throws Exception {
        Phone phone = mainMenu();
        Object game = Phone.game();
        final Object menu = Phone.get(game, "menuScreen");
        assertEquals("no save yet: no 继续", 0, Phone.get(menu, "layoutIndex"));
        phone.press(Phone.FIRE); // 新游戏
        phone.press(Phone.SOFT_RIGHT); // skip the intro scroll
        final Object room = Phone.get(game, "mapManager");
        phone.waitFor("the first room", () -> Phone.get(game, "currentState") == room, 20000);
        Phone.sleep(1500);

        // the prologue is over (its script calls setSpecialMode(false)); then the hero has played a while
        Phone.call(Phone.type("unnamed.GameState"), "setPrologue", false);
        Object hero = Phone.get("unnamed.GameState", "playerStats");
        // load(0, 5) puts the hero at level 5, which the continued game must show again.
        Phone.call(hero, "load", 0, 5);
        Phone.set("unnamed.Hero", "gold", 4321);
        Phone.set("unnamed.Hero", "essence", 321);
        Phone.call(Phone.get("unnamed.GameState", "inventory"), "add", item(4));
        ((int[][]) Phone.get("unnamed.Hero", "collectedCards"))[2][1] = 3; // transformation cards
        Object quest = ((Object[]) Phone.get("unnamed.GameState", "quests"))[1];
        Phone.set(quest, "state", 2);

        // back to the world map from the system menu (150 gold, autosave), then into the town 霖雨村
        final Object world = FightIT.menuToWorldMap(phone, null);
        // selectedIndex 1 is the town's node. Up to five tries are allowed, because the map may
        // not take keys at first.
        for (int i = 0; i < 5 && !Phone.get(world, "selectedIndex").equals(1); i++) {
            phone.hold(Phone.RIGHT, 450); // from the node of 霖雨洞 to the next one, the town (once the map takes keys)
            Phone.sleep(200);
        }
        phone.press(Phone.FIRE);
        phone.waitFor("the town", () -> Phone.get(game, "currentState") == room, 20000);
        // Map 28 is the town; the continued game must come back to it.
        assertEquals(28, Phone.get("unnamed.DungeonMap", "currentMap"));
        Phone.sleep(1000);

        phone.press(Phone.SOFT_LEFT); // the menu, 人物 tab
        Object screen = Phone.get(game, "gameMenuScreen");
        assertEquals(14, Phone.get(screen, "state"));
        phone.press(Phone.LEFT); // 系统 tab, 保存
        assertEquals(27, Phone.get(screen, "state"));
        // Changed after the autosave on the world map, so 77 comes back only if this manual save
        // is the one 继续 loads.
        Phone.set(hero, "curHp", 77); // hurt on the way
        // Counted now, with the added item, to be compared after the restore.
        int items = ((Vector<?>) Phone.get(Phone.get("unnamed.GameState", "inventory"), "items")).size();
        Common device = Phone.device();
        RecordStoreManager storage = device.getRecordStoreManager();
        // A manager reporting no space makes the first save fail. The real manager is kept so it
        // can be put back.
        device.setRecordStoreManager(new MemoryRecordStoreManager() { // the phone's storage is full
            public int getSizeAvailable(RecordStoreImpl store) {
                return 0;
            }
        });
        phone.press(Phone.FIRE);
        assertEquals("保存失败", message(phone));
        phone.press(Phone.FIRE); // the message goes
        device.setRecordStoreManager(storage); // room again: the save goes through
        phone.press(Phone.FIRE);
        assertEquals("游戏已保存", message(phone));
        phone.press(Phone.FIRE); // the message goes
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN); // 返回主菜单
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE); // 是
        phone.waitFor("the main menu", () -> Phone.get(game, "currentState") == menu, 5000);
        // Quitting ends the program, so the next start must read everything from storage.
        quit(phone);

        phone = mainMenu();
        final Object game2 = Phone.game();
        Object menu2 = Phone.get(game2, "menuScreen");
        // The first entry of the current menu layout must be item 1.
        assertEquals("a save: 继续 first", 1, ((int[][]) Phone.get(menu2, "menuItems"))[(Integer) Phone.get(menu2, "layoutIndex")][0]);
        phone.press(Phone.FIRE); // 继续
        final Object room2 = Phone.get(game2, "mapManager");
        phone.waitFor("the saved room", () -> Phone.get(game2, "currentState") == room2, 20000);
        hero = Phone.get("unnamed.GameState", "playerStats");
        assertEquals(5, Phone.get(hero, "level"));
        assertEquals(77, Phone.get(hero, "curHp"));
        assertEquals(4321 - 150, Phone.get("unnamed.Hero", "gold"));
        assertEquals(321, Phone.get("unnamed.Hero", "essence"));
        Vector<?> restored = (Vector<?>) Phone.get(Phone.get("unnamed.GameState", "inventory"), "items");
        assertEquals(items, restored.size());
        assertTrue(restored.toString(), indexes(restored).contains(4));
        assertEquals(3, ((int[][]) Phone.get("unnamed.Hero", "collectedCards"))[2][1]);
        assertEquals(2, Phone.get(((Object[]) Phone.get("unnamed.GameState", "quests"))[1], "state"));
        assertEquals(28, Phone.get("unnamed.DungeonMap", "currentMap"));
        assertEquals("ZC1.map", Phone.get(Phone.get(room2, "map"), "mapName"));
        WalkIT.cameraOnHero(room2);
    }

    /** A save cut short after its heading (date, time, level, where): 继续 says it cannot be read and stays on the menu. */
    @Test
    public void aCutSaveIsNotContinued() throws Exception {
        // The device must be running before RecordStore can be opened here.
        quit(mainMenu()); // the phone is up
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Only the heading is written: two strings, then the level and the location. The reader
        // runs out of data after it.
        out.writeUTF("2024.5.1.");
        out.writeUTF("12:00");
        out.writeInt(5);
        out.writeInt(0);
        RecordStore store = RecordStore.openRecordStore("rpg722_0", true);
        // RMS record ids start at 1. If a save is left from an earlier test, record 1 is replaced,
        // so the slot holds only the cut data.
        if (store.getNumRecords() > 0) {
            store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        } else {
            store.addRecord(bytes.toByteArray(), 0, bytes.size());
        }
        store.closeRecordStore();
        try {
            Phone phone = mainMenu();
            Object game = Phone.game();
            Object menu = Phone.get(game, "menuScreen");
            phone.press(Phone.FIRE); // 继续
            assertEquals("读取失败", message(phone));
            Phone.sleep(500);
            // Still the menu after half a second, so the failed read did not start a game.
            assertTrue(Phone.get(game, "currentState") == menu);
        } finally {
            // Deleted whatever the outcome, so later tests start with no save.
            RecordStore.deleteRecordStore("rpg722_0");
        }
    }

    /** Starts the game and answers the music prompt with 否: the main menu. */
    static Phone mainMenu() throws Exception {
        Phone phone = Phone.start();
        final Object menu = Phone.get(Phone.game(), "menuScreen");
        phone.waitFor("the music prompt", () -> Phone.get(menu, "state").equals(15), 20000);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the main menu", () -> Phone.get(menu, "state").equals(2), 20000);
        return phone;
    }

    /** 退出游戏 from the main menu: 是, then 退出 on the featured games. */
    static void quit(Phone phone) throws Exception {
        phone.press(Phone.LEFT); // the carousel wraps to its last item, 退出游戏
        phone.press(Phone.FIRE);
        phone.press(Phone.SOFT_LEFT);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the program to end", Phone::ended, 5000);
    }

    /** The text of the message box the game shows. */
    static String message(Phone phone) throws Exception {
        // Waits for a message box. Its lines are joined without separators, so wrapped text
        // compares as one string.
        phone.waitFor("a message", () -> Phone.get("unnamed.GameState", "currentToast") != null, 3000);
        return String.join("", (String[]) Phone.get(Phone.get("unnamed.GameState", "currentToast"), "lines"));
    }

    /**
     * The item is found again after the restore by this index.
     */
    private static Object item(int index) throws Exception {
        return Phone.type("unnamed.Item").getConstructor(int.class).newInstance(index);
    }

    private static Vector<Integer> indexes(Vector<?> items) throws Exception {
        Vector<Integer> v = new Vector<Integer>();
        for (Object i : items) {
            v.add((Integer) Phone.get(i, "index"));
        }
        return v;
    }
}
