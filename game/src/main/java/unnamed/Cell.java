package unnamed;

/**
 * A map cell (an actor's position) or an unlock entry of the cell table.
 */
public final class Cell {
    public byte col;
    public byte row;
    /**
     * An unlocked entry may toggle again (SaveManager.unlock).
     */
    public boolean sellable;

    public Cell(int col, int row) {
        this.col = (byte) col;
        this.row = (byte) row;
    }

    public Cell(boolean sellable) {
        this.sellable = sellable;
    }
}
