package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.jar.Manifest;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * The order screen's rules: without its JAD settings it ends unpaid; only a paid result (set here by the
 * test itself, as no setting can) grants the reward.
 */
public class SmsRulesIT {
    @Test
    public void noSettingsNoPaymentAndOnlyAPaidResultRewards() throws Exception {
        Phone phone = Phone.start();
        final Object game = Phone.game();
        final Object menu = Phone.get(game, "menuScreen");
        phone.waitFor("the music prompt", () -> Phone.get(menu, "state").equals(15), 20000);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("the main menu", () -> Phone.get(menu, "state").equals(2), 20000);

        // a suite without the SMS settings (MicroEmulator reads them from the JAD and the jar's manifest)
        for (String properties : new String[] {"jad", "manifest"}) {
            // MicroEmulator's Common keeps the JAD and manifest attributes in private Manifest
            // fields, so reflection reaches them.
            Field field = Common.class.getDeclaredField(properties);
            field.setAccessible(true);
            Manifest suite = (Manifest) field.get(MIDletBridge.getMicroEmulator());
            // Both keys are removed from both sources. A copy left in either one could still be
            // read.
            suite.getMainAttributes().remove(new java.util.jar.Attributes.Name("SmsNumber"));
            suite.getMainAttributes().remove(new java.util.jar.Attributes.Name("SmsBody"));
        }
        // This is called directly, not reached by keys. Option 2 is the 5000-gold order, as in
        // order().
        Phone.call(game, "startPayment", 2); // what 确定 on 金钱不足，是否购买金钱？ calls
        phone.waitFor("the order screen", () -> Phone.current().getClass().getName().equals("unnamed.OrderCanvas"), 5000);
        // The settings are checked before any send, so this message comes first and the order ends
        // unpaid.
        assertEquals("游戏配置文件读取失败，请检查jad文件中信息是否正确。\n", Phone.get("unnamed.OrderCanvas", "messageText"));
        phone.press(Phone.SOFT_LEFT); // 确定
        phone.waitFor("the game", () -> Phone.get(game, "menuOpen").equals(false), 5000);
        assertEquals(0, Phone.get("unnamed.OrderCanvas", "lastResult"));
        assertEquals(0, Phone.get("unnamed.Hero", "gold"));

        order(phone, game, 2); // paid: 5000 gold, 2 yuan spent
        assertEquals(5000, Phone.get("unnamed.Hero", "gold"));
        assertEquals(2, Phone.get(game, "bonusPoints"));
        // An unpaid result after a paid one neither grants more nor takes back what was given.
        order(phone, game, 0); // unpaid
        assertEquals(5000, Phone.get("unnamed.Hero", "gold"));
        assertEquals(2, Phone.get(game, "bonusPoints"));
    }

    /** An order of 5000 gold (option 2) that ended with the given result; the game acts on it. */
    private static void order(Phone phone, final Object game, int result) throws Exception {
        // selectedOption decides what a paid result grants: option 2 gives 5000 gold and 2 bonus
        // points.
        Phone.set(game, "selectedOption", 2);
        Phone.set("unnamed.OrderCanvas", "lastResult", result);
        // The game handles lastResult while menuOpen is true and clears menuOpen when done. The
        // wait below depends on that.
        Phone.set(game, "menuOpen", true);
        phone.waitFor("the result", () -> Phone.get(game, "menuOpen").equals(false), 5000);
    }
}
