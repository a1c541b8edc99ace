/*
 * Checks Hero's stat arithmetic on heroes built straight from the shipped tables.
 * GameConfig.statLinks is set per test and emptied after each one, so no link leaks into other
 * tests. applyEffect(stat, kind, value) is used with kind 0 as a percent and kind 1 as a flat
 * change, and stat -1 stands for HP. equip and unequip swap InventoryItem objects in a slot and
 * return the one taken out.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/**
 * Hero's stat rules on the shipped tables (unit 0 the start hero, item 2 the weapon;
 * game/tools/GenData.java).
 */
public class HeroTest {
    static final int SWORD = 2;

    @After
    public void dropLinks() {
        GameConfig.statLinks = new short[0];
    }

    @Test
    public void percentBeforeFlatLinkedShareAndHpLimits() {
        // Link record {3, 2, 50}: stat 3 gains 50 percent of what is added to stat 2.
        GameConfig.statLinks = new short[] { 3, 2, 50 };
        Hero hero = new Hero(0, false);
        int base = hero.getStat(2);
        int linked = hero.getStat(3);
        hero.applyEffect(2, 0, 50);
        hero.applyEffect(2, 1, 5);
        // The percent applies before the flat bonus: base * 150 / 100 + 5. The link passes half to
        // stat 3: 25 percent, and 5 * 50 / 100 = 2.
        assertEquals(base * 150 / 100 + 5, hero.getStat(2));
        assertEquals(linked * 125 / 100 + 2, hero.getStat(3));
        // Kind 2 on HP sets it to 20 percent of stat 0, which counts as weak. A huge negative
        // change stops at 0 and the hero is dead.
        hero.applyEffect(-1, 2, 20);
        assertEquals(hero.getStat(0) / 5, hero.hp);
        assertTrue(hero.isWeak());
        hero.applyEffect(-1, 1, -100000);
        assertEquals(0, hero.hp);
        assertTrue(hero.isDead());
    }

    @Test
    public void equipReplaceUnequipRestoreStats() {
        GameConfig.statLinks = new short[] { 3, 2, 50 };
        Hero hero = new Hero(0, false);
        int s2 = hero.getStat(2);
        int s3 = hero.getStat(3);
        int bonus = DataTable.getItemInfo(SWORD).modifiers[2];
        InventoryItem first = new InventoryItem(1, SWORD, 1);
        // equip returns whatever was in the slot: null the first time, then the first sword when
        // the second replaces it, with stats left as they were.
        assertNull(hero.equip(0, first));
        assertEquals(s2 + bonus, hero.getStat(2));
        assertEquals(s3 + bonus * 50 / 100, hero.getStat(3));
        assertEquals(bonus, hero.getEquipStats(0)[2]);
        InventoryItem second = new InventoryItem(2, SWORD, 1);
        assertSame(first, hero.equip(0, second));
        assertEquals(s2 + bonus, hero.getStat(2));
        assertSame(second, hero.unequip(0));
        assertEquals(s2, hero.getStat(2));
        assertEquals(s3, hero.getStat(3));
        // Unequipping an empty slot returns null and leaves no equipment stats for the slot.
        assertNull(hero.unequip(0));
        assertNull(hero.getEquipStats(0));
    }

    @Test
    public void affixBonusTakesKindFromItsOwnRecord() {
        ItemInfo sword = DataTable.getItemInfo(SWORD);
        // Affix records (stat, -, kind, -, -): 0 flat attack, 1 percent defence.
        sword.affixRecords = new short[] { 2, 0, 1, 0, 0, 3, 0, 0, 0, 0 };
        try {
            Hero hero = new Hero(0, false);
            int s3 = hero.getStat(3);
            InventoryItem item = new InventoryItem(1, SWORD, 1);
            // Pairs of (record, value): record 1, percent defence, at 50 raises stat 3 by half,
            // while record 0 at 0 adds nothing.
            item.affixes = new short[] { 1, 50, 0, 0 };
            hero.equip(0, item);
            assertEquals(s3 * 150 / 100, hero.getStat(3));
            hero.unequip(0);
            assertEquals(s3, hero.getStat(3));
        } finally {
            // The ItemInfo is shared table data, so its affix records are cleared even when an
            // assertion fails.
            sword.affixRecords = null;
        }
    }
}
