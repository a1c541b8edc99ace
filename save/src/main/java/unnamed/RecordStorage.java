package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Each record is record 1 of the RMS store of its name.
 */
public final class RecordStorage
{
    private RecordStorage() {
    }

    /** The record, or null when it is absent or cannot be read. */
    public static byte[] load(final String name) {
        try {
            final RecordStore store = RecordStore.openRecordStore(name, false);
            final byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        }
        catch (Exception ex) {
            return null;
        }
    }

    /** Creates or overwrites the record; false when that fails. */
    public static boolean save(final byte[] data, final String name, final boolean b) {
        try {
            final RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            }
            else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    public static int min(final int a, final int b) {
        return a < b ? a : b;
    }
}
