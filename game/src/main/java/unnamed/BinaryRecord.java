/*
 * Decodes one fixed-layout binary record from a DataInputStream in the constructor, filling the
 * public fields in stream order, and answers bit-mask queries on the attributes field through
 * hasFlag.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class BinaryRecord {
    public byte kind;
    public byte level;
    public short size;
    public byte layer;
    public String name;
    public short index;
    public byte group;
    public byte flags;
    public int length;
    public short[] primaryIds;
    public short[] secondaryIds;
    public String description;
    public short[] tertiaryIds;
    public short width;
    public short version;
    public short count;
    public byte type;
    public String label;
    public short attributes;

    /**
     * Reads run strictly in wire order, so moving or dropping any read shifts every later field; a
     * stream that ends early raises an IOException.
     */
    public BinaryRecord(DataInputStream input) throws IOException {
        this.version = input.readShort();
        this.name = input.readUTF();
        this.description = input.readUTF();
        this.type = input.readByte();
        this.width = input.readShort();
        this.layer = input.readByte();
        this.length = input.readInt();
        byte marker = input.readByte();
        this.flags = input.readByte();
        this.label = input.readUTF();
        this.kind = input.readByte();
        this.level = input.readByte();
        // Four bytes are consumed but the cast keeps only their low 16 bits.
        this.attributes = (short)input.readInt();
        this.count = input.readShort();
        // Two bytes are consumed and only the low 8 bits kept.
        this.group = (byte)input.readShort();
        this.index = input.readShort();
        this.size = input.readShort();
        // Each id array is preceded by a single-byte element count.
        byte primaryCount = input.readByte();
        this.primaryIds = StreamUtil.readShorts(input, primaryCount);
        byte secondaryCount = input.readByte();
        this.secondaryIds = StreamUtil.readShorts(input, secondaryCount);
        byte tertiaryCount = input.readByte();
        this.tertiaryIds = StreamUtil.readShorts(input, tertiaryCount);
        // A negative marker byte sets attribute bit 0x200
        if (marker < 0) {
            this.attributes = (short)(this.attributes | 512);
        }

    }

    /**
     * Example: attributes 0x0201 with mask 0x200 gives 0x200, so true; a zero mask always gives
     * false.
     */
    public final boolean hasFlag(int mask) {
        return (this.attributes & mask) > 0;
    }
}
