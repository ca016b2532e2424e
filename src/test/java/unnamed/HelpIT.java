/*
 * Drives the main menu on a simulated phone to check the help and about screens. The test reaches
 * the main menu through SaveIT.mainMenu, turns the carousel with select, presses keys and reads
 * the menu's state and helpPage fields by reflection; state 10 is help, 11 about, 2 the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/** 帮助 (4 pages) and 关于 from the main menu, and back. */
public class HelpIT {
    @Test
    public void helpPagesAndAbout() throws Exception {
        Phone phone = SaveIT.mainMenu();
        Object menu = Phone.get(Phone.game(), "menuScreen");
        select(phone, menu, 2); // 帮助
        phone.press(Phone.FIRE);
        assertEquals(10, Phone.get(menu, "state"));
        // Each page's pixels are kept so neighbouring pages can be compared; the fourth RIGHT
        // wraps back to page 0.
        int[][] pages = new int[4][];
        for (int page = 0; page < 4; page++) {
            assertEquals(page, Phone.get(menu, "helpPage"));
            pages[page] = Phone.screen();
            phone.press(Phone.RIGHT);
        }
        assertEquals("four pages, then the first again", 0, Phone.get(menu, "helpPage"));
        for (int page = 1; page < 4; page++) {
            assertFalse("page " + (page + 1) + " shows its own text", Arrays.equals(pages[page - 1], pages[page]));
        }
        // From page 0, LEFT wraps to the last page, 3.
        phone.press(Phone.LEFT);
        assertEquals(3, Phone.get(menu, "helpPage"));
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, Phone.get(menu, "state"));

        select(phone, menu, 4); // 关于
        phone.press(Phone.FIRE);
        assertEquals(11, Phone.get(menu, "state"));
        int[] about = Phone.screen();
        // Screenshots half a second apart must differ, since the credits move.
        Phone.sleep(500);
        assertFalse("the credits scroll", Arrays.equals(about, Phone.screen()));
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, Phone.get(menu, "state"));
    }

    /** Turns the main menu's carousel to the item (0 新游戏, 1 继续, 2 帮助, 3 声音, 4 关于, 5 更多游戏, ... 8 退出游戏). */
    static void select(Phone phone, Object menu, int item) throws Exception {
        // Nine presses at most, so a missing item fails the assertion instead of looping forever.
        for (int i = 0; i < 9 && current(menu) != item; i++) {
            phone.press(Phone.RIGHT);
        }
        assertEquals(item, current(menu));
    }

    private static int current(Object menu) throws Exception {
        return ((int[][]) Phone.get(menu, "menuItems"))[(Integer) Phone.get(menu, "layoutIndex")][(Integer) Phone.get(menu, "menuIndex")];
    }
}
