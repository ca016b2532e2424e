/*
 * Checks that saving slot 1 and loading it back restores every listed field, and that loading a
 * slot never saved changes nothing. The test reaches the first room and opens the menu, then
 * writes distinct numbers into static, hero, world-map and quest fields by reflection. It
 * snapshots them, saves, overwrites them all with other numbers and loads again. fill and values
 * walk STATICS and HERO in the same order, so the two snapshots line up entry by entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** SaveManager: every field of the save comes back as written; a slot never saved loads nothing. */
public class SaveRulesIT {
    /**
     * Each entry is "Class.field" in package unnamed and is split on the dot; the field may hold
     * an Integer, a Boolean or an int array, possibly nested.
     */
    private static final String[] STATICS = {"GameState.skillLevels", "GameState.lastMapId", "GameState.arrowHidden",
        "GameState.inPrologue", "GameState.coins", "Hero.gold", "Hero.essence", "Hero.cardForm", "Hero.cardTier",
        "Hero.equippedTiers", "Hero.itemCounts", "Hero.activatedCards", "Hero.collectedCards", "Hero.score", "Hero.killCount",
        "Hero.achieveFlags", "Hero.rewardsClaimed", "Hero.tierClaimed", "Hero.transformed", "Hero.currentForm",
        "Hero.weaponStage", "Hero.injectedEssence", "DungeonMap.previousX", "DungeonMap.previousY"};
    /**
     * Instance fields of the playerStats object, each set to 10 plus the running counter.
     */
    private static final String[] HERO = {"curHp", "curMp", "exp", "maxEnergy"};

    @Test
    public void everySavedFieldComesBackAndAnAbsentSlotLoadsNothing() throws Exception {
        Phone phone = SaveIT.mainMenu();
        Object game = Phone.game();
        phone.press(Phone.FIRE); // 新游戏
        phone.press(Phone.SOFT_RIGHT);
        Object room = Phone.get(game, "mapManager");
        phone.waitFor("the first room", () -> Phone.get(game, "currentState") == room, 20000);
        Phone.call(Phone.type("unnamed.GameState"), "setPrologue", false);
        Phone.sleep(1000);
        phone.press(Phone.SOFT_LEFT); // the menu: the room stands still
        Object saves = Phone.get(game, "saveManager");
        Object hero = Phone.get("unnamed.GameState", "playerStats");
        Object world = Phone.get(game, "worldMapScreen");
        Object quest = ((Object[]) Phone.get("unnamed.GameState", "quests"))[2];

        // Slot 1 has no save yet, so gold keeps its starting 1000 and slotValid[1] stays false.
        Phone.call(saves, "loadGame", 1); // never saved: nothing changes
        assertEquals(1000, Phone.get("unnamed.Hero", "gold"));
        assertFalse(((boolean[]) Phone.get("unnamed.GameState", "slotValid"))[1]);

        // Level 7 is saved; it is set to 2 before the load, so reading 7 afterwards proves the
        // load restored it.
        Phone.call(hero, "load", 0, 7);
        fill(1, hero, world, quest);
        Phone.set(world, "selectedIndex", 3);
        Phone.call(Phone.get("unnamed.GameState", "inventory"), "add", Phone.type("unnamed.Item").getConstructor(int.class).newInstance(3));
        ((java.util.Hashtable<Object, Object>) Phone.get("unnamed.GameState", "globalVariables")).put("w4", Phone.type("unnamed.ScriptVariable").getConstructor(String.class, int.class).newInstance("w4", 42));
        // The snapshot is taken before saveGame, so it is exactly what the load must reproduce.
        List<Object> saved = values(hero, world, quest);
        int items = ((java.util.Vector<?>) Phone.get(Phone.get("unnamed.GameState", "inventory"), "items")).size();
        Phone.call(saves, "saveGame", 1);

        Phone.call(hero, "load", 0, 2);
        // Starting from 50 instead of 1 shifts every position by 49, so each value differs from
        // the saved one: for example 1%4=1 becomes 50%4=2, booleans flip, and array cells shift by
        // 4 mod 5.
        fill(50, hero, world, quest);
        // Index 3 was saved, so 0 here lets the comparison catch a missed restore.
        Phone.set(world, "selectedIndex", 0);
        Phone.call(saves, "loadGame", 1);
        assertEquals(7, Phone.get(hero, "level"));
        // The lists are compared as text because values has already rendered the arrays as
        // strings.
        assertEquals(saved.toString(), values(hero, world, quest).toString());
        assertEquals(items, ((java.util.Vector<?>) Phone.get(Phone.get("unnamed.GameState", "inventory"), "items")).size());
        assertEquals(42, Phone.call(((java.util.Hashtable<?, ?>) Phone.get("unnamed.GameState", "globalVariables")).get("w4"), "getValue"));
        // The slot label is built from the saved level, which is 7.
        assertEquals("等级:7", ((String[]) Phone.get("unnamed.GameState", "slotLevels"))[1]);
    }

    /** Writes small distinct numbers (from n on) into every saved field. */
    private static void fill(int n, Object hero, Object world, Object quest) throws Exception {
        for (String s : STATICS) {
            String[] cf = s.split("\\.");
            Object v = Phone.get("unnamed." + cf[0], cf[1]);
            if (v instanceof Integer) {
                // The modulo keeps values small, and the shared counter makes neighbouring fields
                // differ.
                Phone.set("unnamed." + cf[0], cf[1], n++ % 4);
            } else if (v instanceof Boolean) {
                Phone.set("unnamed." + cf[0], cf[1], n++ % 2 == 0);
            } else {
                // Any other value is taken as an array; the returned counter carries on into the
                // next field.
                n = fillArray(v, n);
            }
        }
        for (String f : HERO) {
            Phone.set(hero, f, 10 + n++);
        }
        Phone.set(world, "playerX", 10 + n++);
        Phone.set(world, "playerY", 10 + n++);
        Phone.set(world, "hasTarget", n++ % 2 == 0);
        // n is not advanced because no field follows.
        Phone.set(quest, "state", n % 3);
    }

    /**
     * Integer cells get n%5 and any other element is treated as a nested array, so an int[][] is
     * filled row by row with one counter.
     */
    private static int fillArray(Object array, int n) {
        for (int i = 0; i < Array.getLength(array); i++) {
            Object e = Array.get(array, i);
            if (e instanceof Integer) {
                Array.set(array, i, n++ % 5);
            } else {
                n = fillArray(e, n);
            }
        }
        return n;
    }

    private static List<Object> values(Object hero, Object world, Object quest) throws Exception {
        List<Object> l = new ArrayList<Object>();
        for (String s : STATICS) {
            String[] cf = s.split("\\.");
            Object v = Phone.get("unnamed." + cf[0], cf[1]);
            // int[][] uses deepToString and int[] uses toString, so contents rather than
            // identities are compared; Integers and Booleans print as they are.
            l.add(s + "=" + (v instanceof int[][] ? Arrays.deepToString((int[][]) v) : v instanceof int[] ? Arrays.toString((int[]) v) : v));
        }
        for (String f : HERO) {
            l.add(f + "=" + Phone.get(hero, f));
        }
        for (String f : new String[] {"playerX", "playerY", "hasTarget", "selectedIndex"}) {
            l.add(f + "=" + Phone.get(world, f));
        }
        l.add("quest=" + Phone.get(quest, "state"));
        return l;
    }
}
