/*
 * Static arrays that SaveManager writes into and reads back from its slot records and the "opend"
 * record. Each read replaces the whole array with a new one sized by the stored count; it does not
 * fill the old array in place. The stream carries no tags, so callers must read the arrays in the
 * order they were written. readInts and writeInts are package-visible, so ItemSaver and FuncSaver
 * use the same layout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The game variables and switches, saved with each slot, and the opened flags and values, saved
 * in the "opend" record. Each array is written as its length followed by its entries.
 */
public final class SaveIO
{
    public static int[] variables = new int[0];
    public static boolean[] switches = new boolean[0];
    public static boolean[] openedFlags = new boolean[0];
    public static int[] openedValues = new int[0];

    private SaveIO() {
    }

    public static void readVariables(final DataInputStream in, final boolean b) throws IOException {
        SaveIO.variables = readInts(in);
    }

    public static void writeVariables(final DataOutputStream out, final boolean b) throws IOException {
        writeInts(out, SaveIO.variables);
    }

    public static void readSwitches(final DataInputStream in, final boolean b) throws IOException {
        SaveIO.switches = readBooleans(in);
    }

    public static void writeSwitches(final DataOutputStream out) throws IOException {
        writeBooleans(out, SaveIO.switches);
    }

    public static void readOpenedFlags(final DataInputStream in) throws IOException {
        SaveIO.openedFlags = readBooleans(in);
    }

    public static void writeOpenedFlags(final DataOutputStream out) throws IOException {
        writeBooleans(out, SaveIO.openedFlags);
    }

    public static void readOpenedValues(final DataInputStream in) throws IOException {
        SaveIO.openedValues = readInts(in);
    }

    public static void writeOpenedValues(final DataOutputStream out) throws IOException {
        writeInts(out, SaveIO.openedValues);
    }

    static int[] readInts(final DataInputStream in) throws IOException {
        // The count comes from the stream. A negative count throws NegativeArraySizeException, and
        // a short stream throws EOFException; loadGame catches both as Exception and returns its
        // failure message.
        final int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; ++i) {
            values[i] = in.readInt();
        }
        return values;
    }

    static void writeInts(final DataOutputStream out, final int[] values) throws IOException {
        out.writeInt(values.length);
        for (int i = 0; i < values.length; ++i) {
            // Each entry takes four bytes after the four-byte count, so {42, -1} is written as 12
            // bytes.
            out.writeInt(values[i]);
        }
    }

    private static boolean[] readBooleans(final DataInputStream in) throws IOException {
        // Every flag is one byte read with readBoolean; any nonzero byte reads as true.
        final boolean[] values = new boolean[in.readInt()];
        for (int i = 0; i < values.length; ++i) {
            values[i] = in.readBoolean();
        }
        return values;
    }

    private static void writeBooleans(final DataOutputStream out, final boolean[] values) throws IOException {
        out.writeInt(values.length);
        for (int i = 0; i < values.length; ++i) {
            // {false, true} is written as the count 2 in four bytes, then one byte per flag, six
            // bytes in all.
            out.writeBoolean(values[i]);
        }
    }
}
