/*
 * Builds one record by reading a binary stream in fixed order, so the read sequence must match the
 * data layout exactly; the second UTF string is read and discarded.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StageData
{
	public String name;
	public byte type;
	public byte race;
	public short attackBase;
	public short bonusPower;
	public short bonusRange;
	public short motionId;
	public short level;
	public int[] baseStats;
	public short[] skillIds;
	public short[] statMaximums;

	public StageData(int id, DataInputStream dis) throws IOException
	{
		this.name = dis.readUTF();
		dis.readUTF();
		this.type = dis.readByte();
		this.race = dis.readByte();
		// Read order differs from field order: motionId and level come before bonusPower and
		// bonusRange.
		this.attackBase = dis.readShort();
		this.motionId = dis.readShort();
		this.level = dis.readShort();
		this.bonusPower = dis.readShort();
		this.bonusRange = dis.readShort();
		this.baseStats = StreamUtil.readIntArray(dis, GameConfig.statCount);
		this.skillIds = StreamUtil.readShortArray(dis, dis.readByte());
		this.statMaximums = StreamUtil.readShortArray(dis, dis.readByte());
	}
}
