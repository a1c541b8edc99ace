package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test harness: runs the real game (game.GameMIDlet with the properties of src/main/jad/game.jad)
 * headless in MicroEmulator on a 240x320 device (as the README runs it) inside the test JVM,
 * through the emulator's MIDlet class loader, RMS in memory; every start is a fresh game. The
 * game's classes are those of that loader, so tests read and call them by reflection (get, set,
 * call); keys go to the shown canvas.
 */
public final class Emu {
    /** URLs the game asked the device to open (platformRequest). */
    public static final List<String> urls = new ArrayList<>();
    private static final int[] ACTIONS = {0, 0, Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE};

    private static final EmulatorContext CONTEXT = new EmulatorContext() {
        private final DisplayComponent component = new NoUiDisplayComponent();
        private final InputMethod input = new J2SEInputMethod();
        private final DeviceDisplay display = new J2SEDeviceDisplay(this);
        private final FontManager fonts = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() { return component; }
        public InputMethod getDeviceInputMethod() { return input; }
        public DeviceDisplay getDeviceDisplay() { return display; }
        public FontManager getDeviceFontManager() { return fonts; }
        public InputStream getResourceAsStream(String name) {
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }
        public boolean platformRequest(String url) {
            urls.add(url);
            return false;
        }
    };

    /**
     * A fresh game (the previous one quits) with extra JAD lines; returns at the title, once the
     * display shows the game's canvas.
     */
    public static void start(String... jadLines) throws Exception {
        if (MIDletResourceLoader.classLoader != null && host() != null) {
            call(host(), "exit");
        }
        urls.clear();
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        String text = new String(Files.readAllBytes(Paths.get("src/main/jad/game.jad")), "UTF-8");
        Files.write(jad.toPath(), (text + String.join("\n", jadLines) + "\n").getBytes("UTF-8"));
        Common common = new Common(CONTEXT);
        common.initParams(new ArrayList<>(Arrays.asList("--quiet", "--rms", "memory", "--resizableDevice", "240", "320", "--propertiesjad", jad.getPath(), "game.GameMIDlet")),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        common.initMIDlet(true);
        waitScreen(0);
        // Display.setCurrent only queues the change on the emulator's event thread.
        for (int i = 0; i < 1000 && shown() != host(); i++) {
            Thread.sleep(10);
        }
        assertSame("shown", host(), shown());
    }

    private static MIDlet midlet() throws Exception {
        return (MIDlet) get("game.GameMIDlet", "instance");
    }

    /** Whether the game has quit (notifyDestroyed). */
    public static boolean quit() throws Exception {
        return MIDletBridge.getMIDletContext(midlet()) == null;
    }

    public static Displayable shown() throws Exception {
        return Display.getDisplay(midlet()).getCurrent();
    }

    public static Object host() throws Exception {
        return call("unnamed.GameHost", "current");
    }

    /** Index of the screen the host shows. */
    private static int screen() throws Exception {
        return (Integer) get(host(), "cur");
    }

    public static void waitScreen(int index) throws Exception {
        // Until the loop has switched to it and sleeps after the screen's activation.
        for (int i = 0; i < 1000 && (screen() != index || !betweenFrames()); i++) {
            Thread.sleep(10);
        }
        assertEquals("screen", index, screen());
    }

    /**
     * Presses a key on the shown canvas: 2 up, 3 down, 4 left, 5 right, 6 fire, or a raw key code
     * (soft keys -6 confirm, -7 cancel). On the game's canvas it waits for the loop to sleep between
     * frames first (a screen's activation and update clear the keys); returns once the loop took it.
     */
    public static void key(int code) throws Exception {
        Canvas c = (Canvas) shown();
        if (code > 0) {
            code = c.getKeyCode(ACTIONS[code]);
        }
        Method m = Canvas.class.getDeclaredMethod("keyPressed", int.class);
        m.setAccessible(true);
        for (int i = 0; i < 300 && c == host() && !betweenFrames(); i++) {
            Thread.sleep(10);
        }
        m.invoke(c, code);
        // Until the game loop, or the pay canvas's loop, took the key.
        for (int i = 0; i < 60 && (Integer) (c == host() ? get("unnamed.InputState", "latched") : get(c, "pendingKey")) > 0; i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Whether the game loop (GameHost.run) sleeps between two frames. The loops of the games that
     * quit before stay blocked in serviceRepaints, never in sleep.
     */
    private static boolean betweenFrames() {
        for (StackTraceElement[] s : Thread.getAllStackTraces().values()) {
            for (int i = 1; i < s.length; i++) {
                if (s[i].getClassName().equals("unnamed.GameHost") && s[i].getMethodName().equals("run")
                        && s[i - 1].getMethodName().equals("sleep")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void keys(int... codes) throws Exception {
        for (int c : codes) {
            key(c);
        }
    }

    /** The game class name (as loaded by the MIDlet class loader). */
    private static Class<?> cls(String name) throws Exception {
        return Class.forName(name, true, MIDletResourceLoader.classLoader);
    }

    /** Field of an object, or static field of the class named by a String. */
    public static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target instanceof String ? null : target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof String ? null : target, value);
    }

    /** Calls the method of that name and argument count (static when target is a class name). */
    public static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> k = type(target); k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    // Method handles: core reflection's generated accessors would be defined
                    // through the MIDlet class loader, which cannot load them.
                    List<Object> a = new ArrayList<>(Arrays.asList(args));
                    if (!(target instanceof String)) {
                        a.add(0, target);
                    }
                    try {
                        return MethodHandles.lookup().unreflect(open(m)).invokeWithArguments(a);
                    } catch (Throwable t) {
                        throw t instanceof Exception ? (Exception) t : new RuntimeException(t);
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object target, String name) throws Exception {
        for (Class<?> k = type(target); k != null; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    return open(f);
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Class<?> type(Object target) throws Exception {
        return target instanceof String ? cls((String) target) : target.getClass();
    }

    private static <T extends AccessibleObject> T open(T o) {
        o.setAccessible(true);
        return o;
    }
}
