package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import com.tencent.mbox.RequestSender;
import com.tencent.mbox.T9InputPanel;

import mboxstub.MBoxStubServer;

/** MBox home and Ranking against the stand-in server; the score upload from the achievements. */
public class MBoxIT {
    private Phone phone;

    @Test
    public void opensTheZoneUploadsTheScoreAndRanksIt() throws Exception {
        // Port 0 lets the server pick a free port. It is kept so the restart below can reuse it.
        MBoxStubServer stub = MBoxStubServer.start(0, null);
        int port = stub.port();
        try {
            phone = Phone.start();
            // The client's requests go to the local server.
            Phone.set("com.tencent.mbox.HttpRequest", "serverUrl", "http://127.0.0.1:" + port + "/mbox/");
            final Object game = Phone.game();
            final Object menu = Phone.get(game, "menuScreen");
            phone.waitFor("the music prompt", () -> Phone.get(menu, "state").equals(15), 20000);
            phone.press(Phone.SOFT_LEFT);
            phone.waitFor("the main menu", () -> Phone.get(menu, "state").equals(2), 20000);

            // Item 7 opens MBox home and item 6 the ranking.
            openFromMainMenu(menu, 7); // MBox home
            assertTrue(page(), page().contains("游戏专区"));
            leaveMBox();
            assertEquals(2, Phone.get(menu, "state"));
            // the CMWAP gateway of the retry: this test's stand-in too
            Phone.set("com.tencent.mbox.WorkerQueue", "gateway", "http://127.0.0.1:" + port);

            select(menu, 0); // 新游戏
            phone.press(Phone.SOFT_RIGHT); // skips the story scroll
            phone.waitFor("the first room", () -> Phone.get(game, "currentState") == Phone.get(game, "mapManager")
                    && Phone.get(Phone.get(game, "mapManager"), "state").equals(0), 20000);
            Phone.set("unnamed.GameState", "inPrologue", false); // past the prologue: the menus are open
            Phone.sleep(1500); // the room fades in
            phone.press(Phone.SOFT_LEFT); // the in-game menu, then 变身 -> 成就
            final Object gameMenu = Phone.get(game, "gameMenuScreen");
            // State 14 is the in-game menu, and 25 is 成就.
            assertEquals(14, Phone.get(gameMenu, "state"));
            phone.press(Phone.RIGHT);
            phone.press(Phone.RIGHT);
            phone.press(Phone.DOWN);
            phone.press(Phone.DOWN);
            phone.press(Phone.FIRE);
            assertEquals(25, Phone.get(gameMenu, "state"));
            // The score is set directly; the upload sends this value.
            Phone.set("unnamed.Hero", "score", 4321);

            stub.stop(); // no server: the upload fails, nothing is ranked, the game goes on
            phone.press(Phone.FIRE); // 上传积分 (the client was made by the main menu)
            phone.waitFor("the network error", () -> page().contains("请重试") && loaded(), 20000);
            leaveMBox();
            assertEquals(25, Phone.get(gameMenu, "state"));
            assertFalse(toasts(), toasts().contains("上传")); // no 上传成功

            // Same port, so the URLs set earlier still reach it.
            stub = MBoxStubServer.start(port, null);
            phone.press(Phone.FIRE);
            phone.waitFor("上传成功", () -> toasts().contains("上传成功"), 20000);
            // The top of the ranking is the uploaded score.
            assertEquals(4321, stub.scores().ranking().get(0).score);

            phone.press(Phone.FIRE); // closes the message
            phone.press(Phone.SOFT_RIGHT); // 成就 -> 变身 tab
            phone.press(Phone.RIGHT); // 系统
            phone.press(Phone.DOWN);
            phone.press(Phone.DOWN);
            phone.press(Phone.FIRE); // 返回主菜单?
            phone.press(Phone.FIRE);
            phone.waitFor("the main menu", () -> Phone.get(game, "currentState") == menu && Phone.get(menu, "state").equals(2), 20000);
            // a client made without an application name
            Phone.set(Phone.get(Phone.get("unnamed.GameMain", "mboxClient"), "client"), "appName", null);
            openFromMainMenu(menu, 6); // Ranking
            assertTrue(page(), page().contains("积分排行榜") && page().contains("1. ") && page().contains("  4321\n"));
            // a link to a page whose name is short: asked of the server, which has no such page
            Object home = Phone.current();
            // The focused link is pointed at a page the server does not have.
            Phone.set(((Vector<?>) Phone.get(home, "links")).elementAt((Integer) Phone.get(home, "focusIndex")), "url", "a.m");
            phone.press(Phone.FIRE);
            phone.waitFor("the server's answer", () -> page().contains("请稍后再试") && loaded(), 20000);
            leaveMBox();
        } finally {
            stub.stop();
        }
    }

