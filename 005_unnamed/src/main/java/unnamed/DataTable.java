package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The game's data tables, read once from the suite's resources: items and skills, units, unlock
 * entries and effects; scenes are read anew on every request.
 */
public final class DataTable {
    private static ItemInfo[] items;
    private static StageData[] units;
    private static Cell[] cells;
    private static Effect[] effects;

    /**
     * The item or skill record whose itemId is id; null when none.
     */
    public static ItemInfo getItemInfo(int id) {
        if (items == null) {
            try {
                DataInputStream in = open("/data/items.bin");
                ItemInfo[] table = new ItemInfo[in.readShort()];
                for (int i = 0; i < table.length; i++) {
                    table[i] = new ItemInfo(in);
                }
                in.close();
                items = table;
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i].itemId == id) {
                return items[i];
            }
        }
        return null;
    }

    /**
     * Unit record id (its index in the unit table).
     */
    public static StageData getUnitData(int id) {
        if (units == null) {
            try {
                DataInputStream in = open("/data/units.bin");
                StageData[] table = new StageData[in.readShort()];
                for (int i = 0; i < table.length; i++) {
                    table[i] = new StageData(i, in);
                }
                in.close();
                units = table;
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
        }
        return units[id];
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
            try {
                DataInputStream in = open("/data/effects.bin");
                Effect[] table = new Effect[in.readShort()];
                for (int i = 0; i < table.length; i++) {
                    table[i] = new Effect(in);
                }
                in.close();
                effects = table;
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
        }
        return effects[id];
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
        Cell[] table = cells();
        if (index < 0 || index >= table.length) {
            return null;
        }
        return table[index];
    }

    /**
     * What unlock entry index yields.
     */
    public static Pickup getPickup(int index) {
        return new Pickup();
    }

    private static Cell[] cells() {
        if (cells == null) {
            try {
                DataInputStream in = open("/data/cells.bin");
                Cell[] table = new Cell[in.readShort()];
                for (int i = 0; i < table.length; i++) {
                    table[i] = new Cell(in.readBoolean());
                }
                in.close();
                cells = table;
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
        }
        return cells;
    }

    private static DataInputStream open(String path) throws IOException {
        InputStream in = StreamUtil.open(path);
        if (in == null) {
            throw new IOException(path);
        }
        return new DataInputStream(in);
    }
}
