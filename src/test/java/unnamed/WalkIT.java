package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** 2/4/6/8 walk, a door leads to the next room, key 3 shows the mini-map, the left soft key the current quest. */
public class WalkIT {
    @Test
    public void walksThroughADoorAndShowsTheMiniMapAndQuest() throws Exception {
        Phone phone = Phone.start();
        final Object game = Phone.game();
        final Object room = NewGameIT.firstRoom(phone);
        Object hero = Phone.call(room, "getMainHero");
        // Paired by index with moves below: y grows downward, so '2' expects dy -1 and '8' dy +1.
        int[] keys = {'2', '8', '4', '6'};
        int[][] moves = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
        for (int k = 0; k < 4; k++) {
            int x = (Integer) Phone.get(hero, "x"), y = (Integer) Phone.get(hero, "y");
            phone.hold(keys[k], 400);
            Phone.sleep(300);
            int dx = (Integer) Phone.get(hero, "x") - x, dy = (Integer) Phone.get(hero, "y") - y;
            // Only the signs are compared, because how far a 400 ms hold walks depends on timing;
            // a blocked step gives 0 and fails.
            assertTrue("key " + (char) keys[k] + " moved " + dx + "," + dy, Integer.signum(dx) == moves[k][0] && Integer.signum(dy) == moves[k][1]);
        }

        // the prologue's end (its script calls this); then the mini-map and the menu open
        Phone.call(Phone.type("unnamed.GameState"), "setPrologue", false);
        phone.press('3');
        assertEquals(Phone.get(game, "mapScene"), Phone.get(game, "currentState"));
        // A second press of 3 leaves the mini-map and returns to the same room object.
        phone.press('3');
        assertEquals(room, Phone.get(game, "currentState"));
        Object quest = ((Object[]) Phone.get("unnamed.GameState", "quests"))[0];
        Phone.set(quest, "state", 1); // the quest the story gives now
        phone.press(Phone.SOFT_LEFT);
        Object menu = Phone.get(game, "gameMenuScreen");
        assertEquals(menu, Phone.get(game, "currentState"));
        assertEquals(14, Phone.get(menu, "state"));
        Vector<?> lines = (Vector<?>) Phone.get(Phone.get(menu, "questText"), "lines");
        // The wrapped lines joined without separators must give back the whole detail, so wrapping
        // may split the text but never drop characters.
        assertEquals(Phone.get(quest, "detail"), String.join("", (Vector<String>) lines));
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(room, Phone.get(game, "currentState"));

        // up to the height of the left door, and near it (a shortcut over 40 tiles), then left through it
        phone.hold('2', 1500);
        // Centre of tile column 6 with 16-pixel tiles: 6 * 16 + 8 = 104; y stays where the upward
        // walk left it.
        Phone.call(hero, "setPosition", 6 * 16 + 8, Phone.get(hero, "y"));
        phone.hold('4', 2000);
        phone.waitFor("the next room", () -> "HGS_3.map".equals(Phone.get(Phone.get(room, "map"), "mapName")), 5000);
        assertEquals(7, Phone.get("unnamed.DungeonMap", "cursorX"));
        assertEquals(45 * 16 + 8, Phone.get(hero, "x")); // in at its right side
        cameraOnHero(room);
    }

    /** A role that follows the hero (mode 4) stops before a role that steps onto its way, and does not walk into it. */
    @Test
    public void aFollowerStopsBeforeARoleInItsWay() throws Exception {
        Phone phone = Phone.start();
        Object room = NewGameIT.firstRoom(phone);
        Object hero = Phone.call(room, "getMainHero");
        Object monkey = Phone.call(Phone.get(Phone.get(room, "map"), "spriteList"), "find", 5);
        Phone.call(hero, "setPosition", 20 * 16 + 8, 17 * 16 + 8);
        Phone.call(monkey, "setPosition", 36 * 16 + 8, 17 * 16 + 8);
        Phone.call(monkey, "setMode", 4); // along row 17 to the tile right of the hero
        // Waiting until it has left column 34 (it starts on 36) makes sure it is already walking.
        phone.waitFor("the monkey on its way", () -> (Integer) Phone.get(monkey, "tileX") < 34, 5000);
        // The hero is put three tiles ahead of the monkey on its row, e.g. a monkey on 33 puts him
        // on 30, right in its path.
        int ahead = (Integer) Phone.get(monkey, "tileX") - 3;
        Phone.call(hero, "setPosition", ahead * 16 + 8, 17 * 16 + 8);
        phone.waitFor("the monkey by the hero", () -> Phone.get(monkey, "tileX").equals(ahead + 1) && Phone.get(monkey, "dx").equals(0), 5000);
        Phone.frames(12); // three tiles' walk
        // After those extra frames it must still be beside him, neither in his tile nor past it.
        assertEquals(ahead + 1, Phone.get(monkey, "tileX"));
        assertEquals(17, Phone.get(monkey, "tileY"));
    }

    /** The room's camera shows the hero, with his animation. */
    static void cameraOnHero(Object room) throws Exception {
        Object map = Phone.get(room, "map");
        Object hero = Phone.call(room, "getMainHero");
        int x = (Integer) Phone.get(hero, "x") - (Integer) Phone.get(map, "cameraX");
        int y = (Integer) Phone.get(hero, "y") - (Integer) Phone.get(map, "cameraY");
        // The hero's position relative to the camera must fall within 0..239 by 0..319.
        assertTrue(x + "," + y, x >= 0 && x < 240 && y >= 0 && y < 320);
        assertNotNull(Phone.get(hero, "anim"));
    }
}
