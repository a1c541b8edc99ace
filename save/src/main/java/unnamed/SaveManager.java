/*
 * Stores and restores game progress through RecordStorage records. A slot's "record" plus slot
 * number holds two unit lists, then either switches and money (slot -1) or a full game state, and
 * a "funcr" record holds FuncSaver data. A shared "time" record keeps per-slot play time, and
 * "opend" keeps SaveIO's opened flags and values. All state is static and game data is reached
 * through callback, so setCallback must run before loadGame or saveGame. Each reader must consume
 * fields in exactly the order its writer produced them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class SaveManager
{
    /**
     * Source and target of all saved game data; it is null until setCallback runs.
     */
    private static Listener callback;
    // Index 0 holds the last saved slot, the other entries hold the play time of each slot.
    private static long[] times;
    /**
     * Updated only after a load or save fully succeeds, so a failed attempt keeps the previous
     * slot.
     */
    private static int currentSlot;
    /**
     * Wall-clock milliseconds at the last startTimer call; elapsed play time is measured from
     * here.
     */
    private static long startTime;
    /**
     * Play time already accumulated before startTime, added back when a slot's time is saved.
     */
    private static long timeOffset;
    /**
     * Display strings that parallel times, filled by loadTimes and saveTimes; entries stay null
     * until then.
     */
    private static String[] timeLabels;
    
    static {
        SaveManager.callback = null;
        SaveManager.times = new long[4];
        SaveManager.currentSlot = 1;
        SaveManager.timeLabels = new String[4];
    }
    
    private SaveManager() {
    }
    
    public static void setCallback(final Listener callback) {
        SaveManager.callback = callback;
    }
    
    public static long getTime(final int i) {
        return SaveManager.times[i];
    }
    
    public static String getTimeLabel(final int i) {
        return SaveManager.timeLabels[i];
    }
    
    public static int getCurrentSlot() {
        return SaveManager.currentSlot;
    }

    /**
     * Sets the base for play time: if the offset is 60000 and the save happens 30000 ms later,
     * saveTimes stores 90000 for that slot.
     */
    public static void startTimer(final long timeOffset) {
        SaveManager.timeOffset = timeOffset;
        SaveManager.startTime = System.currentTimeMillis();
    }
    
    /**
     * Reads four longs into times and relabels each; if the time record is missing, nothing
     * changes and the timer is not restarted.
     */
    public static void loadTimes(final int slot) {
        final byte[] data;
        if ((data = RecordStorage.load("time")) != null) {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            try {
                for (int i = 0; i < SaveManager.times.length; ++i) {
                    SaveManager.times[i] = dataInputStream.readLong();
                    SaveManager.timeLabels[i] = formatTime(SaveManager.times[i]);
                }
            }
            catch (Exception ex) {
                // A short or corrupt record leaves the entries read so far in place and restarts
                // the clock from zero.
                startTimer(0L);
            }
            // Slot 0 is the last-slot index and -1 is the special slot, so only slots from 1 up
            // resume their own stored play time.
            if (slot > 0) {
                startTimer(SaveManager.times[slot]);
            }
        }
    }
    
    /**
     * Called by saveGame only after the slot record has been written, so play time is not recorded
     * for a failed save.
     */
    private static void saveTimes(final int slot) {
        SaveManager.times[slot] = System.currentTimeMillis() - SaveManager.startTime + SaveManager.timeOffset;
        SaveManager.times[0] = slot;
        SaveManager.timeLabels[slot] = formatTime(SaveManager.times[slot]);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            for (int i = 0; i < SaveManager.times.length; ++i) {
                // Every entry, including the slot index in entry 0, is stored as its absolute
                // value.
                SaveManager.times[i] = Math.abs(SaveManager.times[i]);
                dataOutputStream.writeLong(SaveManager.times[i]);
            }
        }
        catch (Exception ex) {}
        // The result of the storage call is ignored, so a failed time save does not turn a
        // successful game save into an error.
        RecordStorage.save(byteArrayOutputStream.toByteArray(), "time", true);
    }
    
    /**
     * Returns null on success or a message on failure; the stream argument is not read, since data
     * comes from storage.
     */
    public static String loadGame(final int slot, final DataInputStream stream) {
        try {
            byte[] data;
            if ((data = RecordStorage.load("record" + slot)) == null || data.length < 1) {
                return "Save không hợp lệ";
            }
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            // The same two lists, in the same order, that saveGame writes.
            final Vector[] lists = { callback.activeUnits, callback.reserveUnits };
            for (int i = 0; i < lists.length; ++i) {
                final int count = dataInputStream.readInt();
                // Each list is cleared before its units are read, so a failure partway through
                // leaves the lists partly replaced.
                lists[i].removeAllElements();
                for (int j = 0; j < count; ++j) {
                    // Each unit is stored as its type id followed by its own serialized body.
                    final Unit unit = new Unit(dataInputStream.readInt(), false);
                    unit.read(dataInputStream);
                    lists[i].addElement(unit);
                }
            }
            // Slot -1 holds only units, switches and money, matching the short branch of saveGame.
            if (slot != -1) {
                callback.newGame = false;
                SaveIO.readVariables(dataInputStream, false);
                SaveIO.readSwitches(dataInputStream, false);
                ItemSaver.read(dataInputStream);
                callback.money = dataInputStream.readInt();
                callback.playerName = dataInputStream.readUTF();
                callback.chapter = dataInputStream.readInt();
                callback.difficulty = dataInputStream.readByte();
                callback.entries = new Vector();
                final int count = dataInputStream.readInt();
                for (int k = 0; k < count; ++k) {
                    final SavedEntry savedEntry = new SavedEntry(0, null);
                    savedEntry.id = dataInputStream.readInt();
                    savedEntry.value = dataInputStream.readInt();
                    savedEntry.text = dataInputStream.readUTF();
                    callback.entries.addElement(savedEntry);
                }
                callback.savedMapId = dataInputStream.readInt();
                callback.savedX = dataInputStream.readInt();
                callback.savedY = dataInputStream.readInt();
                callback.savedDirection = dataInputStream.readInt();
                callback.savedMapState = dataInputStream.readInt();
                callback.loadMap(callback.savedMapId, callback.savedX, callback.savedY, callback.savedDirection);
                // The saved map state is assigned after loadMap and setMode have run, so it
                // replaces any value those calls left in the scene.
                callback.setMode(4, 0);
                callback.scene.mapState = callback.savedMapState;
                // Restarts the play timer from this slot's stored time.
                loadTimes(slot);
                dataInputStream.close();
                // The function record is optional; without it FuncSaver keeps its current state.
                if ((data = RecordStorage.load("funcr" + slot)) != null) {
                    final DataInputStream funcInputStream;
                    FuncSaver.read(funcInputStream = new DataInputStream(new ByteArrayInputStream(data)));
                    funcInputStream.close();
                }
            }
            else {
                SaveIO.readSwitches(dataInputStream, false);
                callback.money = dataInputStream.readInt();
            }
        }
        catch (Exception ex) {
            return "Tải save thất bại";
        }
        SaveManager.currentSlot = slot;
        return null;
    }
    
    public static String saveGame(final int slot, final DataOutputStream stream) {
        // Player 0 supplies the position checked below and the coordinates written into the
        // record.
        GameState player = callback.scene.getActor(0);
        if (!callback.scene.saveAllowed) {
            return "Chưa thể lưu ở cảnh này";
        }
        // Positions where saving is not allowed, stored as pairs.
        for (int i = 0; i < callback.scene.noSavePositions.length / 2; ++i) {
            // Pairs are x at an even index and y at the next: with {3, 5, 7, 2}, tiles (3,5) and
            // (7,2) are refused, and an odd trailing value is ignored.
            if (player.tileX == callback.scene.noSavePositions[i << 1] && player.tileY == callback.scene.noSavePositions[(i << 1) + 1]) {
                return "Chưa thể lưu ở vị trí này";
            }
        }
        // The sizes 10240 and 400 are only initial buffer capacities; the buffers grow as needed.
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(10240);
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            final Vector[] lists = { callback.activeUnits, callback.reserveUnits };
            for (int i = 0; i < lists.length; ++i) {
                dataOutputStream.writeInt(lists[i].size());
                for (int j = 0; j < lists[i].size(); ++j) {
                    final Unit unit = (Unit)lists[i].elementAt(j);
                    dataOutputStream.writeInt(unit.typeId);
                    unit.write(dataOutputStream);
                }
            }
            // The short form writes no play time and no function record and does not mark the
            // player as just saved.
            if (slot == -1) {
                SaveIO.writeSwitches(dataOutputStream);
                dataOutputStream.writeInt(callback.money);
                if (!RecordStorage.save(byteArrayOutputStream.toByteArray(), "record" + slot, true)) {
                    return "Lỗi file";
                }
            }
            else {
                // Field order here must match the reads in loadGame one for one.
                SaveIO.writeVariables(dataOutputStream, false);
                SaveIO.writeSwitches(dataOutputStream);
                ItemSaver.write(dataOutputStream);
                dataOutputStream.writeInt(callback.money);
                dataOutputStream.writeUTF(callback.playerName);
                dataOutputStream.writeInt(callback.chapter);
                dataOutputStream.writeByte(callback.difficulty);
                dataOutputStream.writeInt(callback.entries.size());
                for (int k = 0; k < callback.entries.size(); ++k) {
                    final SavedEntry savedEntry = (SavedEntry)callback.entries.elementAt(k);
                    dataOutputStream.writeInt(savedEntry.id);
                    dataOutputStream.writeInt(savedEntry.value);
                    dataOutputStream.writeUTF(savedEntry.text);
                }
                dataOutputStream.writeInt(callback.scene.mapId);
                dataOutputStream.writeInt(player.tileX);
                dataOutputStream.writeInt(player.tileY);
                dataOutputStream.writeInt(player.direction);
                dataOutputStream.writeInt(callback.scene.mapState);
                if (!RecordStorage.save(byteArrayOutputStream.toByteArray(), "record" + slot, true)) {
                    return "Lỗi file";
                }
                saveTimes(slot);
                // The actor is fetched again and checked for null before being flagged.
                if ((player = callback.scene.getActor(0)) != null) {
                    player.justSaved = true;
                }
                dataOutputStream.close();
                final ByteArrayOutputStream funcBuffer = new ByteArrayOutputStream(400);
                final DataOutputStream funcOutputStream;
                FuncSaver.write(funcOutputStream = new DataOutputStream(funcBuffer));
                final boolean funcSaved = RecordStorage.save(funcBuffer.toByteArray(), "funcr" + slot, true);
                funcOutputStream.close();
                // If this second record fails, the main record and play time are already stored,
                // but currentSlot keeps its old value.
                if (!funcSaved) {
                    return "Lỗi file";
                }
            }
        }
        catch (Exception ex) {
            return "Lưu thất bại";
        }
        SaveManager.currentSlot = slot;
        return null;
    }
    
    /**
     * Writes flags then values into one record; any error and the storage result are silently
     * dropped.
     */
    public static void saveMeta() {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(10240);
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            SaveIO.writeOpenedFlags(dataOutputStream);
            SaveIO.writeOpenedValues(dataOutputStream);
            RecordStorage.save(byteArrayOutputStream.toByteArray(), "opend", true);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Reads in the same order saveMeta writes; a missing or empty record leaves SaveIO's opened
     * state as it was.
     */
    public static void loadMeta() {
        try {
            final byte[] data;
            if ((data = RecordStorage.load("opend")) == null || data.length < 1) {
                return;
            }
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            SaveIO.readOpenedFlags(dataInputStream);
            SaveIO.readOpenedValues(dataInputStream);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Works in whole seconds: 3725000 ms gives 3725 s, minutes 3725 / 60 % 60 = 2 and hours 1,
     * joined as the RecordStorage.min result for hours, a colon and an unpadded 2.
     */
    private static String formatTime(final long millis) {
        final int seconds = (int)(millis / 1000L);
        int minutes = seconds / 60 % 60;
        final int hours = seconds / 3600;
        // Under one minute in total would show zero minutes, so 45000 ms is labeled as one minute
        // instead.
        if (minutes == 0 && hours == 0) {
            minutes = 1;
        }
        return RecordStorage.min(hours, 99) + ":" + minutes;
    }
}
