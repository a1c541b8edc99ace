/*
 * Exercises each in-game menu job on a running game. openMenu starts a new game, enters stage 1,
 * optionally walks, and opens the menu on screen 5; after that, keys push and pop the MenuPanel's
 * lists. top reads the id of the list at the current depth, rows reads a list's entries, and
 * message reads GameHost's pending text, which is null when nothing is shown. Game state lives in
 * SaveManager's static members, read and changed by name, and a few tests rewrite shipped item
 * data with set to reach cases the tables do not hold. paint draws into an off-screen image so
 * each list's drawing code runs.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emu.call;
import static unnamed.Emu.get;
import static unnamed.Emu.key;
import static unnamed.Emu.keys;
import static unnamed.Emu.set;
import static unnamed.Emu.waitScreen;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The in-game menu's jobs driven by keys on the running game (Emu): map OK opens it, 3
 * moves down, 6 confirms, -7 cancels. Root rows: 人物 装备 物品 技能 任务 系统; 系统: 保存进度
 * 读取进度 音乐设定 帮助 退出游戏.
 */
public class GameMenuTest {
    static final String SM = "unnamed.SaveManager";

    /** New game, stage 1, the map keys, then the menu. */
    static void openMenu(int... mapKeys) throws Exception {
        // mapKeys are pressed in the scene before the menu opens, so a test can stand on another
        // cell, such as one row down where saving is allowed.
        Emu.start();
        GameFlowTest.enterStage1();
        keys(mapKeys);
        key(6);
        waitScreen(5);
    }

    static Object menu() throws Exception {
        return GameFlowTest.screen(5);
    }

    /** Id of the list on top of the menu's stack. */
    static int top() throws Exception {
        // Ids seen in these tests: 0 root, 1 人物, 2 equipment slots, 6 equip candidates, 7 items,
        // 11 item targets, 4 skills, 13 quests, 5 系统, 8 save slots, 9 load slots, 10 music, 14
        // help, 12 exit.
        Object p = get(menu(), "menuPanel");
        return (Integer) call(p, "menuType", call(p, "depth"));
    }

    static Vector<?> rows(int list) throws Exception {
        return (Vector<?>) call(get(menu(), "menuPanel"), "entries", list);
    }

    static Object message() throws Exception {
        return get("unnamed.GameHost", "message");
    }

    static Object hero() throws Exception {
        return call(SM, "getActiveCard", 0);
    }

    static int hp(Object hero) throws Exception {
        return (Integer) get(hero, "hp");
    }

    /** Paints the game as the window would (the headless run never paints). */
    static Image paint() throws Exception {
        Image screen = Image.createImage(240, 320);
        call(Emu.host(), "paint", screen.getGraphics());
        return screen;
    }

    /** Root row 系统, then row r of it. */
    static void system(int r) throws Exception {
        // Five downs from root row 0 reach row 5, 系统, and 6 opens it. Then r downs pick a row,
        // from 0 保存进度 up to 4 退出游戏.
        keys(3, 3, 3, 3, 3, 6);
        for (int i = 0; i < r; i++) {
            key(3);
        }
        key(6);
    }

    @Test
    public void heroShowsStatsAndSideKeysChangeHero() throws Exception {
        openMenu();
        Object second = call(SM, "getActiveCard", 1);
        assertEquals("法师", get(second, "name")); // the start party's second hero
        // 装备 and 技能 centre each hero's name at MItem value 12: the whole name on screen.
        int x = ((short[]) call("unnamed.ResourceLoader", "load", "MItem"))[12];
        Object font = call("unnamed.FontManager", "font");
        for (Object h : new Object[]{hero(), second}) {
            assertTrue(x - (Integer) call(font, "stringWidth", get(h, "name")) / 2 >= 0);
        }
        // Root row 0, 人物, opens list 1. Key 5 switches to the second hero and key 4 back, and -7
        // returns to the root with the first hero current.
        key(6);
        assertEquals(1, top());
        paint();
        key(5);
        assertSame(second, call(menu(), "getCurrentHero"));
        paint();
        keys(4, -7);
        assertSame(hero(), call(menu(), "getCurrentHero"));
        assertEquals(0, top());
        key(-7);
        waitScreen(4);
    }

