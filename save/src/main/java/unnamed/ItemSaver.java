package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The items held, saved with each slot as a count followed by the item ids.
 */
public final class ItemSaver
{
    public static int[] items = new int[0];

    private ItemSaver() {
    }

    public static void read(final DataInputStream in) throws IOException {
        ItemSaver.items = SaveIO.readInts(in);
    }

    public static void write(final DataOutputStream out) throws IOException {
        SaveIO.writeInts(out, ItemSaver.items);
    }
}
