package unnamed;

import java.util.Vector;

/**
 * A list of ListEntry rows with a selection and a scroll window of pageSize rows. The key codes of
 * each role (back, forward, ok, cancel) are set by setKeys; MenuPanel reads them when it polls.
 */
public final class ItemList {
    public Vector entries;
    public int selected;
    public int windowStart;
    public int windowEnd;
    public boolean group;
    // 0 shows every row on one page.
    private int pageSize;
    byte[] backKeys = {2};
    byte[] forwardKeys = {3};
    byte[] okKeys = {6};
    byte[] cancelKeys = {7};
    private boolean movedUp;
    private boolean movedDown;

    public ItemList(Vector entries) {
        this.entries = entries;
        fit();
    }

    public int size() {
        return entries.size();
    }

    public ListEntry entryAt(int i) {
        return (ListEntry) entries.elementAt(i);
    }

    /**
     * Null when the list is empty or the selection lies past its end.
     */
    public ListEntry selectedEntry() {
        if (selected < 0 || selected >= entries.size()) {
            return null;
        }
        return entryAt(selected);
    }

    public void setPageSize(int rows) {
        pageSize = rows;
        fit();
    }

    public void setKeys(byte[] back, byte[] fwd, byte[] ok, byte[] cancel) {
        backKeys = back;
        forwardKeys = fwd;
        okKeys = ok;
        cancelKeys = cancel;
    }

    public boolean canScrollUp() {
        return movedUp;
    }

    public boolean canScrollDown() {
        return movedDown;
    }

    void resetFlags() {
        movedUp = false;
        movedDown = false;
    }

    /**
     * Polls the move keys: a back key selects the row above, a forward key the row below, staying
     * inside the list. True when the selection moved.
     */
    boolean pollMove() {
        if (pressed(backKeys) && selected > 0) {
            select(selected - 1);
            movedUp = true;
        } else if (pressed(forwardKeys) && selected < entries.size() - 1) {
            select(selected + 1);
            movedDown = true;
        }
        return movedUp || movedDown;
    }

    void select(int i) {
        selected = i;
        fit();
    }

    void reset() {
        selected = 0;
        windowStart = 0;
        fit();
    }

    // Keeps the selection inside [windowStart, windowStart + page).
    private void fit() {
        int page = pageSize > 0 ? pageSize : entries.size();
        if (selected < windowStart) {
            windowStart = selected;
        } else if (page > 0 && selected >= windowStart + page) {
            windowStart = selected - page + 1;
        }
        windowEnd = windowStart + page;
    }

    static boolean pressed(byte[] keys) {
        for (int i = 0; i < keys.length; i++) {
            if (InputState.isKeyPressed(keys[i])) {
                return true;
            }
        }
        return false;
    }
}
