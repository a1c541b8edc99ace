package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An animation read from /motion/&lt;id&gt;.bin: byte mode, short sprite id of the parts, byte
 * sequence count, then per sequence byte frame count and per frame byte action, byte part count
 * and per part byte cell, byte layer, short dx, short dy.
 */
public final class Motion {
    public byte mode;
    public short iconId;
    public Sequence[] sequences;

    public Motion(DataInputStream in, int id, byte flags) {
        try {
            mode = in.readByte();
            iconId = in.readShort();
            sequences = new Sequence[in.readByte()];
            for (int s = 0; s < sequences.length; s++) {
                Sequence seq = sequences[s] = new Sequence(in.readByte());
                for (int f = 0; f < seq.actions.length; f++) {
                    seq.actions[f] = in.readByte();
                    short[] p = seq.parts[f] = new short[in.readByte() * 4];
                    for (int k = 0; k < p.length; k += 4) {
                        p[k] = in.readByte();
                        p[k + 1] = in.readByte();
                        p[k + 2] = in.readShort();
                        p[k + 3] = in.readShort();
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
