package unnamed;

/**
 * The current map: its id and state, whether saving is allowed on it, the tiles where it is not
 * ((x, y) pairs) and its actors, actor 0 being the player.
 */
public class Scene
{
    public int mapId;
    public int mapState;
    public boolean saveAllowed;
    public int[] noSavePositions = new int[0];
    public GameState[] actors = new GameState[0];

    public GameState getActor(final int i) {
        return i >= 0 && i < this.actors.length ? this.actors[i] : null;
    }
}
