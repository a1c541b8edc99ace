package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A party member. SaveManager writes the type id before write() and reads it back before read().
 */
public class Unit
{
    public int typeId;
    public boolean flag;

    public Unit(final int typeId, final boolean flag) {
        this.typeId = typeId;
        this.flag = flag;
    }

    public void read(final DataInputStream in) throws IOException {
        this.flag = in.readBoolean();
    }

    public void write(final DataOutputStream out) throws IOException {
        out.writeBoolean(this.flag);
    }
}
