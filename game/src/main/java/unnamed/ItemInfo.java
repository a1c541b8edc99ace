/*
 * Holds one item, skill or equipment record, read field by field from a DataInputStream in a fixed
 * order; the field order in the constructor is the record format. hasFlag tests bits of the flags
 * word.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemInfo {
    public short itemId;
    public byte kind;
    public String name;
    public String description;
    public short iconId;
    public byte level;
    public int price;
    public byte stackLimit;
    public String useCondition;
    public byte classReq;
    public byte minLevel;
    public short flags;
    public short attackPower;
    public byte defense;
    public short effectId;
    public short removeEffectId;
    public short[] modifiers;
    public short[] effects;
    public short[] affixRecords;

    public ItemInfo(DataInputStream stream) throws IOException {
        itemId = stream.readShort();
        name = stream.readUTF();
        description = stream.readUTF();
        kind = stream.readByte();
        iconId = stream.readShort();
        level = stream.readByte();
        price = stream.readInt();
        // Only the sign of this byte is used.
        byte marker = stream.readByte();
        stackLimit = stream.readByte();
        useCondition = stream.readUTF();
        classReq = stream.readByte();
        minLevel = stream.readByte();
        // Read as an int but narrowed to short, so only the low 16 bits remain: 0x10004 gives 4.
        flags = (short) stream.readInt();
        attackPower = stream.readShort();
        // Stored as a short in the stream but kept as a byte.
        defense = (byte) stream.readShort();
        effectId = stream.readShort();
        removeEffectId = stream.readShort();
        // Each array is preceded by a one-byte element count.
        modifiers = StreamUtil.readShorts(stream, stream.readByte());
        effects = StreamUtil.readShorts(stream, stream.readByte());
        affixRecords = StreamUtil.readShorts(stream, stream.readByte());
        // A negative marker byte sets flag 0x200
        if (marker < 0) {
            flags |= 0x200;
        }
    }

    public final boolean hasFlag(int mask) {
        // True when any bit of the mask is set; hasFlag(4) tests 0x4.
        if ((flags & mask) > 0) {
            return true;
        }
        return false;
    }
}
