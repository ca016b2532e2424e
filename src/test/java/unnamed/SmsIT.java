package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The SMS purchase prompts; sending cannot work under MicroEmulator, so nothing is granted. */
public class SmsIT {
    /**
     * Fields, so that order() and backInTheGame() work on the same phone and game as the test.
     */
    private Phone phone;
    private Object game;

    @Test
    public void purchasesStayUnpaid() throws Exception {
        phone = Phone.start();
        game = Phone.game();
        final Object menu = Phone.get(game, "menuScreen");
        // In menuScreen's state, 15 is the music prompt and 2 is the main menu. StartIT waits on
        // the same values.
        phone.waitFor("the music prompt", () -> Phone.get(menu, "state").equals(15), 20000);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("the main menu", () -> Phone.get(menu, "state").equals(2), 20000);
        phone.press(Phone.FIRE); // 新游戏
        phone.press(Phone.SOFT_RIGHT); // skips the story scroll
        final Object map = Phone.get(game, "mapManager");
        phone.waitFor("the first room", () -> Phone.get(game, "currentState") == map && Phone.get(map, "state").equals(0), 20000);
        // This skips playing the prologue. The soft keys below rely on the menus being open.
        Phone.set("unnamed.GameState", "inPrologue", false); // past the prologue: the menus are open
        Phone.sleep(1500); // the room fades in

        phone.press(Phone.SOFT_RIGHT); // the value shop
        assertEquals(5, Phone.get(map, "state"));
        phone.press(Phone.FIRE); // 精元2000
        order("3000精元只需信息费2元");
        Object text = Phone.call(Phone.type("unnamed.ScrollingText"), "getInstance"); // as a state with no text sets it
        Phone.call(text, "setText", null, Phone.get("unnamed.OrderCanvas", "font"), 240, 200, 0);
        Phone.screen();
        phone.press(Phone.SOFT_RIGHT); // 返回
        assertEquals("您还未完成付费，建议你继续付费。\n", Phone.get("unnamed.OrderCanvas", "messageText"));
        phone.press(Phone.SOFT_RIGHT); // 退出
        backInTheGame();

        phone.press(Phone.SOFT_RIGHT); // the system menu
        assertEquals(6, Phone.get(map, "state"));
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE); // 返回大地图 costs 150 gold
        // Gold is 0 here, as backInTheGame asserted, so confirming 返回大地图 brings up the purchase
        // prompt instead of travelling.
        phone.press(Phone.FIRE);
        assertEquals(Boolean.TRUE, Phone.get(game, "smsShown")); // 金钱不足，是否购买金钱？
        phone.press(Phone.SOFT_RIGHT); // 返回: no order
        assertEquals(Boolean.FALSE, Phone.get(game, "smsShown"));
        assertEquals(Boolean.FALSE, Phone.get(game, "menuOpen"));

        phone.press(Phone.FIRE); // closes the message 钱不够无法返回
        // This chooses 返回大地图 again and confirms. Gold is still 0, so the prompt comes back.
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        assertEquals(Boolean.TRUE, Phone.get(game, "smsShown"));
        phone.press(Phone.SOFT_LEFT); // 确定
        order("5000金钱只需信息费2元");
        phone.press(Phone.SOFT_LEFT); // 确定: sms:// cannot open
        // The send can only fail under MicroEmulator, so the failure text is the only end to wait
        // for.
        phone.waitFor("the failure", () -> "信息发送失败，请检查手机网络状态以及是否欠费。\n".equals(Phone.get("unnamed.OrderCanvas", "messageText")), 5000);
        // These dismiss the failure, then 返回 and 退出 as in the value shop's order.
        phone.press(Phone.SOFT_LEFT);
        phone.press(Phone.SOFT_RIGHT);
        phone.press(Phone.SOFT_RIGHT);
        backInTheGame();
    }

    /** The order screen is shown with its price text. */
    private void order(String text) throws Exception {
        phone.waitFor("the order screen", () -> Phone.current().getClass().getName().equals("unnamed.OrderCanvas"), 5000);
        String shown = (String) Phone.get("unnamed.OrderCanvas", "messageText");
        // The price line is only the start of the message, so only its prefix is checked.
        assertTrue(shown, shown.startsWith(text));
    }

    /** The game's screen again, and nothing paid or granted. */
    private void backInTheGame() throws Exception {
        phone.waitFor("the game", () -> Phone.current() == Phone.get(Phone.get("cat.platform.j2me.MainLet", "instance"), "canvas")
                && Phone.get(game, "menuOpen").equals(false), 5000);
        phone.goOn();
        // 0 is the unpaid result. SmsRulesIT sets 2 for paid.
        assertEquals(0, Phone.get("unnamed.OrderCanvas", "lastResult"));
        assertEquals(0, Phone.get("unnamed.Hero", "gold"));
        assertEquals(0, Phone.get("unnamed.Hero", "essence"));
        assertEquals(0, Phone.get(game, "bonusPoints"));
    }
}
