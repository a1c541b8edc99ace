package unnamed;

/**
 * One action of a Motion: per frame an action code and the parts drawn, each part four shorts
 * (cell, layer, dx, dy).
 */
public final class Sequence {
    byte[] actions;
    short[][] parts;

    Sequence(int frames) {
        actions = new byte[frames];
        parts = new short[frames][];
    }

    /**
     * The action code of the frame: 0 none, 30 to 45 BattleScreen's screen effects and reactions.
     */
    public int actionAt(int frame) {
        return actions[frame];
    }
}
