package unnamed;

/**
 * One row of an ItemList: its label, its payload and the id of the list that confirming it opens
 * (-1 for none).
 */
public final class ListEntry {
    public String label;
    public Object data;
    public int kind;

    public ListEntry(String label, Object data, int kind) {
        this.label = label;
        this.data = data;
        this.kind = kind;
    }
}