    @Test
    public void equipmentEquipsFromInventoryAndUnequips() throws Exception {
        openMenu();
        Object hero = hero();
        int attack = (Integer) call(hero, "getStat", 2);
        // Root row 1, 装备, opens the hero's slot list 2; confirming slot 0 opens candidate list 6.
        keys(3, 6, 6);
        assertEquals(6, top());
        // 卸下装备 and the sword: the armour does not fit the weapon slot.
        assertEquals(2, rows(6).size());
        key(3);
        // Highlighting the sword fills statDiffs before anything is equipped; attack's entry reads
        // 1.
        assertEquals(1, ((byte[]) get(menu(), "statDiffs"))[2]);
        paint();
        // Confirming equips the sword into slot 0 from the inventory and returns to list 2. Its
        // count falls to 0 and attack rises by 5.
        key(6);
        assertEquals(2, top());
        assertEquals((short) 2, get(((Object[]) get(hero, "equipment"))[0], "itemId"));
        assertEquals(0, call(SM, "countItems", 2));
        assertEquals(attack + 5, call(hero, "getStat", 2));
        // Slot 0 again, then row 0 卸下装备, puts the sword back into the inventory and restores
        // attack.
        keys(6, 6);
        assertNull(((Object[]) get(hero, "equipment"))[0]);
        assertEquals(1, call(SM, "countItems", 2));
        assertEquals(attack, call(hero, "getStat", 2));
        // With the armour fitting the weapon slot and the sword's removal effect 1 (quest 1 done,
        // quest 2 current), the armour replacing the sword runs the sword's effect.
        set(call("unnamed.DataTable", "getItemInfo", 3), "kind", (byte) 1);
        set(call("unnamed.DataTable", "getItemInfo", 2), "removeEffectId", (short) 1);
        // Direct calls equip the sword and take it from the inventory, so the menu starts from an
        // occupied slot.
        call(hero, "equip", 0, call(SM, "findItem", 2));
        call(SM, "removeItems", 2, 1);
        // Slot 0, then row 1 (row 0 is 卸下装备), then confirm: the armour replaces the sword and
        // SaveManager's marks become {2, 1}.
        keys(6, 3, 6);
        assertEquals((short) 3, get(((Object[]) get(hero, "equipment"))[0], "itemId"));
        assertArrayEquals(new byte[]{2, 1}, (byte[]) get(SM, "marks"));
    }

    @Test
    public void itemUsedOnHeroHealsAndIsConsumed() throws Exception {
        openMenu();
        Object hero = hero();
        // applyEffect(-1, 1, -50) takes 50 HP as a flat change so the heal has room.
        call(hero, "applyEffect", -1, 1, -50);
        int hp = hp(hero);
        // Root row 2, 物品, opens item list 7. Confirming the first item opens target list 11, and
        // confirming the first hero uses it: 30 HP back, item 1 down from 3 to 2, and list 7 on
        // top again.
        keys(3, 3, 6);
        assertEquals(7, top());
        paint();
        key(6);
        assertEquals(11, top());
        paint();
        key(6);
        assertEquals(7, top());
        assertEquals(hp + 30, hp(hero));
        assertEquals(2, call(SM, "countItems", 1));
    }

