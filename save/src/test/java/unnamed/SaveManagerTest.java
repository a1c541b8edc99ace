/*
 * Runs SaveManager end to end against an in-memory RMS. setUp gives each test a fresh, empty
 * record store manager, then fills a host Listener, its scene and the static save arrays with
 * known values. Tests save, clear that state, load, and check that the values come back and that
 * the host callbacks arrive in order. They also check that refusals and storage failures leave the
 * current slot and times unchanged. setUp does not reset SaveManager's own static times or current
 * slot, so those carry over between tests.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

public class SaveManagerTest
{
    /**
     * Each callback appends its name and arguments ending in ';', so one string check proves both
     * the arguments and the call order.
     */
    private final StringBuffer calls = new StringBuffer();
    private final Listener host = new Listener() {
        public void loadMap(int map, int x, int y, int dir) {
            calls.append("map " + map + "," + x + "," + y + "," + dir + ";");
        }

        public void setMode(int mode, int param) {
            calls.append("mode " + mode + "," + param + ";");
        }
    };
    private final GameState player = new GameState();

    @Before
    public void setUp() {
        // RMS needs only an emulator that hands out a record store manager: a fresh, empty one.
        final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator((MicroEmulator)Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { MicroEmulator.class }, (p, m, a) -> m.getName().equals("getRecordStoreManager") ? rms : null));
        host.scene = new Scene();
        host.scene.actors = new GameState[] { player };
        host.scene.saveAllowed = true;
        // These are the pairs (1,1) and (5,6). The player's tile (3,4) matches neither, so saves
        // are allowed unless a test moves the player.
        host.scene.noSavePositions = new int[] { 1, 1, 5, 6 };
        host.scene.mapId = 7;
        host.scene.mapState = 2;
        player.tileX = 3;
        player.tileY = 4;
        player.direction = 1;
        host.activeUnits.addElement(new Unit(11, true));
        host.reserveUnits.addElement(new Unit(12, false));
        host.money = 500;
        host.playerName = "Lan";
        host.chapter = 3;
        host.difficulty = 2;
        host.entries.addElement(new SavedEntry(5, "quest"));
        ((SavedEntry)host.entries.elementAt(0)).value = 9;
        SaveIO.variables = new int[] { 42, -1 };
        SaveIO.switches = new boolean[] { true, false };
        ItemSaver.items = new int[] { 101 };
        FuncSaver.values = new int[] { 8 };
        SaveManager.setCallback(host);
    }

    @Test
    public void slotRoundTrip() {
        // saveGame writes into its own buffer and the RMS, so the stream argument can be null.
        assertNull(SaveManager.saveGame(2, null));
        assertTrue(player.justSaved);
        host.activeUnits.removeAllElements();
        host.reserveUnits.removeAllElements();
        host.money = 0;
        host.playerName = null;
        host.chapter = host.difficulty = 0;
        // A null here shows that loadGame builds a new entries Vector instead of adding to the old
        // one.
        host.entries = null;
        host.newGame = true;
        // Zeroed so that the 2 checked after loading can only come from the record, through
        // savedMapState.
        host.scene.mapState = 0;
        SaveIO.variables = new int[0];
        SaveIO.switches = new boolean[0];
        ItemSaver.items = new int[0];
        FuncSaver.values = new int[0];
        assertNull(SaveManager.loadGame(2, null));
        final Unit active = (Unit)host.activeUnits.elementAt(0);
        assertEquals(11, active.typeId);
        assertTrue(active.flag);
        assertEquals(12, ((Unit)host.reserveUnits.elementAt(0)).typeId);
        assertFalse(host.newGame);
        assertEquals(500, host.money);
        assertEquals("Lan", host.playerName);
        assertEquals(3, host.chapter);
        assertEquals(2, host.difficulty);
        final SavedEntry entry = (SavedEntry)host.entries.elementAt(0);
        assertEquals("5 9 quest", entry.id + " " + entry.value + " " + entry.text);
        // loadMap gets map 7 and tile (3,4) facing 1, the values taken from the scene and actor 0,
        // and setMode(4,0) follows.
        assertEquals("map 7,3,4,1;mode 4,0;", calls.toString());
        assertEquals(2, host.scene.mapState);
        assertEquals(-1, SaveIO.variables[1]);
        assertTrue(SaveIO.switches[0]);
        assertEquals(101, ItemSaver.items[0]);
        assertEquals(8, FuncSaver.values[0]);
        assertEquals(2, SaveManager.getCurrentSlot());
    }

    @Test
    public void reducedSlotIsStored() {
        assertNull(SaveManager.saveGame(-1, null));
        host.activeUnits.removeAllElements();
        host.money = 0;
        SaveIO.switches = new boolean[0];
        // The reduced record holds no name, so "other" must survive the load.
        host.playerName = "other";
        assertNull(SaveManager.loadGame(-1, null));
        assertEquals(1, host.activeUnits.size());
        assertEquals(500, host.money);
        assertEquals(2, SaveIO.switches.length);
        assertEquals("other", host.playerName);
        assertEquals("", calls.toString());
        assertEquals(-1, SaveManager.getCurrentSlot());
    }

    @Test
    public void metaSurvives() {
        SaveIO.openedFlags = new boolean[] { false, true };
        SaveIO.openedValues = new int[] { 4 };
        SaveManager.saveMeta();
        SaveIO.openedFlags = new boolean[0];
        SaveIO.openedValues = new int[0];
        SaveManager.loadMeta();
        assertTrue(SaveIO.openedFlags[1]);
        assertEquals(2, SaveIO.openedFlags.length);
        assertEquals(4, SaveIO.openedValues[0]);
    }

    @Test
    public void playTimePerSlot() {
        // 3,725,000 ms is 3725 s: 1 hour, and 62 minutes wrapped to 2. The save comes a few
        // milliseconds later, so the label stays "1:2".
        SaveManager.startTimer(3725000L);
        assertNull(SaveManager.saveGame(3, null));
        SaveManager.startTimer(0L);
        SaveManager.loadTimes(3);
        assertEquals("1:2", SaveManager.getTimeLabel(3));
        // saveTimes overwrote index 0 with the slot number.
        assertEquals(3, SaveManager.getTime(0));
        assertEquals(3, SaveManager.getCurrentSlot());
        // loadTimes(3) resumed the timer from slot 3's time; under a minute still shows 0:1.
        assertNull(SaveManager.saveGame(1, null));
        // loadTimes(3) restarted the timer from slot 3's stored time, so slot 1's time cannot be
        // lower.
        assertTrue(SaveManager.getTime(1) >= 3725000L);
        SaveManager.startTimer(0L);
        assertNull(SaveManager.saveGame(2, null));
        assertEquals("0:1", SaveManager.getTimeLabel(2));
    }

    @Test
    public void refusalsStoreNothing() {
        host.scene.saveAllowed = false;
        assertEquals("Chưa thể lưu ở cảnh này", SaveManager.saveGame(2, null));
        host.scene.saveAllowed = true;
        player.tileX = 5;
        player.tileY = 6;
        // The position check comes before the slot branch, so the reduced slot is refused at (5,6)
        // as well.
        assertEquals("Chưa thể lưu ở vị trí này", SaveManager.saveGame(-1, null));
        // (5,1) matches no pair, since the pair (1,1) needs x equal to 1.
        player.tileY = 1;
        assertNull(SaveManager.saveGame(2, null));
        // The refused saves wrote nothing and the later save wrote "record2", so no "record-1"
        // store exists and load returns null.
        assertEquals("Save không hợp lệ", SaveManager.loadGame(-1, null));
    }

    @Test
    public void loadFailuresKeepTheSlot() throws Exception {
        assertNull(SaveManager.saveGame(1, null));
        // The four bytes give a count of one active unit, so reading that unit's type id hits the
        // end of the stream.
        assertTrue(RecordStorage.save(new byte[] { 0, 0, 0, 1 }, "record2", true));
        assertEquals("Tải save thất bại", SaveManager.loadGame(2, null));
        assertEquals(1, SaveManager.getCurrentSlot());
        // record2 without its record 1: the write fails and slot 1 stays the last saved.
        final RecordStore store = RecordStore.openRecordStore("record2", true);
        // A second record is added first, so the store is not empty once record 1 is deleted. save
        // then takes the setRecord(1) branch, which fails.
        store.addRecord(new byte[0], 0, 0);
        store.deleteRecord(1);
        store.closeRecordStore();
        assertEquals("Lỗi file", SaveManager.saveGame(2, null));
        // saveTimes runs only after the record write succeeds, so index 0 still holds slot 1.
        assertEquals(1, SaveManager.getTime(0));
    }
}
