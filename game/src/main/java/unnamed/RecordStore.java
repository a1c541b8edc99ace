package unnamed;

import java.util.Random;

/**
 * The game's RMS helper: one record (record 1) per store name, plus the random source and the
 * play-time label of the save slots.
 */
public final class RecordStore {
    private static final Random rnd = new Random();

    /**
     * Uniform in 0..n-1.
     */
    public static int random(int n) {
        return rnd.nextInt(n);
    }

    /**
     * Record 1 of store name, or null when the store or the record is missing.
     */
    public static byte[] read(String name) {
        javax.microedition.rms.RecordStore rs = null;
        try {
            rs = javax.microedition.rms.RecordStore.openRecordStore(name, false);
            return rs.getRecord(1);
        } catch (Exception e) {
            return null;
        } finally {
            close(rs);
        }
    }

    /**
     * Creates the store and record 1 when missing, else overwrites record 1.
     */
    public static boolean write(String name, byte[] data) {
        javax.microedition.rms.RecordStore rs = null;
        try {
            rs = javax.microedition.rms.RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(rs);
        }
    }

    private static void close(javax.microedition.rms.RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Play time as H:MM, hours capped at 99: 3725000 ms gives "1:02".
     */
    public static String format(long millis) {
        long minutes = millis / 60000;
        long hours = minutes / 60;
        if (hours > 99) {
            hours = 99;
        }
        minutes %= 60;
        return hours + (minutes < 10 ? ":0" : ":") + minutes;
    }
}
