package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Array reads and writes of the game's records, and one open resource stream at a time for the
 * sprite cache.
 */
public final class StreamUtil {
    private static DataInputStream current;

    /**
     * Returns null when n is 0 or less, so callers can test for "no entries".
     */
    public static short[] readShorts(DataInputStream in, int n) throws IOException {
        if (n <= 0) {
            return null;
        }
        return readShortArray(in, n);
    }

    public static short[] readShortArray(DataInputStream in, int n) throws IOException {
        short[] values = new short[n];
        for (int i = 0; i < n; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    public static int[] readIntArray(DataInputStream in, int n) throws IOException {
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    /**
     * Writes a short length, then each element as an int ("int") or a short (any other type), the
     * form read back by readIntArray/readShortArray(in, in.readShort()).
     */
    public static void writeArray(Object array, DataOutputStream out, String type) throws IOException {
        if ("int".equals(type)) {
            int[] values = (int[]) array;
            out.writeShort(values.length);
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
        } else {
            short[] values = (short[]) array;
            out.writeShort(values.length);
            for (int i = 0; i < values.length; i++) {
                out.writeShort(values[i]);
            }
        }
    }

    public static int clamp(int v, int min, int max) {
        if (v < min) {
            return min;
        }
        if (v > max) {
            return max;
        }
        return v;
    }

    /**
     * Opens the resource dir + file as the current stream, closing the previous one.
     */
    public static boolean find(String dir, String file) {
        close();
        InputStream in = open(dir + file);
        if (in == null) {
            return false;
        }
        current = new DataInputStream(in);
        return true;
    }

    public static DataInputStream stream() {
        return current;
    }

    public static void close() {
        if (current != null) {
            try {
                current.close();
            } catch (Exception e) {
            }
            current = null;
        }
    }

    /**
     * A resource of the suite jar, or null when missing.
     */
    static InputStream open(String path) {
        return StreamUtil.class.getResourceAsStream(path);
    }
}
