/*
 * Writes records by hand with DataOutputStream and checks that the ItemInfo and StageData
 * constructors read every field in that order and use up the whole stream. Each test fills this
 * instance's buffer and then reads it back through written(), so the order of writes in a test is
 * the record layout its reader expects.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * ItemInfo and StageData read their records in stream order.
 */
public class RecordReadTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts from an empty buffer.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    /**
     * Takes a snapshot of the bytes written so far, so call it only after the last write.
     */
    private DataInputStream written() {
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void itemInfoKeepsLowFlagBitsAndMarksNegativeMarker() throws IOException {
        out.writeShort(7);
        out.writeUTF("剑");
        out.writeUTF("攻击+5");
        out.writeByte(1);
        out.writeShort(3);
        out.writeByte(2);
        out.writeInt(50);
        // A marker byte of -1 is the negative case the test is named for; the expected flags below
        // depend on it.
        out.writeByte(-1);
        out.writeByte(9);
        out.writeUTF("1");
        out.writeByte(2);
        out.writeByte(3);
        // The int 0x10005 is expected to come back as 0x205: the low bits 5 are kept, 0x10000 is
        // dropped and 0x200 is added.
        out.writeInt(0x10005);
        out.writeShort(11);
        // Only the low byte is expected to survive, so 0x1234 reads back as defense 0x34.
        out.writeShort(0x1234);
        out.writeShort(5);
        out.writeShort(6);
        // A counted list is a byte count followed by that many shorts, here 3 modifiers: 2, 1, 5.
        out.writeByte(3);
        out.writeShort(2);
        out.writeShort(1);
        out.writeShort(5);
        // Two zero counts make effects and affixRecords null, whereas StageData below turns an
        // empty list into a zero-length array.
        out.writeByte(0);
        out.writeByte(0);
        DataInputStream in = written();
        ItemInfo info = new ItemInfo(in);
        // Nothing may be left unread, so a field added to or dropped from one side shows up here
        // as a mismatch.
        assertEquals(0, in.available());
        assertEquals(7, info.itemId);
        assertEquals("攻击+5", info.description);
        assertEquals(1, info.kind);
        assertEquals(9, info.stackLimit);
        assertEquals("1", info.useCondition);
        assertEquals(3, info.minLevel);
        assertEquals(0x205, info.flags);
        assertTrue(info.hasFlag(0x200 | 2));
        // Bit 2 alone is not set, because hasFlag needs the full 0x202 mask to match.
        assertFalse(info.hasFlag(2));
        assertEquals(0x34, info.defense);
        assertEquals(5, info.effectId);
        assertEquals(6, info.removeEffectId);
        assertArrayEquals(new short[] { 2, 1, 5 }, info.modifiers);
        assertNull(info.effects);
        assertNull(info.affixRecords);
    }

    @Test
    public void stageDataReadsStatsWithoutCountAndCountedLists() throws IOException {
        out.writeUTF("勇者");
        out.writeUTF("skipped");
        out.writeByte(1);
        out.writeByte(2);
        out.writeShort(10);
        out.writeShort(11);
        out.writeShort(12);
        out.writeShort(13);
        out.writeShort(14);
        // The stats have no count prefix, so the writer must emit exactly GameConfig.statCount
        // ints for the reads after them to line up.
        for (int i = 0; i < GameConfig.statCount; i++) {
            out.writeInt(100 + i);
        }
        out.writeByte(1);
        out.writeShort(2);
        out.writeByte(0);
        DataInputStream in = written();
        StageData unit = new StageData(0, in);
        assertEquals(0, in.available());
        assertEquals("勇者", unit.name);
        assertEquals(1, unit.type);
        assertEquals(2, unit.race);
        assertEquals(10, unit.attackBase);
        assertEquals(11, unit.motionId);
        assertEquals(12, unit.level);
        assertEquals(13, unit.bonusPower);
        assertEquals(14, unit.bonusRange);
        // Checks the last stat, so a short read fails here; with statCount 4 it expects 103.
        assertEquals(100 + GameConfig.statCount - 1, unit.baseStats[GameConfig.statCount - 1]);
        assertArrayEquals(new short[] { 2 }, unit.skillIds);
        assertEquals(0, unit.statMaximums.length);
    }
}
