package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The game's data tables, read once from the suite's resources: items and skills, units, unlock
 * entries and effects; scenes are read anew on every request.
 */
public final class DataTable {
    private static Object[] items;
    private static Object[] units;
    private static Object[] cells;
    private static Object[] effects;

    /**
     * The item or skill record whose itemId is id; null when none.
     */
    public static ItemInfo getItemInfo(int id) {
        if (items == null) {
            items = read("items", 0);
        }
        for (int i = 0; i < items.length; i++) {
            if (((ItemInfo) items[i]).itemId == id) {
                return (ItemInfo) items[i];
            }
        }
        return null;
    }

    /**
     * Unit record id (its index in the unit table).
     */
    public static StageData getUnitData(int id) {
        if (units == null) {
            units = read("units", 1);
        }
        return (StageData) units[id];
    }

    /**
     * A new scene read from /scene/<id>.bin.
     */
    public static Scene getScene(int id) {
        try {
            DataInputStream in = open("/scene/" + id + ".bin");
            Scene scene = new Scene(id, in);
            in.close();
            return scene;
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Effect record id of /data/effects.bin: per effect a byte n and n (mark slot, value) pairs.
     */
    public static Effect effect(int id) {
        if (effects == null) {
            effects = read("effects", 2);
        }
        return (Effect) effects[id];
    }

    /**
     * Number of unlock entries.
     */
    public static int count() {
        return cells().length;
    }

    /**
     * Unlock entry index; null out of range.
     */
    public static Cell getCell(int index) {
        Object[] table = cells();
        if (index < 0 || index >= table.length) {
            return null;
        }
        return (Cell) table[index];
    }

    /**
     * What unlock entry index yields.
     */
    public static Pickup getPickup(int index) {
        return new Pickup();
    }

    private static Object[] cells() {
        if (cells == null) {
            cells = read("cells", 3);
        }
        return cells;
    }

    /**
     * Table /data/<name>.bin: a short count, then the records of kind 0 items, 1 units,
     * 2 effects or 3 unlock entries.
     */
    private static Object[] read(String name, int kind) {
        try {
            DataInputStream in = open("/data/" + name + ".bin");
            Object[] table = new Object[in.readShort()];
            for (int i = 0; i < table.length; i++) {
                if (kind == 0) {
                    table[i] = new ItemInfo(in);
                } else if (kind == 1) {
                    table[i] = new StageData(i, in);
                } else if (kind == 2) {
                    table[i] = new Effect(in);
                } else {
                    table[i] = new Cell(in.readBoolean());
                }
            }
            in.close();
            return table;
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    private static DataInputStream open(String path) throws IOException {
        InputStream in = StreamUtil.open(path);
        if (in == null) {
            throw new IOException(path);
        }
        return new DataInputStream(in);
    }
}
