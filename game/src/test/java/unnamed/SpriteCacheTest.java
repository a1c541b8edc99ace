/*
 * Checks SpriteCache eviction on real sprite files without a running emulator. Setup installs a
 * minimal MicroEmulator device only if none is present, copies the blank sheet /other/1.img to
 * /other/2.img through /13.img beside the test classes, and creates the cache. Teardown releases
 * the cache, restores the memory threshold, deletes the copies and removes the device only if this
 * class installed it.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Color;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * SpriteCache keeps ten sprites and, once the memory budget is reached, evicts those of lowest
 * priority. Sprites 5002..5013 are copies of the blank sheet /other/1.img written for the run;
 * without a running emulator, Image gets a bare MicroEmulator display.
 */
public class SpriteCacheTest {
    private static File dir;
    /**
     * Set only when this class installed the device, so a device from a running emulator is never
     * cleared.
     */
    private static boolean ownDevice;

    @BeforeClass
    public static void sheets() throws Exception {
        if (DeviceFactory.getDevice() == null) {
            final J2SEDeviceDisplay display = new J2SEDeviceDisplay(null);
            display.setIsColor(true);
            display.setBackgroundColor(new Color(0xFFFFFF));
            display.setForegroundColor(new Color(0));
            // The proxy returns the display for getDeviceDisplay and null for every other Device
            // method.
            device(Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[]{Device.class},
                    (p, m, a) -> m.getName().equals("getDeviceDisplay") ? display : null));
            ownDevice = true;
        }
        DataInputStream in = new DataInputStream(SpriteCacheTest.class.getResourceAsStream("/other/1.img"));
        byte[] img = new byte[in.available()];
        in.readFully(img);
        // The copies go into the code-source directory of the test classes so they load as
        // /other/2.img through /13.img on the classpath.
        dir = new File(new File(SpriteCacheTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "other");
        dir.mkdirs();
        for (int i = 2; i <= 13; i++) {
            FileOutputStream out = new FileOutputStream(new File(dir, i + ".img"));
            out.write(img);
            out.close();
        }
        new SpriteCache();
    }

    @AfterClass
    public static void removeSheets() throws Exception {
        SpriteCache.releaseAll();
        Settings.memoryThreshold = 2000000;
        for (int i = 2; i <= 13; i++) {
            new File(dir, i + ".img").delete();
        }
        if (ownDevice) {
            device(null);
        }
    }

    /**
     * Writes DeviceFactory's private static field device through reflection; null removes it.
     */
    private static void device(Object d) throws Exception {
        Field f = DeviceFactory.class.getDeclaredField("device");
        f.setAccessible(true);
        f.set(null, d);
    }

    @Test
    public void lowestPrioritySpriteIsEvictedPastTen() {
        SpriteCache.releaseAll();
        // A large budget lets the first eleven loads stay cached with no eviction.
        Settings.memoryThreshold = 2000000;
        Icon[] icons = new Icon[12];
        for (int i = 0; i < 11; i++) {
            icons[i] = SpriteCache.getSprite(5002 + i);
            assertSame(icons[i], SpriteCache.getSprite(5002 + i));
            // Sprite 5006 (index 4) gets priority 1 and the rest get 2, making it the single
            // eviction candidate.
            icons[i].priority = i == 4 ? 1 : 2;
        }
        // A budget of eleven sprites means the twelfth load goes over it; with memSize 1000 the
        // limit is 11000 and the new total 12000.
        Settings.memoryThreshold = 11 * icons[0].memSize;
        icons[11] = SpriteCache.getSprite(5013);
        // Eviction releases the sprite's image.
        assertNull(icons[4].image);
        for (int i = 0; i < 12; i++) {
            if (i != 4) {
                assertSame(icons[i], SpriteCache.getSprite(5002 + i));
            }
        }
        // Asking again for the evicted sprite builds a new Icon rather than returning the old one.
        assertNotSame(icons[4], SpriteCache.getSprite(5006));
    }
}
