package unnamed;

/**
 * A figure on the map scene: the player or an enemy. Cells are 16 px; cell follows x and y.
 */
public final class Actor {
    public int x;
    public int y;
    public Cell cell;
    /**
     * 0 up, 1 right, 2 down, 3 left.
     */
    public byte direction;
    /**
     * 0 idle, 1 moving.
     */
    public byte state;
    /**
     * Sequence = direction; its frames advance while moving.
     */
    public AnimPlayer figure;

    public Actor(int col, int row, int direction, int motion) {
        setCell(col, row);
        this.figure = new AnimPlayer(motion, (byte) 2, (byte) 1);
        setDirection((byte) direction);
    }

    /**
     * Stands the actor on cell (col, row).
     */
    public void setCell(int col, int row) {
        this.x = col * 16;
        this.y = row * 16;
        this.cell = new Cell(col, row);
    }

    public void setState(byte s) {
        this.state = s;
    }

    public void setDirection(byte d) {
        this.direction = d;
        if (this.figure.sequence != d) {
            this.figure.play(d);
        }
    }
}
