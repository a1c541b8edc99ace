package unnamed;

/**
 * One saved entry: an id, a value and a text.
 */
public class SavedEntry
{
    public int id;
    public int value;
    public String text;

    public SavedEntry(final int id, final String text) {
        this.id = id;
        this.text = text;
    }
}
