import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GloftMD3D in a headless MicroEmulator, as the README's start does, and drives it with key
 * and pointer events. The game's classes live in the MIDlet class loader, so they are read by name.
 */
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    static Class<?> game;
    static String home;
    static Class<?> midlet;

    /** Starts the MIDlet; record stores are files in a fresh folder kept for restarts in this JVM. */
    public static void start() throws Exception {
        if (home == null) {
            home = java.nio.file.Files.createTempDirectory("phone").toString();
            System.setProperty("user.home", home);
        }
        Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320", "--appclasspath",
                "target/classes", "GloftMD3D", "--propertiesjad", "GloftMD3D.jad"});
        midlet = MIDletBridge.getCurrentMIDlet().getClass();
        game = midlet.getClassLoader().loadClass("GameCanvasEx");
    }

    /** Ends the MIDlet as the phone does (destroyApp) and starts it again. */
    public static void restart() throws Exception {
        MIDletBridge.getMIDletAccess().destroyApp(true);
        Thread.sleep(500);
        start();
    }

    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A static field of GameCanvasEx, or an instance field of the running canvas. */
    public static Object get(String name) throws Exception {
        Field f = field(game, name);
        return f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : canvas());
    }

    public static int getInt(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    public static void set(String name, Object value) throws Exception {
        field(game, name).set(null, value);
    }

    public static Object canvas() throws Exception {
        return field(midlet, "Instance_Game").get(null);
    }

    public static Object midletField(String name) throws Exception {
        return field(midlet, name).get(null);
    }

    /** The state on top of the game's state stack. */
    public static int state() throws Exception {
        return ((int[]) get("SM_Game_state"))[getInt("SM_Game_depth")];
    }

    /** Waits until state s is on top, then a few frames more so that its enter has run. */
    public static boolean waitState(int s, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (state() != s) {
            if (System.currentTimeMillis() > end)
                return false;
            Thread.sleep(20);
        }
        Thread.sleep(200);
        return state() == s;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, each held over a few frames of 50 ms. */
    public static void key(int code) throws Exception {
        display().keyPressed(code);
        Thread.sleep(150);
        display().keyReleased(code);
        Thread.sleep(150);
    }

    public static void hold(int code, long ms) throws Exception {
        display().keyPressed(code);
        Thread.sleep(ms);
        display().keyReleased(code);
        Thread.sleep(150);
    }

    public static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        Thread.sleep(150);
        display().pointerReleased(x, y);
        Thread.sleep(150);
    }

    /** Waits until state s is on top, tapping away each message box (state 40, "tap on the screen"). */
    public static boolean playUntil(int s, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (state() != s && System.currentTimeMillis() < end) {
            if (state() == 40)
                tap(120, 150);
            Thread.sleep(100);
        }
        return waitState(s, 1);
    }

    /** A shot from the aiming state: FIRE starts the power bar, FIRE again once it reaches power (of 16384). */
    public static void shoot(int power) throws Exception {
        key(FIRE);
        long end = System.currentTimeMillis() + 10000;
        while (getInt("m_fPower_Interface") < power && System.currentTimeMillis() < end)
            Thread.sleep(10);
        key(FIRE);
    }

    /** On a menu, steps to the item of the given index with DOWN and selects it with FIRE. */
    public static void choose(int index) throws Exception {
        for (int i = 0; i < 12 && getInt("m_iCurrentMenuItemIndex") != index; i++) {
            key(DOWN);
            Thread.sleep(150);
        }
        confirm();
    }

    /** FIRE on a menu with buttons: the press is queued after a 12-frame countdown. */
    public static void confirm() throws Exception {
        key(FIRE);
        Thread.sleep(900);
    }

    /**
     * From the main menu, a quick match (choice 0) up to the break: ball in hand (8). On a first start
     * the forced tutorial comes first; it is left through the pause menu's "main menu" (yes), and
     * choice 0 then runs 2, 60 and 4.
     */
    public static void toQuickMatch() throws Exception {
        if ((Boolean) get("m_bForceTutorial")) {
            confirm();
            if (!playUntil(9, 30000))
                throw new AssertionError("no tutorial shot, state " + state());
            key(LSK);
            waitState(26, 5000);
            choose(4);
            waitState(28, 5000);
            choose(0);
            if (!playUntil(37, 30000))
                throw new AssertionError("no main menu, state " + state());
        }
        confirm();
        if (waitState(60, 30000))
            key(FIRE);
        if (!playUntil(8, 30000))
            throw new AssertionError("no break, state " + state());
    }

    /** The names of the MIDlet's record stores. */
    public static java.util.List<String> stores() {
        String[] names = javax.microedition.rms.RecordStore.listRecordStores();
        return names == null ? new java.util.ArrayList<String>() : java.util.Arrays.asList(names);
    }

    /** Boots to the main menu: splash, loading, the sound question answered with FIRE, the title. */
    public static void toMainMenu() throws Exception {
        start();
        bootToMainMenu();
    }

    /** From a start of the MIDlet: the sound question answered with FIRE, the title, the main menu. */
    public static void bootToMainMenu() throws Exception {
        if (!waitState(1, 30000))
            throw new AssertionError("no sound question, state " + state());
        key(FIRE);
        if (!waitState(74, 10000))
            throw new AssertionError("no title, state " + state());
        key(FIRE);
        if (!waitState(37, 10000))
            throw new AssertionError("no main menu, state " + state());
    }
}
