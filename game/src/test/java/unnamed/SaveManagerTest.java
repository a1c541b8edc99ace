/*
 * Exercises SaveManager's static inventory, coins and unlock bits against the shipped data tables,
 * resetting everything with init before each test. The stack tests rely on the potion's stack cap
 * from DataTable and on the sword holding one per entry.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * SaveManager's inventory, coin and unlock rules on the shipped tables (item 1 the stacking
 * potion, item 2 the weapon, one stack each; unlock entries not sellable). A save slot's round
 * trip: GameMenuTest.saveThenLoadRestoresGameAndPlace.
 */
public class SaveManagerTest {
    static final int POTION = 1;
    static final int SWORD = 2;

    @Before
    public void newGame() {
        // SaveManager's state is static, so without this reset items and coins would carry over
        // from one test to the next.
        SaveManager.init();
    }

    @Test
    public void stackFillsToCapAndReturnsRest() {
        int cap = DataTable.getItemInfo(POTION).stackLimit;
        assertEquals(0, SaveManager.addItems(POTION, cap - 2));
        // Only two more fit, so 3 come back; with a cap of 9, the first call adds 7 and this one
        // adds 2.
        assertEquals(3, SaveManager.addItems(POTION, 5));
        assertEquals(cap, SaveManager.countItems(POTION));
        assertEquals(1, SaveManager.items.size());
        // The potion's single stack is already full, so the restored unit is returned as leftover.
        assertEquals(1, SaveManager.restoreItem(new InventoryItem(99, POTION, 1)));
        SaveManager.removeItems(POTION, 4);
        SaveManager.consumeItem(SaveManager.findItem(POTION));
        // 4 removed plus 1 consumed leaves cap - 5.
        assertEquals(cap - 5, SaveManager.countItems(POTION));
        // Removing more than is held empties the stack and drops its entry from items.
        SaveManager.removeItems(POTION, 100);
        assertNull(SaveManager.findItem(POTION));
        assertEquals(0, SaveManager.items.size());
    }

    @Test
    public void unstackedItemsTakeOwnUids() {
        // A sword holds one per entry, so two swords make two entries with distinct uids.
        assertEquals(0, SaveManager.addItems(SWORD, 2));
        InventoryItem a = (InventoryItem) SaveManager.items.elementAt(0);
        InventoryItem b = (InventoryItem) SaveManager.items.elementAt(1);
        assertTrue(a.uid != b.uid);
        // A count larger than the entry holds removes only that entry, and the other sword stays.
        SaveManager.removeItemById(b.uid, 5);
        assertSame(a, SaveManager.findItem(SWORD));
        assertEquals(1, SaveManager.countItems(SWORD));
    }

    @Test
    public void coinsStayWithinCap() {
        SaveManager.addCoins(GameConfig.coinCap + 5);
        assertEquals(GameConfig.coinCap, SaveManager.coins);
        // Subtracting more than is held clamps to 0 instead of going negative.
        SaveManager.addCoins(-GameConfig.coinCap - 1);
        assertEquals(0, SaveManager.coins);
    }

    @Test
    public void unlockSetsItsBitOnce() {
        assertNotNull(SaveManager.unlock(1));
        assertTrue(SaveManager.isUnlocked(1));
        assertFalse(SaveManager.isUnlocked(0));
        assertNull(SaveManager.unlock(1));
        assertTrue(SaveManager.isUnlocked(1));
        // An id equal to DataTable.count() is past the last entry, so unlock returns null.
        assertNull(SaveManager.unlock(DataTable.count()));
    }
}