    @Test
    public void itemsRefusedWhereFlagsOrListSaySo() throws Exception {
        Emu.start();
        // Stage 2, where the herb does not work.
        GameFlowTest.enterStage2();
        ((Vector<?>) get(SM, "items")).clear();
        call(SM, "addItems", 2, 1);
        // Key 6 in the scene opens the menu; 3, 3, 6 reach item list 7.
        key(6);
        waitScreen(5);
        keys(3, 3, 6);
        // Nothing in the first category: confirming does nothing.
        key(6);
        assertEquals(7, top());
        assertNull(message());
        // Category 装备 (side key 4): equip-only items are refused.
        key(4);
        assertEquals(1, rows(7).size());
        key(6);
        assertEquals("请在装备菜单装备.", message());
        // Key 6 dismisses the refusal and leaves list 7 on top.
        key(6);
        assertEquals(7, top());
        // The herb, usable only in stage 1's scene, lists no target here.
        call(SM, "addItems", 6, 1);
        // Key 5 goes back to the first category, where the herb now is. Confirming opens no target
        // list and the herb's count stays 1.
        keys(5, 6);
        assertEquals(7, top());
        assertEquals(1, call(SM, "countItems", 6));
    }

    @Test
    public void skillCastPaysCostAndHealsOrLacksMp() throws Exception {
        openMenu();
        Object hero = hero();
        call(hero, "applyEffect", -1, 1, -50);
        int hp = hp(hero);
        int mp = (Integer) get(hero, "mp");
        // Root row 3, 技能, opens skill list 4.
        keys(3, 3, 3, 6);
        assertEquals(4, top());
        paint();
        // Right in the target list leaves the caster 勇者.
        keys(6, 5, 6);
        assertEquals(4, top());
        // The cast healed 20 HP and took 5 MP from the caster, while the second hero's MP stays at
        // 50.
        assertEquals(hp + 20, hp(hero));
        assertEquals(mp - 5, get(hero, "mp"));
        assertEquals(50, get(call(SM, "getActiveCard", 1), "mp"));
        set(hero, "mp", 4);
        // With 4 MP, under the 5 this skill cost, confirming shows MP不足 and heals nothing.
        key(6);
        assertEquals("MP不足", message());
        assertEquals(4, top());
        assertEquals(hp + 20, hp(hero));
    }

    @Test
    public void questsListActiveOnesAndShowCompletion() throws Exception {
        openMenu();
        // Root row 4, 任务, opens quest list 13 with one line and progress 0.
        keys(3, 3, 3, 3, 6);
        assertEquals(13, top());
        Object window = get(menu(), "menuWindow");
        Object bar = get(window, "questLog");
        assertEquals(1, ((String[]) get(bar, "lines")).length);
        assertEquals(0, get(window, "progress"));
        // 信物's effect marks quest 1 done and the last quest, 2, current.
        ((Vector<?>) get(SM, "items")).clear();
        call(SM, "addItems", 5, 1);
        // -7 leaves the quest list; up twice reaches 物品, and three confirms use 信物 on the first
        // hero. The second line backs out to the root and reopens 任务.
        keys(-7, 2, 2, 6, 6, 6);
        keys(-7, 3, 3, 6);
        assertEquals("击败敌人", ((String[]) get(bar, "lines"))[1]);
        assertEquals(50, get(window, "progress"));
        paint();
    }

