package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emu.call;
import static unnamed.Emu.get;

import org.junit.Before;
import org.junit.Test;

/**
 * SaveManager's inventory, coin and unlock rules on the shipped tables (item 1 the stacking
 * potion, item 2 the weapon, one stack each; unlock entries not sellable), and a save slot's round
 * trip in the running game (Emu).
 */
public class SaveManagerTest {
    static final int POTION = 1;
    static final int SWORD = 2;

    @Before
    public void newGame() {
        SaveManager.init();
    }

    @Test
    public void stackFillsToCapAndReturnsRest() {
        int cap = DataTable.getItemInfo(POTION).category;
        assertEquals(0, SaveManager.addItems(POTION, cap - 2));
        assertEquals(3, SaveManager.addItems(POTION, 5));
        assertEquals(cap, SaveManager.countItems(POTION));
        assertEquals(1, SaveManager.items.size());
        assertEquals(1, SaveManager.restoreItem(new InventoryItem(99, POTION, 1)));
        SaveManager.removeItems(POTION, 4);
        SaveManager.consumeItem(SaveManager.findItem(POTION));
        assertEquals(cap - 5, SaveManager.countItems(POTION));
        SaveManager.removeItems(POTION, 100);
        assertNull(SaveManager.findItem(POTION));
        assertEquals(0, SaveManager.items.size());
    }

    @Test
    public void unstackedItemsTakeOwnUids() {
        assertEquals(0, SaveManager.addItems(SWORD, 2));
        InventoryItem a = (InventoryItem) SaveManager.items.elementAt(0);
        InventoryItem b = (InventoryItem) SaveManager.items.elementAt(1);
        assertTrue(a.uid != b.uid);
        SaveManager.removeItemById(b.uid, 5);
        assertSame(a, SaveManager.findItem(SWORD));
        assertEquals(1, SaveManager.countItems(SWORD));
        byte kind = DataTable.getItemInfo(SWORD).kind;
        assertEquals(1, SaveManager.findItemsOfType(new byte[] { kind }, 0).size());
        assertEquals(0, SaveManager.findItemsOfType(new byte[] { (byte) (kind + 50) }, 0).size());
    }

    @Test
    public void coinsStayWithinCap() {
        SaveManager.addCoins(GameConfig.coinCap + 5);
        assertEquals(GameConfig.coinCap, SaveManager.coins);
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
        assertNull(SaveManager.unlock(DataTable.count()));
    }

    @Test
    public void loadedSlotRestoresWhatWasSaved() throws Exception {
        Emu.start();
        Emu.key(6);
        Emu.waitScreen(1);
        Emu.key(6);
        Emu.waitScreen(4);
        Emu.key(3);
        String sm = "unnamed.SaveManager";
        assertEquals((byte) 1, call(sm, "loadSlot", 1, null));
        Object hero = call(sm, "getActiveCard", 0);
        call(hero, "equip", 0, call(sm, "findItem", SWORD));
        call(hero, "applyEffect", -1, 1, -7);
        call(sm, "removeItems", SWORD, 1);
        call(sm, "addCoins", 123);
        Object potions = call(sm, "countItems", POTION);
        assertEquals((byte) 0, call(sm, "saveSlot", 1, null));
        Object saved = call(hero, "getStat", 2);
        int hp = (Integer) get(hero, "hp");
        Emu.keys(5, 2);
        call(sm, "addCoins", 1000);
        call(sm, "addItems", POTION, 2);
        call(sm, "unlock", 1);
        assertEquals((byte) 0, call(sm, "loadSlot", 1, null));
        Emu.waitScreen(4);
        assertEquals(123, get(sm, "coins"));
        assertEquals(potions, call(sm, "countItems", POTION));
        assertEquals(0, call(sm, "countItems", SWORD));
        assertEquals(false, call(sm, "isUnlocked", 1));
        assertEquals(true, call(sm, "isUnlocked", 0));
        Object loaded = call(sm, "getActiveCard", 0);
        assertNotSame(hero, loaded);
        assertEquals(hp, get(loaded, "hp"));
        assertEquals(saved, call(loaded, "getStat", 2));
        assertEquals((short) SWORD, get(((Object[]) get(loaded, "equipment"))[0], "itemId"));
        Object scene = get("unnamed.GameHost", "scene");
        assertEquals((short) 1, get(scene, "id"));
        Object cell = get(get(scene, "actor"), "cell");
        assertEquals((byte) 1, get(cell, "col"));
        assertEquals((byte) 2, get(cell, "row"));
        assertArrayEquals(new int[] { 0 }, (int[]) call(sm, "getSaveMarks", 1));
    }
}
