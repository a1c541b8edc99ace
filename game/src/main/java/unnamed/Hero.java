/*
 * Holds one party member: identity, level, hp and mp, and stat arrays that combine base values
 * with flat and percentage bonuses. A hero is built either from the unit table entry for an id or
 * from a stream written by save in the same field order. Equipment and stat effects feed addBonus,
 * which rebuilds currentStats through recalculateStats and caps hp and mp. refreshState then
 * derives state from hp: 0 normal, 1 weak, 2 dead. statusEffects is not set by these constructors;
 * refreshState skips it when null, but hasActiveStatus and updateStatusEffect index it directly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Hero
{
    public short id;
    public StageData unitData;

    public boolean isLocked;
    /**
     * 名称
     */
    public String name;
    /**
     * 类型
     */
    public byte type;
    /**
     * 种族
     */
    public byte race;
    /**
     * 攻击力基础值
     */
    public short attackBase;
    /**
     * 形象动作id
     */
    public short motionId;
    /**
     * 等级
     */
    public int level;
    public int hp;
    public int mp;
    /**
     * Indexed by stat number up to GameConfig.statCount. Index 0 acts as max hp and index 1 as max
     * mp, since getStat(0) and getStat(1) cap hp and mp.
     */
    private int[] baseStats;    //无装备加成下的属性
    /**
     * Derived as baseStats[i]*(100+percentBonus[i])/100+flatBonus[i] by recalculateStats.
     * addStatValue also edits it directly, and the next rebuild replaces those edits.
     */
    private int[] currentStats; //当前状态属性
    private short[] flatBonus;
    private short[] percentBonus;
    public short[] skillIds;//技能id
    public InventoryItem[] equipment;
    /**
     * Each row is read as [0] kind, [1] stat index, [3] a count that must be positive for the row
     * to be active, and [4] an amount; updateStatusEffect zeroes [3] and [4].
     */
    public short[][] statusEffects;
    public int exp;

    /**
     * A nonzero value is what hasActiveStatus reports for kind 5.
     */
    public byte actionFlag;
    public boolean isSelected;
    public byte state;
    /**
     * Queue of int[]{0, amount, statIndex, typeFlag} entries added by addStatusEffect, emptied
     * whenever refreshState finds the hero dead.
     */
    public Vector pendingEffects;

    public Hero(int id, boolean isLocked)
    {
        this.id = (short)id;
        this.unitData = DataTable.getUnitData(this.id);
        this.name = this.unitData.name;
        this.isLocked = isLocked;

        this.type = this.unitData.type;
        this.race = this.unitData.race;

        this.attackBase = this.unitData.attackBase;
        this.motionId = this.unitData.motionId;
        this.level = this.unitData.level;

        this.baseStats = new int[GameConfig.statCount];
        for (int i = 0; i < GameConfig.statCount; i++)
        {
            this.baseStats[i] = this.unitData.baseStats[i];
        }

        this.flatBonus = new short[GameConfig.statCount];
        this.percentBonus = new short[GameConfig.statCount];
        this.currentStats = new int[GameConfig.statCount];

        this.equipment = new InventoryItem[GameConfig.equipSlots.length];
        // A locked hero copies every skill id of its unit. Otherwise the first entry is used as a
        // count for empty slots: skillIds {3, 10, 11} gives three zero slots.
        if (this.isLocked)
        {
            int count = this.unitData.skillIds.length;
            this.skillIds = new short[count];
            for (int i = 0; i < count; i++)
            {
                this.skillIds[i] = this.unitData.skillIds[i];
            }
        }
        else
        {
            this.skillIds = new short[this.unitData.skillIds[0]];
        }

        this.pendingEffects = new Vector();

        // true fills hp and mp to their maxima and sets state.
        recalculateStats(true);
    }

    public Hero(DataInputStream in) throws IOException
    {
        this.isLocked = false;
        this.id = in.readShort();
        this.name = in.readUTF();

        this.type = in.readByte();
        this.race = in.readByte();

        this.attackBase = in.readShort();
        this.motionId = in.readShort();
        this.level = in.readInt();

        this.hp = in.readInt();
        this.mp = in.readInt();

        // save writes these four arrays with StreamUtil.writeArray in this same order; here each
        // is read after a short that gives its length.
        this.baseStats = StreamUtil.readIntArray(in, in.readShort());
        this.flatBonus = StreamUtil.readShortArray(in, in.readShort());
        this.percentBonus = StreamUtil.readShortArray(in, in.readShort());
        this.skillIds = StreamUtil.readShortArray(in, in.readShort());

        this.currentStats = new int[this.baseStats.length];

        this.equipment = new InventoryItem[GameConfig.equipSlots.length];
        // Each slot has one boolean that tells whether an InventoryItem record follows, matching
        // the loop in save.
        for (int i = 0; i < this.equipment.length; i++)
        {
            if (in.readBoolean())
                this.equipment[i] = new InventoryItem(in);
        }

        this.pendingEffects = new Vector();

        // false keeps the saved hp and mp and only lowers them to the rebuilt maxima. The saved
        // bonus arrays already hold the equipment bonuses added by equip, so the items are placed
        // in slots without being applied again.
        recalculateStats(false);

        // The table entry is looked up only after the stream is read; name and stats keep their
        // saved values.
        this.unitData = DataTable.getUnitData(this.id);

        refreshState();
    }

    public final void save(DataOutputStream out)
    throws IOException
    {
        out.writeShort(this.id);
        out.writeUTF(this.name);
        out.writeByte(this.type);
        out.writeByte(this.race);
        out.writeShort(this.attackBase);
        out.writeShort(this.motionId);
        out.writeInt(this.level);
        out.writeInt(this.hp);
        out.writeInt(this.mp);
        StreamUtil.writeArray(this.baseStats, out, "int");
        StreamUtil.writeArray(this.flatBonus, out, "short");
        StreamUtil.writeArray(this.percentBonus, out, "short");
        StreamUtil.writeArray(this.skillIds, out, "short");

        for (int i = 0; i < this.equipment.length; i++)
            if (this.equipment[i] == null)
            {
                out.writeBoolean(false);
            }
            else
            {
                out.writeBoolean(true);
                this.equipment[i].save(out);
            }
    }

    public final void recalculateStats(boolean calcHP)
    {
        for (int i = 0; i < this.baseStats.length; i++)
        {
            // Integer math: base 50, percentage 20 and flat 5 give 50*120/100+5 = 65.
            this.currentStats[i] = (this.baseStats[i] * (100 + this.percentBonus[i]) / 100 + this.flatBonus[i]);
        }

        // true refills hp and mp. false only caps them: with a new max of 65, hp 30 stays 30 and
        // hp 80 drops to 65.
        if (calcHP) {
            this.hp = getStat(0);
            this.mp = getStat(1);

            refreshState();
        } else {
            this.hp = (this.hp > getStat(0) ? getStat(0) : this.hp);
            this.mp = (this.mp > getStat(1) ? getStat(1) : this.mp);
        }
    }

    /**
     * -1 and -2 return current hp and mp; any other index reads currentStats, so 0 and 1 give the
     * maxima.
     */
    public final int getStat(int targetIndex)
    {
        if (targetIndex == -1) {
            return this.hp;
        }
        if (targetIndex == -2) {
            return this.mp;
        }
        return this.currentStats[targetIndex];
    }

    /**
     * Negative indices pick hp, mp, attackBase, motionId or race. For hp and mp, op 0 sets, op
     * 1 adds, and any other op sets a percentage of the maximum, e.g. 50 with max 200 gives 100.
     * For real stats, op 0 becomes a percentage bonus and any other op a flat one.
     */
    public final void applyEffect(int targetIndex, int op, int value)
    {
        switch (targetIndex)
        {
            case -1:
                if (op == 0) {
                    setHp(value);
                } else if (op == 1) {
                    setHp(this.hp + value);
                } else {
                    setHp(getStat(0) * value / 100);
                }
                break;
            case -2:
                if (op == 0) {
                    setMp(value);
                } else if (op == 1) {
                    setMp(this.mp + value);
                } else {
                    setMp(getStat(1) * value / 100);
                }
                break;
            case -3:
                this.attackBase = (short)value;
                break;
            case -4:
                this.motionId = (short)value;
                break;
            case -5:
                this.race = (byte)value;
                break;
            default:
                // For real stats, the bonus is added and then passed on to linked stats through
                // statLinks.
                addBonus(targetIndex, value, op == 0 ? 0 : 1);
                applyStatusBonus(targetIndex, value, op == 0 ? 0 : 1);
        }
        // State is rebuilt after each effect, so an effect that drops hp to 0 marks the hero dead
        // and clears the pending effects.
        refreshState();
    }

    /**
     * type 1 adds to flatBonus and any other type to percentBonus. Each call rebuilds every
     * currentStats entry.
     */
    private void addBonus(int targetIndex, int value, int type)
    {
        if (type == 1) {
            this.flatBonus[targetIndex] += value;
        } else {
            this.percentBonus[targetIndex] += value;
        }
        recalculateStats(false);
    }

    /**
     * Non-negative values are stored as given, with no cap at the maximum; negative values become
     * 0. Unlike setMp, this also refreshes state.
     */
    private void setHp(int value)
    {
        if ((value > getStat(0)) || (value >= 0)) {
            this.hp = value;
        } else {
            this.hp = 0;
        }
        refreshState();
    }

    private void setMp(int value)
    {
        if ((value > getStat(1)) || (value >= 0)) {
            this.mp = value;
        } else {
            this.mp = 0;
        }
    }

    /**
     * Weak means hp below a quarter of max under integer division: with max 100, hp 24 is weak and
     * hp 25 is not.
     */
    public final void refreshState()
    {
        int maxHp = getStat(0);
        if (this.hp <= 0) {
            this.state = 2;
        } else if (maxHp / 4 > this.hp) {
            this.state = 1;
        } else {
            this.state = 0;
        }

        // On death, queued effects are dropped and each status row goes through
        // updateStatusEffect, which adds any drained amount back and zeroes the row.
        if (isDead()) {
            this.pendingEffects.removeAllElements();
            if (this.statusEffects != null)
                for (int effectIndex = 0; effectIndex < this.statusEffects.length; effectIndex++)
                    updateStatusEffect(effectIndex);
        }
    }

    public final boolean isDead()
    {
        if (this.state != 2) return false;
        return true;
    }

    public final boolean isWeak()
    {
        if (this.state != 1) return false;
        return true;
    }
    /**
     * 属性基础修改两模式：
     * 设置值和叠加值
     */
    public final void setStatBase(byte index, int value, boolean isAbsoluteValue)
    {
        if (isAbsoluteValue) {
            this.baseStats[index] = value;
        } else {
            this.baseStats[index] += value;
        }
    }

    /**
     * Each triple whose source matches targetIndex passes a percentage of value to the linked
     * stat: percentage 50 with value 30 adds 15. addBonus is called directly, so linked bonuses do
     * not chain further.
     */
    private void applyStatusBonus(int targetIndex, int value, int type)
    {
        // statLinks holds triples: (linked stat, source stat, percentage)
        for (int i = 0; i < GameConfig.statLinks.length; i += 3)
        {
            if (GameConfig.statLinks[(i + 1)] != targetIndex) continue;
            addBonus(GameConfig.statLinks[i], value * GameConfig.statLinks[(i + 2)] / 100, type);
        }
    }

    /**
     * Works on hp, mp or currentStats directly, without touching the bonus arrays. hp and mp are
     * clamped to 0..max; a real stat floors at 0, and stats 0 and 1 also re-cap hp or mp.
     */
    public final void addStatValue(short targetIndex, short minValue, int value)
    {
        switch (targetIndex)
        {
            case -1:
                this.hp += value;
                this.hp = StreamUtil.clamp(this.hp, 0, this.currentStats[0]);
                break;
            case -2:
                this.mp += value;
                this.mp = StreamUtil.clamp(this.mp, 0,this.currentStats[1]);
                break;
            default:
                this.currentStats[targetIndex] += value;
                this.currentStats[targetIndex] = (this.currentStats[targetIndex] <= 0 ? 0 : this.currentStats[targetIndex]);
                if (targetIndex == 0)
                {
                    this.hp = StreamUtil.clamp(this.hp, 0, this.currentStats[0]);
                }
                else if (targetIndex == 1)
                {
                    this.mp = StreamUtil.clamp(this.mp, 0, this.currentStats[1]);
                }
        }
    }

    /**
     * Returns the first slot holding skillId, or -1; empty slots hold 0, so id 0 matches them.
     */
    public final int findSkillSlot(int skillId)
    {
        for (int i = 0; i < this.skillIds.length; i++) {
            if (this.skillIds[i] == skillId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * With immediate set, amount is subtracted from stat statIndex at once. Otherwise the effect
     * is queued and dropped if the hero dies.
     */
    public final void addStatusEffect(int amount, byte statIndex, int type, boolean immediate)
    {
        if (immediate)
        {
            addStatValue(statIndex, (short)0, -amount);
        }
        else
        {
            // Any nonzero type is stored as flag 1.
            this.pendingEffects.addElement(new int[] { 0, amount, statIndex, type != 0 ? 1 : 0 });
        }
    }

    public void updateStatusEffect(int index)
    {
        // Kind 5 clears actionFlag. For kinds 3 and 4, negating status[4] and then negating it
        // again in addStatusEffect adds status[4] back to stat status[1]. In every case the amount
        // fields are zeroed, so the row stops counting as active.
        short[] status = this.statusEffects[index];
        if (status[0] == 5) {
            this.actionFlag = 0;
        } else if ((status[0] == 3) || (status[0] == 4)) {
            addStatusEffect(-status[4], (byte)status[1], 0, true);
        }

        status[3] = 0;
        status[4] = 0;
    }

    /**
     * Any item already in the slot is removed first, with its bonuses undone, and returned. The
     * new item's modifiers and affixes are then added through addBonus and applyStatusBonus.
     */
    public final InventoryItem equip(int slot, InventoryItem newItem)
    {
        InventoryItem oldItem = null;
        if (this.equipment[slot] != null) {
            oldItem = unequip(slot);
        }

        ItemInfo data = DataTable.getItemInfo(newItem.itemId);
        if (data.modifiers != null) {
            // modifiers holds triples of stat, type and value. Type 1 is flat and any other type
            // is a percentage.
            for (int effectIndex = 0; effectIndex < data.modifiers.length; effectIndex += 3) {
                addBonus(data.modifiers[effectIndex], data.modifiers[(effectIndex + 2)], data.modifiers[(effectIndex + 1)]);
                applyStatusBonus(data.modifiers[effectIndex], data.modifiers[(effectIndex + 2)], data.modifiers[(effectIndex + 1)]);
            }
        }

        // affixes holds pairs: (affix entry index, value)
        if ((newItem.affixes != null) && (data.affixRecords != null)) {
            int affixIndex = 0;
            // One pass for each five-entry record in affixRecords, consuming one affix pair each
            // time. affixes therefore needs two entries for every five there.
            for (int dataIndex = 0;
                 affixIndex < data.affixRecords.length;
                 affixIndex += 5) {
                // An affix's first entry picks a record of five: offset 0 is the stat and offset 2
                // the bonus type, while the value comes from the item. Affixes {2, 15} use stat
                // affixRecords[10], type affixRecords[12] and value 15.
                addBonus(data.affixRecords[(newItem.affixes[dataIndex] * 5)], newItem.affixes[(dataIndex + 1)], data.affixRecords[(newItem.affixes[dataIndex] * 5 + 2)]);
                applyStatusBonus(data.affixRecords[(newItem.affixes[dataIndex] * 5)], newItem.affixes[(dataIndex + 1)], data.affixRecords[(newItem.affixes[dataIndex] * 5 + 2)]);

                dataIndex += 2;
            }
        }

        this.equipment[slot] = newItem;

        recalculateStats(false);
        return oldItem;
    }

    /**
     * Mirrors equip with every value negated. Java division truncates toward zero, so a linked
     * -30*50/100 gives -15, the exact opposite. An empty slot returns null and changes nothing.
     */
    public final InventoryItem unequip(int slot)
    {
        InventoryItem item = null;
        if (this.equipment[slot] != null) {
            ItemInfo data = DataTable.getItemInfo((item = this.equipment[slot]).itemId);
            if (data.modifiers != null) {
                for (int effectIndex = 0; effectIndex < data.modifiers.length; effectIndex += 3) {
                    addBonus(data.modifiers[effectIndex], -data.modifiers[(effectIndex + 2)], data.modifiers[(effectIndex + 1)]);
                    applyStatusBonus(data.modifiers[effectIndex], -data.modifiers[(effectIndex + 2)], data.modifiers[(effectIndex + 1)]);
                }
            }

            if ((item.affixes != null) && (data.affixRecords != null)) {
                int affixIndex = 0;
                for (int dataIndex = 0; affixIndex < data.affixRecords.length; affixIndex += 5) {
                    addBonus(data.affixRecords[(item.affixes[dataIndex] * 5)], -item.affixes[(dataIndex + 1)], data.affixRecords[(item.affixes[dataIndex] * 5 + 2)]);
                    applyStatusBonus(data.affixRecords[(item.affixes[dataIndex] * 5)], -item.affixes[(dataIndex + 1)], data.affixRecords[(item.affixes[dataIndex] * 5 + 2)]);

                    dataIndex += 2;
                }
            }

            this.equipment[slot] = null;
            recalculateStats(false);
        }
        return item;
    }

    public final boolean hasFlag(int flag)
    {
        if (this.actionFlag != flag) return false;
        return true;
    }

    /**
     * op 1 takes a percentage of the stat: value 20 with a stat of 150 gives 30. For -1 and -2
     * this uses max hp and max mp, not the current values. op 0 and any other op return value
     * unchanged.
     */
    public final int computeEffectValue(short statIndex, short op, short value)
    {
        switch (op)
        {
            case 0:
                return value;
            case 1:
                if (statIndex == -1) {
                    return getStat(0) * value / 100;
                }
                if (statIndex == -2) {
                    return getStat(1) * value / 100;
                }
                return getStat(statIndex) * value / 100;
        }
        return value;
    }

    /**
     * Builds a preview of stats, not a change. A flat modifier shows its value; any other type
     * shows the base stat after the percentage, so base 40 with 25 gives 50. Stats the item
     * doesn't touch stay 0, a later triple for the same stat overwrites an earlier one, and
     * affixes are left out.
     */
    public final short[] computeEquipStats(InventoryItem item)
    {
        ItemInfo data = DataTable.getItemInfo(item.itemId);
        if (data.modifiers == null) {
            return null;
        }

        short[] result = new short[GameConfig.statCount];
        for (int effectIndex = 0; effectIndex < data.modifiers.length; effectIndex += 3)
            if (data.modifiers[(effectIndex + 1)] == 1) {
                result[data.modifiers[effectIndex]] = data.modifiers[(effectIndex + 2)];
            } else {
                result[data.modifiers[effectIndex]] = ((short)(this.baseStats[data.modifiers[effectIndex]] * (100 + data.modifiers[(effectIndex + 2)]) / 100));
            }
        return result;
    }

    /**
     * Returns null for an out-of-range slot, an empty slot, or an item without modifiers.
     */
    public final short[] getEquipStats(int slot)
    {
        if ((slot < 0) || (slot >= this.equipment.length)) return null;

        if (this.equipment[slot] == null) return null;

        return computeEquipStats(this.equipment[slot]);
    }

    /**
     * Kind 5 is answered from actionFlag alone. Other kinds need a row of that kind with status[3]
     * positive and status[4] nonzero.
     */
    public final boolean hasActiveStatus(byte kind)
    {
        if (kind == 5) {
            if (this.actionFlag != 0) {
                return true;
            }
            return false;
        }

        for (int effectIndex = 0; effectIndex < this.statusEffects.length; effectIndex++) {
            short[] status = this.statusEffects[effectIndex];
            if ((status[3] <= 0) || (status[4] == 0)) continue;
            if (kind == status[0]) {
                return true;
            }
        }
        return false;
    }

    public final void reset() { this.isSelected = false; }
}
