package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The values saved in the "funcr" record of each slot, as a count followed by the values.
 */
public final class FuncSaver
{
    public static int[] values = new int[0];

    private FuncSaver() {
    }

    public static void read(final DataInputStream in) throws IOException {
        FuncSaver.values = SaveIO.readInts(in);
    }

    public static void write(final DataOutputStream out) throws IOException {
        SaveIO.writeInts(out, FuncSaver.values);
    }
}
