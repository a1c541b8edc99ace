package unnamed;

/**
 * An actor on the map: its tile, its facing, and whether the game was just saved with it.
 */
public class GameState
{
    public int tileX;
    public int tileY;
    public int direction;
    public boolean justSaved;
}