    @Test
    public void saveThenLoadRestoresGameAndPlace() throws Exception {
        // Opens one row down from the start cell, where saving is allowed; the refusal test below
        // opens on the start cell instead.
        openMenu(3);
        Object hero = hero();
        call(hero, "equip", 0, call(SM, "findItem", 2));
        call(SM, "removeItems", 2, 1);
        call(hero, "applyEffect", -1, 1, -7);
        call(SM, "addCoins", 123);
        int hp = hp(hero);
        Object attack = call(hero, "getStat", 2);
        // Saving to slot 1 (down, confirm) shows the success text and pops back to list 5. The
        // slot's label is its formatted save time, and getSaveMarks gives {0, 2}.
        system(0);
        assertEquals(8, top());
        paint();
        keys(3, 6);
        assertEquals("存档成功！", message());
        assertEquals(5, top());
        String label = (String) call(SM, "getSaveLabel", 1);
        assertEquals(call("unnamed.RecordStore", "format", call(SM, "getSaveTime", 1)), label);
        assertArrayEquals(new int[]{0, 2}, (int[]) call(SM, "getSaveMarks", 1));
        // Dismisses the message and closes back to the scene. One step right plus changes to
        // coins, items and stage 1's lock then make the game differ from slot 1.
        keys(6, -7, -7);
        waitScreen(4);
        key(5);
        call(SM, "addCoins", 500);
        call(SM, "removeItems", 1, 3);
        call(SM, "unlock", 1);
        key(6);
        waitScreen(5);
        // Slot 0 saved here, so the last saved slot is not the one loaded below.
        system(0);
        // Saves to slot 0, dismisses, closes to the scene, reopens the menu and opens 读取进度 (list
        // 9), whose rows carry each slot's label.
        keys(6, 6, -7, -7);
        waitScreen(4);
        key(6);
        waitScreen(5);
        system(1);
        assertEquals(9, top());
        assertEquals(call(SM, "getSaveLabel", 0), get(rows(9).get(0), "label"));
        assertEquals(label, get(rows(9).get(1), "label"));
        // Loading slot 1 returns to the scene and restores play time, coins, inventory and
        // unlocks. It also gives a new hero object with the saved HP, attack and sword, and puts
        // the player at col 1, row 2 of scene 1.
        keys(3, 6);
        waitScreen(4);
        assertEquals(call(SM, "getSaveTime", 1), get(SM, "playMillis"));
        assertEquals(123, get(SM, "coins"));
        assertEquals(3, call(SM, "countItems", 1));
        assertEquals(0, call(SM, "countItems", 2));
        assertEquals(false, call(SM, "isUnlocked", 1));
        assertEquals(true, call(SM, "isUnlocked", 0));
        Object loaded = hero();
        assertNotSame(hero, loaded);
        assertEquals(hp, hp(loaded));
        assertEquals(attack, call(loaded, "getStat", 2));
        assertEquals((short) 2, get(((Object[]) get(loaded, "equipment"))[0], "itemId"));
        assertEquals((short) 1, get(get("unnamed.GameHost", "scene"), "id"));
        Object cell = get(get(get("unnamed.GameHost", "scene"), "player"), "cell");
        assertEquals((byte) 1, get(cell, "col"));
        assertEquals((byte) 2, get(cell, "row"));
    }

    @Test
    public void saveRefusedOnNoSaveCellAndEmptySlotWontLoad() throws Exception {
        openMenu();
        system(0);
        // On the start cell, slot 0 refuses to save. After the message, row 1 opens load list 9,
        // and empty slot 0 gives 无效存档！ with list 9 kept on top.
        key(6);
        assertEquals("此处不能存档！", message());
        keys(6, 3, 6);
        assertEquals(9, top());
        key(6);
        assertEquals("无效存档！", message());
        assertEquals(9, top());
    }

    @Test
    public void musicSetsVolumeOnlyWhereSupported() throws Exception {
        openMenu();
        set("unnamed.Settings", "musicEnabled", false);
        system(2);
        assertEquals("不支持音乐", message());
        key(6);
        assertEquals(5, top());
        set("unnamed.Settings", "musicEnabled", true);
        // Enabled again, the same row opens list 10. Row 1 sets volume 33 and returns to list 5.
        key(6);
        assertEquals(10, top());
        paint();
        keys(3, 6);
        assertEquals((byte) 33, get("unnamed.GameConfig", "volume"));
        assertEquals(5, top());
    }

    @Test
    public void helpShowsTextInPopup() throws Exception {
        openMenu();
        system(3);
        assertEquals(14, top());
        // The popup splits helpText into lines; joined, they give back the whole text.
        String[] lines = (String[]) get(get(get(menu(), "menuWindow"), "helpPopup"), "lines");
        assertEquals(get("unnamed.GameConfig", "helpText"), String.join("", lines));
        paint();
        key(6);
        assertEquals(5, top());
    }

    @Test
    public void exitAsksThenReturnsToTitle() throws Exception {
        openMenu();
        system(4);
        assertEquals(12, top());
        paint();
        // Confirming in exit list 12 leaves the scene for the title screen.
        key(6);
        waitScreen(0);
    }
}
