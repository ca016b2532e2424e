package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The logo comes before the music prompt; the phone pausing and starting the MIDlet again keeps the game. */
public class LaunchIT {
    @Test
    public void logoThenPromptAndARestartAfterAPauseKeepsTheGame() throws Exception {
        Phone phone = Phone.start();
        Object game = Phone.game();
        Object menu = Phone.get(game, "menuScreen");
        assertEquals(0, Phone.get(menu, "state")); // the logo, on its orange ground
        // The top-left pixel, with alpha masked off.
        assertEquals(0xFF9000, Phone.screen()[0] & 0xFFFFFF);
        phone.waitFor("the music prompt", () -> Phone.get(menu, "state").equals(15), 20000);
        // SOFT_LEFT answers the music prompt and goes on to the main menu.
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("the main menu", () -> Phone.get(menu, "state").equals(2), 20000);

        Object midlet = Phone.get("cat.platform.j2me.MainLet", "instance");
        Object canvas = Phone.get(midlet, "canvas");
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp(); // only shows the canvas again
        // The same canvas and the same game, so nothing was rebuilt.
        assertSame(canvas, Phone.get(midlet, "canvas"));
        assertSame(canvas, Phone.current());
        assertSame(game, Phone.game());
        assertEquals(2, Phone.get(menu, "state"));
    }
}
