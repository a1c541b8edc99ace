package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A hero or enemy on the battle field: its figure, position, pose, one-shot actions and effect
 * marks. The figure is the motion the menu shows for the hero (Hero.motionId).
 */
public final class BattleUnit {
    /**
     * Pixels walked per update on each axis.
     */
    private static final int SPEED = 8;

    public Hero card;
    public boolean selected;
    public boolean canMove;
    /**
     * Depth row 1..3 from the formation.
     */
    public int layer;
    public int x;
    public int y;
    public boolean flipped;
    private int targetX;
    private int targetY;
    private byte pose;
    /**
     * One-shot action being played, 0 none.
     */
    private byte action;
    private boolean highlighted;
    private boolean damaged;
    private AnimPlayer figure;

    public BattleUnit(Hero card) {
        this.card = card;
        this.figure = new AnimPlayer(card.motionId, (byte) 2, (byte) 1);
        refresh();
    }

    /**
     * Formation home; the unit starts there.
     */
    public void setHome(int x, int y) {
        this.x = this.targetX = x;
        this.y = this.targetY = y;
    }

    public void moveTo(int x, int y) {
        this.targetX = x;
        this.targetY = y;
    }

    public boolean isBusy() {
        return this.x != this.targetX || this.y != this.targetY || this.action != 0;
    }

    public void update() {
        this.x += StreamUtil.clamp(this.targetX - this.x, -SPEED, SPEED);
        this.y += StreamUtil.clamp(this.targetY - this.y, -SPEED, SPEED);
        this.figure.update();
        if (this.action != 0 && this.figure.isFinished()) {
            this.action = 0;
            refresh();
        }
    }

    public void setPose(byte pose) {
        this.pose = pose;
    }

    /**
     * Shows the pose: pose 0 is the stance of the hero's state (sequences 6..8 as in the menu),
     * any other pose its own sequence. A playing action keeps the figure until it ends.
     */
    public void refresh() {
        if (this.action != 0) {
            return;
        }
        int seq = this.pose == 0 ? this.card.state + 6 : this.pose;
        if (this.figure.sequence != seq) {
            this.figure.play(seq);
        }
    }

    /**
     * Plays the action's sequence once, then returns to the pose.
     */
    public void playAction(byte action) {
        this.action = action;
        this.figure.play(action);
        this.figure.start();
    }

    public void setFlipped(boolean flip, boolean b) {
        this.flipped = flip;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setDamaged(boolean damaged) {
        this.damaged = damaged;
    }

    /**
     * Draws the figure when layer is the unit's own; a damaged unit blinks on odd frames.
     */
    public void paintLayer(Graphics g, byte layer, int frame) {
        if (layer != this.layer || (this.damaged && (frame & 1) != 0)) {
            return;
        }
        this.figure.setBounds(this.x, this.y, 0, 0);
        this.figure.paint(g);
    }

    /**
     * Marks around the unit's 16 px figure: yellow when highlighted, red when damaged.
     */
    public void paintEffects(Graphics g) {
        if (this.highlighted) {
            g.setColor(0xFFFF00);
            g.drawRect(this.x - 2, this.y - 2, 20, 20);
        }
        if (this.damaged) {
            g.setColor(0xFF0000);
            g.drawRect(this.x - 3, this.y - 3, 22, 22);
        }
    }

    /**
     * The figure inside the box, clipped to it.
     */
    public void paintPortrait(Graphics g, int x, int y, int w, int h) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        this.figure.setBounds(x, y, w, h);
        this.figure.paint(g);
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * A white arrow over the unit.
     */
    public void paintCursor(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillTriangle(this.x + 3, this.y - 10, this.x + 13, this.y - 10, this.x + 8, this.y - 3);
    }

    public int anchorX() {
        return this.x;
    }

    public int anchorY() {
        return this.y;
    }

    public void dispose() {
        this.figure.dispose(false);
    }
}