    @Test
    public void readsThePagesMarkup() throws Exception {
        // The second element is the br.
        assertEquals("br", read("<a value=\"x\"/><br/>")[1].get("type")); // ends with a tag without attributes
        Hashtable<?, ?>[] page = read("<input checked name=\"pw\" hidden/><a value=\"x\"/>"); // attributes without values
        assertEquals("pw", page[0].get("name"));
        assertEquals("x", page[1].get("value"));
        assertEquals("/mbox/help.m", read("<a href=/mbox/help.m/>")[0].get("href"));
        // A comment cut off at the end is dropped, and only the first element is kept.
        assertEquals(1, read("<a value=\"x\"/><!-").length); // cut off in a comment
        assertEquals(1, read("<a value=\"x\"/><!-- end --").length);
    }

    @Test
    public void typesALetterAfterTheLastOneIsTaken() {
        T9InputPanel t9 = new T9InputPanel(0, 12, null);
        t9.handleKey('2', 0); // a
        for (int i = 0; i < 15; i++) {
            t9.tick(); // the frames until the a is taken
        }
        t9.handleKey('3', 0); // d
        // The letters typed with 2 and 3 are both taken after these ticks.
        for (int i = 0; i < 16; i++) {
            t9.tick();
        }
        assertEquals("ad", t9.getText());
    }

    /** The page's elements as the client reads them: each tag's attributes and its name as "type". */
    private static Hashtable<?, ?>[] read(String page) throws Exception {
        return (Hashtable<?, ?>[]) Phone.call(RequestSender.class, "parseResponse", (Object) page.getBytes("UTF-8"));
    }

    /** Moves the main menu's carousel to the item (the first key also wakes the game) and opens it. */
    private void select(Object menu, int item) throws Exception {
        // The first LEFT wakes the game; up to 10 more turn the carousel.
        phone.press(Phone.LEFT);
        for (int i = 0; i < 10 && item(menu) != item; i++) {
            phone.press(Phone.LEFT);
        }
        assertEquals(item, item(menu));
        phone.press(Phone.FIRE);
    }

    /** Opens the main menu's item and waits for its MBox page. */
    private void openFromMainMenu(Object menu, int item) throws Exception {
        select(menu, item);
        phone.waitFor("the MBox page", () -> Phone.current().getClass().getName().equals("com.tencent.mbox.HomeCanvas")
                && !page().contains("正在连接中") && loaded(), 20000);
    }

    private static int item(Object menu) throws Exception {
        return ((int[][]) Phone.get(menu, "menuItems"))[(Integer) Phone.get(menu, "layoutIndex")][(Integer) Phone.get(menu, "menuIndex")];
    }

    /** Back (返回), then 是: the MBox screen closes and the game's screen is shown again. */
    private void leaveMBox() throws Exception {
        phone.press(Phone.SOFT_RIGHT);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("the game screen", () -> Phone.current() == Phone.get(Phone.get("cat.platform.j2me.MainLet", "instance"), "canvas"), 5000);
        phone.goOn();
    }

    /** The game's messages, the one shown and those queued. */
    private static String toasts() throws Exception {
        // A copy, so that adding the current message leaves the queue unchanged.
        Vector<Object> shown = new Vector<Object>((Vector<?>) Phone.get("unnamed.GameState", "toastQueue"));
        shown.addElement(Phone.get("unnamed.GameState", "currentToast"));
        StringBuilder text = new StringBuilder();
        for (Object box : shown) {
            // box is null when no message is shown.
            for (int i = 0; box != null && i < ((String[]) Phone.get(box, "lines")).length; i++) {
                text.append(((String[]) Phone.get(box, "lines"))[i]);
            }
        }
        return text.toString();
    }

    /** Whether the MBox screen has finished its request (its progress bar is gone). */
    private static boolean loaded() throws Exception {
        // Session state 0 means the request is done.
        return Phone.get(Phone.get(Phone.current(), "session"), "state").equals(0);
    }

    /** The texts of the MBox page shown now. */
    private static String page() throws Exception {
        StringBuilder text = new StringBuilder();
        Vector<?> elements = (Vector<?>) Phone.get(Phone.current(), "elements");
        for (int i = 0; elements != null && i < elements.size(); i++) {
            try {
                // Elements without a text field are skipped.
                text.append(Phone.get(elements.elementAt(i), "text")).append('\n');
            } catch (NoSuchFieldException e) {
                // not a text element
            }
        }
        return text.toString();
    }
}
