package unnamed;

import java.io.File;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.log.Logger;

/**
 * The phone for the tests: MicroEmulator without a window, at the game's 240x320 screen. The game runs
 * from the built JAD as a phone runs it (its classes and resources through the MIDlet's class loader);
 * the tests press its keys and read its state through that loader.
 */
final class Phone {
    /**
     * The device's codes for the arrows, 5 and the soft keys; number keys and * are pressed by
     * their character codes ('7' is 55).
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * The system property jad points the tests at another build.
     */
    static final String JAD = new File(System.getProperty("jad", "target/MonkeyKing.jad")).getAbsolutePath();

    private static Common emulator;
    /** The class loader of the game started last. */
    private static ClassLoader loader;
    /** URLs handed to the phone's browser by MIDlet.platformRequest. */
    static final List<String> requests = new ArrayList<String>();

    /** Starts the emulated device (no MIDlet), so that the MIDP classes work. */
    static synchronized Common device() {
        return emulator(null);
    }

    private static Common emulator(String jad) {
        // The emulator is built once per JVM and reused by every start, so the in-memory record
        // stores persist between games.
        if (emulator == null) {
            Logger.setLocationEnabled(false);
            emulator = new Common(new EmulatorContext() {
                private final NoUiDisplayComponent component = new NoUiDisplayComponent();
                private final InputMethod input = new J2SEInputMethod();
                private final FontManager fonts = new J2SEFontManager();
                private DeviceDisplay display;

                public org.microemu.DisplayComponent getDisplayComponent() {
                    return component;
                }

                public InputMethod getDeviceInputMethod() {
                    return input;
                }

                public synchronized DeviceDisplay getDeviceDisplay() {
                    if (display == null) {
                        display = new J2SEDeviceDisplay(this);
                    }
                    return display;
                }

                public FontManager getDeviceFontManager() {
                    return fonts;
                }

                public InputStream getResourceAsStream(String name) {
                    // Resources come through the running MIDlet's class, so they are read from its
                    // JAR by its loader.
                    return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    requests.add(url);
                    // Only records the URL; in MIDP, false means the MIDlet need not exit before
                    // the request is served.
                    return false;
                }
            });
            // Record stores in memory; the screen fixed at 240x320, the size screen() paints.
            List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320"));
            if (jad != null) {
                args.add(jad);
            }
            emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
            if (jad != null) {
                // initParams already took the JAD, so the first start returns here; going on would
                // run initMIDlet a second time.
                emulator.initMIDlet(true);
                return emulator;
            }
        }
        if (jad != null) {
            // Later starts reuse the emulator built by the first call.
            emulator.initMIDlet(true); // opens the JAD again and starts its MIDlet
        }
        return emulator;
    }

