package unnamed;

import java.util.Vector;

/**
 * A stack of lists registered by id; list 0 is the root. getState polls InputState once per
 * update: 0 nothing happened to the top list, 1 its selection moved, 2 a row was confirmed (the
 * list named by the row's kind is pushed first), 3 cancel (the top is popped above the root).
 * Side lists (added with page false) follow their move keys on every poll while not on top, as
 * long as the top is the root or a page opened from it; lists opened from a page leave them put.
 */
public final class MenuPanel {
    private ItemList[] lists;
    private boolean[] side;
    private int[] stack;
    private int top;
    private int command;

    public MenuPanel(int listCount, int maxDepth) {
        lists = new ItemList[listCount];
        side = new boolean[listCount];
        stack = new int[maxDepth];
    }

    public static ItemList createList(String[] labels, Object[] data, int[] kinds) {
        Vector v = new Vector(labels.length);
        for (int i = 0; i < labels.length; i++) {
            v.addElement(new ListEntry(labels[i], data != null ? data[i] : null, kinds != null ? kinds[i] : -1));
        }
        return new ItemList(v);
    }

    public static ItemList createBlankList(byte rows) {
        Vector v = new Vector(rows);
        for (int i = 0; i < rows; i++) {
            v.addElement(new ListEntry("", null, -1));
        }
        return new ItemList(v);
    }

    public void add(int id, ItemList list, boolean page) {
        lists[id] = list;
        side[id] = !page;
    }

    public int getState() {
        command = stack[top];
        ItemList current = lists[command];
        for (int i = 0; i < lists.length; i++) {
            if (lists[i] != null) {
                lists[i].resetFlags();
            }
        }
        for (int i = 0; i < lists.length; i++) {
            if (side[i] && top < 2 && lists[i] != null && lists[i] != current) {
                lists[i].pollMove();
            }
        }
        if (ItemList.pressed(current.okKeys)) {
            ListEntry e = current.selectedEntry();
            if (e == null) {
                return 0;
            }
            if (e.kind >= 0 && e.kind < lists.length && lists[e.kind] != null && top + 1 < stack.length) {
                stack[++top] = e.kind;
            }
            return 2;
        }
        if (ItemList.pressed(current.cancelKeys)) {
            close(1);
            return 3;
        }
        return current.pollMove() ? 1 : 0;
    }

    public int getCommand() {
        return command;
    }

    public int getParentId() {
        return top > 0 ? stack[top - 1] : -1;
    }

    public int depth() {
        return top;
    }

    public int menuType(int level) {
        return stack[level];
    }

    public ItemList getList(int id) {
        return lists[id];
    }

    public Vector entries(int id) {
        return lists[id].entries;
    }

    public int selectedIndex(int id) {
        return lists[id].selected;
    }

    public ListEntry selectedEntry(int id) {
        return lists[id].selectedEntry();
    }

    public void setIndex(int id, int i) {
        lists[id].select(i);
    }

    public void clear(int id) {
        lists[id].reset();
    }

    /**
     * Pops up to levels lists; the root stays.
     */
    public void close(int levels) {
        top = Math.max(0, top - levels);
    }

    public boolean isGroup(byte id) {
        return lists[id].group;
    }

    public void setGroup(int id, boolean group) {
        lists[id].group = group;
    }
}
