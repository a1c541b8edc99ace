package unnamed;

import java.util.Vector;

/**
 * The host side of saving, handed in by the caller through SaveManager.setCallback: the game
 * state that saveGame writes and loadGame reads back, and the host's map and mode switches.
 */
public abstract class Listener
{
    public Vector activeUnits = new Vector();
    public Vector reserveUnits = new Vector();
    public boolean newGame;
    public int money;
    public String playerName;
    public int chapter;
    public byte difficulty;
    public Vector entries = new Vector();
    public int savedMapId;
    public int savedX;
    public int savedY;
    public int savedDirection;
    public int savedMapState;
    public Scene scene;

    /** Re-enters map {@code map} with the player at tile (x, y) facing {@code dir}. */
    public abstract void loadMap(int map, int x, int y, int dir);

    /** Switches the host to mode {@code mode}; loadGame asks for 4, the map mode. */
    public abstract void setMode(int mode, int param);
}