    /** Starts the game from the JAD (again, after it has quit: the record stores stay). */
    static Phone start() {
        // The same lock as device(), so the emulator is never built twice.
        synchronized (Phone.class) {
            emulator(JAD);
        }
        Phone phone = new Phone();
        phone.waitFor("the game loop", new Check() {
            public boolean ok() throws Exception {
                Object midlet = MIDletBridge.getCurrentMIDlet();
                // Until the game's MIDlet is current, another one (the launcher) may be.
                if (midlet == null || !midlet.getClass().getName().equals("cat.platform.j2me.MainLet")) {
                    return false;
                }
                // Every type() and static get() goes through this loader, so they need a start
                // first.
                loader = midlet.getClass().getClassLoader();
                return get("unnamed.GameMain", "instance") != null;
            }
        }, 20000);
        return phone;
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Waits until the check holds; fails the test after the time is up. */
    void waitFor(String what, Check check, int ms) {
        // A check that throws counts as not yet; the last throw is kept for the failure message.
        long end = System.currentTimeMillis() + ms;
        Throwable last = null;
        while (System.currentTimeMillis() < end) {
            try {
                if (check.ok()) {
                    return;
                }
            } catch (Throwable e) {
                last = e;
            }
            sleep(40);
        }
        throw new AssertionError("timed out waiting for " + what + (last == null ? "" : ": " + last));
    }

    /** Takes the sample every 10 ms on a thread of its own, as often as the game runs, until the test ends. */
    static void watch(Check sample) {
        // Runs until the sample throws; as a daemon it never keeps the JVM alive.
        Thread watch = new Thread(() -> {
            try {
                for (; ; sleep(10)) {
                    sample.ok();
                }
            } catch (Exception e) {
                // the game has gone
            }
        });
        watch.setDaemon(true);
        watch.start();
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, held for a few game frames. */
    void press(int key) {
        hold(key, 200);
        sleep(200);
    }

    /**
     * Holds a key down for the time given, and on a slow machine until the game has run a whole frame with it: the
     * phone queues the key for its event thread, and a frame that began before it may wipe it (GameState.resetKeys).
     */
    void hold(int key, int ms) {
        DisplayAccess display = display(); // the same one on release, also when the key ended the game
        long end = System.currentTimeMillis() + ms;
        display.keyPressed(key);
        final CountDownLatch handedOn = new CountDownLatch(1);
        // The latch counts down once the event thread has passed the queued key; after 3 s the
        // wait goes on regardless.
        javax.microedition.lcdui.Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(handedOn::countDown);
        try {
            handedOn.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Two frames past that point, so a frame that began before the key cannot be the only one
        // to see it.
        frames(2);
        // Only the rest of the time asked for; if the frames took longer, the key is released at
        // once.
        sleep((int) Math.max(0, end - System.currentTimeMillis()));
        display.keyReleased(key);
    }

    /** Waits (up to 3 s: the game may have ended) until the game loop (GameCanvas.run, 1000 a frame) has gone on. */
    static void frames(int count) {
        try {
            // Each frame adds 1000: for 2 frames, 2000 past the current count.
            long ticks = (Long) get("unnamed.GameCanvas", "tickCount") + 1000L * count;
            // Gives up silently after 3 s, as a game that has ended no longer ticks.
            for (long end = System.currentTimeMillis() + 3000; (Long) get("unnamed.GameCanvas", "tickCount") < ticks
                    && System.currentTimeMillis() < end; ) {
                sleep(10);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Back on the game's screen after another (an order, MBox): the game waits for a key (按任意键继续) unless the other
     * screen's last key went on to it; * does nothing in the game. The frame that goes on (GameMain.resume, its music)
     * is let end first: it wipes the keys pressed meanwhile.
     */
    void goOn() throws Exception {
        final Object game = game();
        waitFor("the game going on", () -> {
            if (get(game, "paused").equals(true)) {
                // '*' is pressed again on each poll while the game still waits.
                press('*');
            }
            return get(game, "paused").equals(false);
        }, 5000);
        // The frame that resumes wipes keys pressed during it, so it is let end first.
        frames(2);
    }

    /** Holds the key down until the check holds. */
    void holdUntil(String what, int key, Check done, int ms) {
        DisplayAccess display = display();
        display.keyPressed(key);
        try {
            waitFor(what, done, ms);
        } finally {
            display.keyReleased(key);
        }
    }

    /** Whether the game has ended (the phone shows its launcher again). */
    static boolean ended() throws Exception {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // Both conditions: the current MIDlet is no longer the game's and its canvas loop has
        // stopped.
        return midlet != get("cat.platform.j2me.MainLet", "instance") && Boolean.TRUE.equals(get("unnamed.GameCanvas", "stopped"));
    }

    /** The screen the phone shows now. */
    static Displayable current() {
        return display().getCurrent();
    }

    static Class<?> type(String name) throws ClassNotFoundException {
        // Initialised on load, so static fields read through it hold their values.
        return Class.forName(name, true, loader);
    }

    /** A static field of a game class. */
    static Object get(String className, String field) throws Exception {
        Field f = field(type(className), field);
        return f.get(null);
    }

    static void set(String className, String field, Object value) throws Exception {
        field(type(className), field).set(null, value);
    }

    /** A field of a game object, e.g. get(game, "mapManager"). */
    static Object get(Object object, String field) throws Exception {
        return field(object.getClass(), field).get(object);
    }

    static void set(Object object, String field, Object value) throws Exception {
        field(object.getClass(), field).set(object, value);
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        // Searches up through the superclasses, so inherited private fields are found; the nearest
        // declaration wins.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(c.getName() + "." + name);
    }

    /** Calls a game method by name (the first one with that many arguments). */
    static Object call(Object target, String method, Object... args) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                // Matched by name and argument count only; among overloads with the same count,
                // which one comes first is not fixed by the reflection API.
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    // A Class target means a static method, called without a receiver.
                    return invoke(m, target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(c.getName() + "." + method);
    }

    /**
     * Calls through a MethodHandle: after a few calls Method.invoke generates an accessor class that the MIDlet's
     * class loader cannot load (NoClassDefFoundError jdk/internal/reflect/MethodAccessorImpl).
     */
    private static Object invoke(Method m, Object target, Object... args) throws Exception {
        try {
            MethodHandle h = MethodHandles.lookup().unreflect(m);
            return (target == null ? h : h.bindTo(target)).invokeWithArguments(args);
        } catch (Exception | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /** The game (GameMain.instance). */
    static Object game() throws Exception {
        return get("unnamed.GameMain", "instance");
    }

    /** Paints the current screen into an image, as the phone would show it. */
    static int[] screen() throws Exception {
        Image image = Image.createImage(240, 320);
        Displayable d = current();
        Method paint = null;
        for (Class<?> k = d.getClass(); paint == null && k != null; k = k.getSuperclass()) {
            try {
                paint = k.getDeclaredMethod("paint", Graphics.class);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        paint.setAccessible(true);
        final Method method = paint;
        // Holds TRUE or the Throwable from the paint; null while it has not run.
        final Object[] done = new Object[1];
        // on the phone's event thread, between the game's own paints (they share drawing state)
        javax.microedition.lcdui.Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                try {
                    invoke(method, d, image.getGraphics());
                    done[0] = Boolean.TRUE;
                } catch (Throwable e) {
                    done[0] = e;
                }
            }
        });
        new Phone().waitFor("the screen painted", () -> done[0] != null, 5000);
        // A failure inside paint is rethrown here, on the test's thread.
        if (done[0] instanceof Exception) {
            throw (Exception) done[0];
        } else if (done[0] instanceof Error) {
            throw (Error) done[0];
        }
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }
}
