package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One item held by the player or worn by a hero. The stream constructor reads what save writes.
 */
public final class InventoryItem {
    public short uid;
    public short itemId;
    public int count;
    /**
     * (affix record index, value) pairs; null when there are none.
     */
    public short[] affixes;

    public InventoryItem(int uid, int itemId, int count) {
        this.uid = (short) uid;
        this.itemId = (short) itemId;
        this.count = count;
    }

    public InventoryItem(DataInputStream in) throws IOException {
        this.uid = in.readShort();
        this.itemId = in.readShort();
        this.count = in.readShort();
        this.affixes = StreamUtil.readShorts(in, in.readByte());
    }

    public void save(DataOutputStream out) throws IOException {
        out.writeShort(this.uid);
        out.writeShort(this.itemId);
        out.writeShort(this.count);
        if (this.affixes == null) {
            out.writeByte(0);
        } else {
            out.writeByte(this.affixes.length);
            for (int i = 0; i < this.affixes.length; i++) {
                out.writeShort(this.affixes[i]);
            }
        }
    }
}
