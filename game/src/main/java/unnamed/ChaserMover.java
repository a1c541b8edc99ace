/*
 * Moves an actor in short random runs kept within sightRange cells of a home tile, the actor's x
 * and y divided by 16 as recorded by refresh or the Mover-copying constructor; pickDirection
 * alternates between a pause (direction 4) and a random direction 0 to 3.
 */
package unnamed;

public final class ChaserMover extends Mover {
    public byte sightRange = 0;
    private byte tileX;
    private byte tileY;
    
    public ChaserMover(Actor obj) {
        super(obj);
    }
    
    public final boolean refresh() {
        tileX = (byte)(actor.x / 16);
        tileY = (byte)(actor.y / 16);
        return super.refresh();
    }    
    
    public ChaserMover(Mover m) {
        super(m);
        tileX = (byte)(actor.x / 16);
        tileY = (byte)(actor.y / 16);
    }
    
    public final void pickDirection() {
        direction = direction == 4 ? (byte)RecordStore.random(4) : 4;
        moving = true;
        distance = (byte)(1 + RecordStore.random(4));
        if (direction == 4) {
            distance <<= 1;
            actor.setState((byte)0);
        } else {
            actor.setDirection(direction);
            int dd;
            if (direction == 1 || direction == 3) {
                dd = direction == 1 ? 1 : -1;
                dd = sightRange - Math.abs(cellX + dd * distance - tileX);
            } else {
                dd = direction == 0 ? -1 : 1;
                dd = sightRange - Math.abs(cellY + dd * distance - tileY);
            }
            // Cuts the run by the overshoot: sightRange 3, tileX 5, cellX 7, direction 1 and
            // distance 4 give 3 - 6 = -3, leaving 1; a run cut to 0 or less never sets state 1.
            if (dd < 0) {
                distance += dd;
            }
            if (distance > 0) {
                actor.setState((byte)1);
            }
        }
    }
}
