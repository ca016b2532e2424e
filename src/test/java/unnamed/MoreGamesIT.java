/*
 * Drives the game out through both of its external links and checks the URLs the emulator records
 * in Phone.requests. The first half opens 更多游戏, backs out to show nothing is requested, then
 * confirms and waits for the program to end. The second half restarts from the main menu, so game
 * and menu are fetched again from the new instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 更多游戏 (QQ Game Center) and 精品推荐 (download links): Back returns; confirm hands the URL to the phone and quits. */
public class MoreGamesIT {
    @Test
    public void moreGamesAndFeaturedGamesOpenTheirUrlsAndQuit() throws Exception {
        Phone phone = SaveIT.mainMenu();
        Object game = Phone.game();
        Object menu = Phone.get(game, "menuScreen");
        HelpIT.select(phone, menu, 5); // 更多游戏
        phone.press(Phone.FIRE);
        assertEquals(17, Phone.get(menu, "state")); // 您确定要退出游戏并访问QQ游戏中心？
        phone.press(Phone.SOFT_RIGHT); // 返回
        assertEquals(2, Phone.get(menu, "state"));
        // Backing out must not reach platformRequest, which appends each URL to requests.
        assertTrue(Phone.requests.isEmpty());
        // The first FIRE reopens the prompt from the menu (state 2); the second confirms it.
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE); // 确定
        phone.waitFor("the program to end", Phone::ended, 5000);
        assertEquals("[http://127.0.0.1:8088/gamecenter]", Phone.requests.toString());

        phone = SaveIT.mainMenu();
        game = Phone.game();
        menu = Phone.get(game, "menuScreen");
        Object featured = Phone.get(game, "recommendScreen");
        phone.press(Phone.SOFT_RIGHT); // 精品推荐
        assertSame(featured, Phone.get(game, "currentState"));
        assertFalse((Boolean) Phone.get(featured, "exiting"));
        phone.press(Phone.SOFT_RIGHT); // 返回
        assertSame(menu, Phone.get(game, "currentState"));
        assertEquals(2, Phone.get(menu, "state"));
        phone.press(Phone.SOFT_RIGHT);
        phone.press(Phone.RIGHT); // the second game
        phone.press(Phone.SOFT_LEFT); // 免费下载
        phone.waitFor("the program to end", Phone::ended, 5000);
        // requests is static and survives the restart, so the game center URL from the first half
        // still leads the list.
        assertEquals("[http://127.0.0.1:8088/gamecenter, http://127.0.0.1:8088/download/2]", Phone.requests.toString());
    }
}
