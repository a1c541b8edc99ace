/*
 * Tests MenuPanel alone by feeding one key per frame through InputState and reading getState, then
 * getCommand for the list id involved. In these cases getState gives 0 for nothing, 1 for a move,
 * 2 for a confirm and 3 for a cancel. The panel keeps a stack of lists keyed by id: confirming a
 * row pushes the list its kind names, cancelling pops, and close pops levels. The heroes list is
 * added with false and its own key set, so keys 4 and 5 move it while the root's selection stays.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * MenuPanel polled the way GameMenu.update polls it: getState once a frame, then getCommand.
 * Lists as GameMenu builds them: root 0 with child kinds, side list 1 (heroes) on keys 4/5.
 */
public class MenuPanelTest {
    private MenuPanel panel;
    private ItemList heroes;

    @Before
    public void build() {
        panel = new MenuPanel(15, 6);
        // Root rows 0 to 3 push lists 1, 2, 7 and 5; with a page size of 2, only two rows show at
        // once.
        ItemList root = MenuPanel.createList(new String[]{"人物", "装备", "物品", "系统"}, null, new int[]{1, 2, 7, 5});
        root.setPageSize(2);
        panel.add(0, root, true);
        panel.add(5, MenuPanel.createList(new String[]{"保存", "退出"}, null, new int[]{8, 12}), true);
        panel.add(7, new ItemList(new Vector()), true);
        panel.add(12, MenuPanel.createBlankList((byte) 1), true);
        heroes = MenuPanel.createList(new String[]{"A", "B"}, null, null);
        // In the tests, key 4 moves this list back and key 5 moves it forward.
        heroes.setKeys(new byte[]{4}, new byte[]{5}, new byte[]{6}, new byte[]{7});
        panel.add(1, heroes, false);
    }

    private int poll(int key) {
        // Clearing before the press drops any earlier key, and clearing after lets the next frame
        // start empty; a negative key gives a frame with no key.
        InputState.clear();
        if (key >= 0) {
            InputState.press(key);
        }
        int state = panel.getState();
        InputState.clear();
        return state;
    }

    @Test
    public void moveStaysInListAndScrollsWindow() {
        // Key 3 moves down, giving state 1 with the root's id 0 as the command.
        assertEquals(1, poll(3));
        assertEquals(0, panel.getCommand());
        assertTrue(panel.getList(0).canScrollDown());
        assertEquals(1, poll(3));
        assertEquals(2, panel.selectedIndex(0));
        // At row 2 the two-row window spans rows 1 and 2, with windowEnd exclusive.
        assertEquals(1, panel.getList(0).windowStart);
        assertEquals(3, panel.getList(0).windowEnd);
        poll(3);
        // At the last row, 3, a further down is no event.
        assertEquals(0, poll(3));
        assertEquals(3, panel.selectedIndex(0));
        assertFalse(panel.getList(0).canScrollDown());
        assertEquals(1, poll(2));
        assertTrue(panel.getList(0).canScrollUp());
        assertEquals(0, poll(-1));
        assertFalse(panel.getList(0).canScrollUp());
    }

    @Test
    public void confirmPushesChildButReportsParent() {
        panel.setIndex(0, 3);
        // Confirming row 3 (kind 5) reports 2 with the parent's id 0 as the command and pushes
        // list 5. On the next empty frame, the command reads 5.
        assertEquals(2, poll(6));
        assertEquals(0, panel.getCommand());
        assertEquals(1, panel.depth());
        assertEquals(5, panel.menuType(1));
        assertEquals(0, poll(-1));
        assertEquals(5, panel.getCommand());
        panel.setIndex(5, 1);
        assertEquals(2, poll(6));
        assertEquals(12, panel.menuType(panel.depth()));
        assertEquals(5, panel.getParentId());
        assertEquals(0, panel.selectedIndex(12));
        // a row of kind -1 confirms without pushing
        assertEquals(2, poll(6));
        assertEquals(12, panel.getCommand());
        assertEquals(2, panel.depth());
        // close(1) pops list 12, and list 5 keeps its selected row 1.
        panel.close(1);
        assertEquals(5, panel.menuType(panel.depth()));
        assertEquals(1, panel.selectedIndex(5));
    }

    @Test
    public void confirmOnEmptyListIsNoEvent() {
        panel.setIndex(0, 2);
        // Row 2 pushes empty list 7, where confirming is no event: no entry and no push.
        poll(6);
        assertEquals(7, panel.menuType(1));
        assertEquals(0, poll(6));
        assertNull(panel.selectedEntry(7));
        assertEquals(1, panel.depth());
    }

    @Test
    public void cancelPopsAboveRootOnly() {
        panel.setIndex(0, 3);
        poll(6);
        // Cancel pops to the root, reporting 3 with the popped list's id 5. At the root it still
        // reports 3, with command 0 and depth 0, and close(3) leaves the root in place.
        assertEquals(3, poll(7));
        assertEquals(5, panel.getCommand());
        assertEquals(0, panel.depth());
        assertEquals(3, poll(7));
        assertEquals(0, panel.getCommand());
        assertEquals(0, panel.depth());
        panel.close(3);
        assertEquals(0, panel.menuType(panel.depth()));
    }

    @Test
    public void sideListFollowsItsKeysWhileRootStays() {
        // Key 5 moves the side list to B with no state reported, and the root stays at row 0.
        assertEquals(0, poll(5));
        assertEquals(1, heroes.selected);
        assertTrue(heroes.canScrollDown());
        assertEquals(0, panel.selectedIndex(0));
        assertEquals(0, poll(-1));
        assertFalse(heroes.canScrollDown());
        // Confirming root row 0 (kind 1) pushes the heroes list, which then reports its own key-4
        // move as state 1 with command 1; cancel pops it.
        assertEquals(2, poll(6));
        assertEquals(1, panel.menuType(1));
        assertEquals(1, poll(4));
        assertEquals(1, panel.getCommand());
        assertEquals(0, heroes.selected);
        assertEquals(3, poll(7));
        assertEquals(0, panel.depth());
    }
}
