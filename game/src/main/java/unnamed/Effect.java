package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An item's effect script: quest-mark settings run by GameHost.applyEffect.
 */
public final class Effect
{
    /** Flat (mark slot, value) pairs. */
    public byte[] settings;

    public Effect()
    {
        this.settings = new byte[0];
    }

    /**
     * Reads one effect record: byte n, then n pairs of bytes (mark slot, value).
     */
    public Effect(DataInputStream in) throws IOException
    {
        this.settings = new byte[in.readByte() * 2];
        in.readFully(this.settings);
    }
}
