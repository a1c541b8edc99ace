package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Read field by field in stream order. The order differs from the declaration order, so keep the
 * reads as they are.
 */
public final class StageData
{
	public String name;
	public byte category;
	public byte rarity;
	public short basePower;
	public short bonusPower;
	public short bonusRange;
	public short moveCost;
	public short attackCost;
	public int[] effectIds;
	public short[] statMinimums;
	public short[] statMaximums;

	public StageData(int dummy, DataInputStream dis) throws IOException
	{
		this.name = dis.readUTF();
		// This string is read only to move past it.
		dis.readUTF();
		this.category = dis.readByte();
		this.rarity = dis.readByte();
		this.basePower = dis.readShort();
		this.moveCost = dis.readShort();
		this.attackCost = dis.readShort();
		this.bonusPower = dis.readShort();
		this.bonusRange = dis.readShort();
		this.effectIds = StreamUtil.readIntArray(dis, GameConfig.statCount);
		// Each array is preceded by a one-byte count.
		this.statMinimums = StreamUtil.readShortArray(dis, dis.readByte());
		this.statMaximums = StreamUtil.readShortArray(dis, dis.readByte());
	}
}
