package unnamed;

/**
 * Walks an actor in runs: a direction and a distance in cells (direction 4 waits in place). A
 * subclass picks each run.
 */
public abstract class Mover {
    /**
     * Frames per cell; the actor moves 16 / STEP px a frame.
     */
    private static final int STEP = 4;

    public Actor actor;
    /**
     * 0 -y, 1 +x, 2 +y, 3 -x, 4 idle.
     */
    public byte direction = 4;
    public boolean moving;
    public byte distance;
    public byte cellX;
    public byte cellY;
    /**
     * Bounds of the walk; null = none.
     */
    Scene scene;
    private int tick;

    public Mover(Actor a) {
        this.actor = a;
        this.cellX = a.cell.col;
        this.cellY = a.cell.row;
    }

    public Mover(Mover m) {
        this.actor = m.actor;
        this.direction = m.direction;
        this.moving = m.moving;
        this.distance = m.distance;
        this.cellX = m.cellX;
        this.cellY = m.cellY;
        this.scene = m.scene;
        this.tick = m.tick;
    }

    /**
     * One frame: picks a run when none is under way, else moves toward direction. A step out of
     * the scene ends the run. Returns whether a run is under way.
     */
    public boolean refresh() {
        if (!this.moving) {
            pickDirection();
            return this.moving;
        }
        int dx = this.direction == 1 ? 1 : this.direction == 3 ? -1 : 0;
        int dy = this.direction == 2 ? 1 : this.direction == 0 ? -1 : 0;
        if (this.distance > 0 && this.tick == 0 && this.scene != null) {
            int nx = this.cellX + dx;
            int ny = this.cellY + dy;
            if (nx < 0 || ny < 0 || nx >= this.scene.cols || ny >= this.scene.rows) {
                this.distance = 0;
            }
        }
        if (this.distance > 0) {
            this.actor.x += dx * (16 / STEP);
            this.actor.y += dy * (16 / STEP);
            if (++this.tick == STEP) {
                this.tick = 0;
                this.distance--;
                this.cellX += dx;
                this.cellY += dy;
                this.actor.cell.col = this.cellX;
                this.actor.cell.row = this.cellY;
            }
        }
        if (this.distance <= 0) {
            this.moving = false;
            this.actor.setState((byte) 0);
        }
        return this.moving;
    }

    public abstract void pickDirection();
}
