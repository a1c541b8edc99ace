package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A map scene read from /scene/<id>.bin: tiles, the player, the enemies, the goal and the saving
 * rules.
 */
public final class Scene {
    public short id;
    public Actor player;
    /**
     * true: saving is allowed on this scene.
     */
    public boolean saveAllowed;
    /**
     * Flat (col, row) pairs where saving is refused; null = none.
     */
    public short[] noSaveCells;
    public boolean paused;
    public byte cols;
    public byte rows;
    public short tileSprite;
    /**
     * Cell of tileSprite per map cell, row by row.
     */
    public byte[] tiles;
    public byte goalCol;
    public byte goalRow;
    /**
     * Per enemy an Object[] { Actor, ChaserMover, short[] unitIds }.
     */
    public Vector enemies;

    public Scene(int id, DataInputStream in) throws IOException {
        this.id = (short) id;
        this.cols = in.readByte();
        this.rows = in.readByte();
        this.tileSprite = in.readShort();
        this.tiles = new byte[this.cols * this.rows];
        in.readFully(this.tiles);
        byte col = in.readByte();
        byte row = in.readByte();
        byte dir = in.readByte();
        this.player = new Actor(col, row, dir, in.readShort());
        this.saveAllowed = in.readBoolean();
        this.noSaveCells = StreamUtil.readShorts(in, in.readByte());
        this.goalCol = in.readByte();
        this.goalRow = in.readByte();
        int count = in.readByte();
        this.enemies = new Vector(count);
        for (int i = 0; i < count; i++) {
            col = in.readByte();
            row = in.readByte();
            Actor enemy = new Actor(col, row, 2, in.readShort());
            ChaserMover mover = new ChaserMover(enemy);
            mover.sightRange = in.readByte();
            mover.scene = this;
            short[] unitIds = StreamUtil.readShortArray(in, in.readByte());
            this.enemies.addElement(new Object[] { enemy, mover, unitIds });
        }
    }

    public void setPaused(boolean p) {
        this.paused = p;
    }
}
