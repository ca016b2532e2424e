/*
 * Drives the game by key presses from launch to exit, reading its fields through Phone between
 * presses: it waits past the logos for the music prompt and answers yes, checks the main menu
 * layout, steps the menu carousel both ways, pauses and resumes the canvas, then picks the last
 * item and confirms through the featured-games screen until the program ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Logos, music prompt, cover, main menu; pause and resume; 退出游戏 ends the program. */
public class StartIT {
    @Test
    public void startsToTheMainMenuPausesAndQuits() throws Exception {
        final Phone phone = Phone.start();
        final Object menu = Phone.get(Phone.game(), "menuScreen");
        phone.waitFor("the music prompt after the logos", () -> Phone.get(menu, "state").equals(15), 20000);
        phone.press(Phone.SOFT_LEFT); // 是
        assertEquals(Boolean.TRUE, Phone.get("unnamed.GameState", "soundEnabled")); // music on
        phone.waitFor("the main menu after the cover", () -> Phone.get(menu, "state").equals(2), 20000);
        int[][] items = (int[][]) Phone.get(menu, "menuItems");
        // Each layout row lists its menu items, so the current row's length is the item count.
        assertEquals("no save: no 继续", 8, items[(Integer) Phone.get(menu, "layoutIndex")].length);

        // Stepping right then left must land on the same index, showing the two keys move the
        // carousel in opposite directions.
        Object first = Phone.get(menu, "menuIndex");
        phone.press(Phone.RIGHT);
        assertNotEquals(first, Phone.get(menu, "menuIndex"));
        phone.press(Phone.LEFT);
        assertEquals(first, Phone.get(menu, "menuIndex"));

        Object canvas = Phone.get(Phone.get("cat.platform.j2me.MainLet", "instance"), "canvas");
        // The platform calls hideNotify when the canvas leaves the screen; calling it directly
        // sets the paused state.
        Phone.call(canvas, "hideNotify");
        assertEquals(Boolean.TRUE, Phone.get(canvas, "paused")); // "按任意键继续"
        phone.press(Phone.FIRE);
        assertEquals(Boolean.FALSE, Phone.get(canvas, "paused"));
        assertEquals(2, Phone.get(menu, "state"));

        phone.press(Phone.LEFT); // the carousel wraps to its last item, 退出游戏
        assertEquals(8, items[(Integer) Phone.get(menu, "layoutIndex")][(Integer) Phone.get(menu, "menuIndex")]);
        phone.press(Phone.FIRE);
        assertEquals(12, Phone.get(menu, "state")); // 退出游戏?
        phone.press(Phone.SOFT_LEFT); // 是: the featured games, in exit mode
        assertTrue((Boolean) Phone.get(Phone.get(Phone.game(), "recommendScreen"), "exiting"));
        phone.press(Phone.SOFT_RIGHT); // 退出
        phone.waitFor("the program to end", Phone::ended, 5000);
        // Once the program has ended, Phone's request list must be empty.
        assertFalse(Phone.requests.size() > 0);
    }
}
