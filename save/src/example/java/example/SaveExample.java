/*
 * Demonstrates the save module by building a one-actor scene and the host's data, registering the
 * Listener with SaveManager, then running four sections. The sections save, clear and reload slot
 * 1, refuse or fail saves and loads of slot 2, do the same round trip for slot -1 and for the
 * opened flags and values, and list play times. Each outcome goes through show, which prints it
 * and appends it to the Form. result turns a null message into "ok".
 */
package example;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.FuncSaver;
import unnamed.GameState;
import unnamed.ItemSaver;
import unnamed.Listener;
import unnamed.RecordStorage;
import unnamed.SaveIO;
import unnamed.SaveManager;
import unnamed.SavedEntry;
import unnamed.Scene;
import unnamed.Unit;

/**
 * Example MIDlet of the save module (not part of it): hands SaveManager a Listener and runs
 * its four jobs, showing each result on a Form and on standard output.
 */
public class SaveExample extends MIDlet implements CommandListener
{
    private final Form form = new Form("Save");
    private final Command exit = new Command("Exit", Command.EXIT, 1);

    /**
     * The callbacks only report their arguments, so the output shows which host calls a load
     * triggers. The host's other fields (scene, unit vectors, money, name, chapter, entries) are
     * the state that run sets before saving and reads after loading.
     */
    private final Listener host = new Listener() {
        public void loadMap(final int map, final int x, final int y, final int dir) {
            show("  host.loadMap(" + map + ", " + x + ", " + y + ", " + dir + ")");
        }

        public void setMode(final int mode, final int param) {
            show("  host.setMode(" + mode + ", " + param + ")");
        }
    };

    protected void startApp() {
        Display.getDisplay(this).setCurrent(this.form);
        // startApp can be called again after a pause, and the empty-form check keeps the command
        // from being added twice and the jobs from running again.
        if (this.form.size() == 0) {
            this.form.addCommand(this.exit);
            this.form.setCommandListener(this);
            run();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(final boolean unconditional) {
    }

    public void commandAction(final Command c, final Displayable d) {
        notifyDestroyed();
    }

    private void run() {
        final Scene scene = new Scene();
        final GameState player = new GameState();
        scene.actors = new GameState[] { player };
        scene.mapId = 7;
        scene.mapState = 2;
        scene.saveAllowed = true;
        scene.noSavePositions = new int[] { 1, 1 };
        player.tileX = 3;
        player.tileY = 4;
        player.direction = 2;
        this.host.scene = scene;
        this.host.activeUnits.addElement(new Unit(11, true));
        this.host.reserveUnits.addElement(new Unit(12, false));
        this.host.money = 500;
        this.host.playerName = "Lan";
        this.host.chapter = 3;
        this.host.entries.addElement(new SavedEntry(5, "quest"));
        SaveIO.variables = new int[] { 42 };
        SaveIO.switches = new boolean[] { true };
        ItemSaver.items = new int[] { 101, 102 };
        FuncSaver.values = new int[] { 9 };
        SaveManager.setCallback(this.host);

        show("1. Save and load a slot");
        // This seeds the play time in milliseconds: 3725000 ms is 1 h 2 min 5 s, just as 125000 in
        // section 4 is 2 min 5 s.
        SaveManager.startTimer(3725000L);
        show("saveGame(1): " + result(SaveManager.saveGame(1, null)));
        // Clearing these first means the values printed after loading can only have come from slot
        // 1.
        this.host.activeUnits.removeAllElements();
        this.host.money = 0;
        this.host.playerName = "?";
        this.host.chapter = 0;
        SaveIO.variables = new int[0];
        ItemSaver.items = new int[0];
        FuncSaver.values = new int[0];
        show("cleared; loadGame(1):");
        show("  -> " + result(SaveManager.loadGame(1, null)));
        show("name " + this.host.playerName + ", money " + this.host.money + ", chapter " + this.host.chapter
                + ", units " + this.host.activeUnits.size() + "+" + this.host.reserveUnits.size()
                + ", variable " + SaveIO.variables[0] + ", items " + ItemSaver.items.length
                + ", funcr " + FuncSaver.values[0] + ", entry " + ((SavedEntry)this.host.entries.elementAt(0)).text
                + ", mapState " + scene.mapState);
        // Tries two refused saves: one with saveAllowed false, and one with the player on tile
        // (1,1), which is listed in noSavePositions. tileX goes back to 3 afterward.
        scene.saveAllowed = false;
        show("saveGame(2) on a closed scene: " + result(SaveManager.saveGame(2, null)));
        scene.saveAllowed = true;
        player.tileX = 1;
        player.tileY = 1;
        show("saveGame(2) at tile (1,1): " + result(SaveManager.saveGame(2, null)));
        player.tileX = 3;
        // Deleting record2 makes the next load meet an absent record. The four-byte record written
        // after it shows how loadGame reports a short one.
        try {
            RecordStore.deleteRecordStore("record2"); // the cut record a previous run wrote
        }
        catch (Exception ex) {
        }
        show("loadGame(2), no record: " + result(SaveManager.loadGame(2, null)));
        RecordStorage.save(new byte[] { 0, 0, 0, 1 }, "record2", true);
        show("loadGame(2), cut record: " + result(SaveManager.loadGame(2, null)));

        show("2. Slot -1 (units, switches, money)");
        this.host.money = 77;
        SaveIO.switches = new boolean[] { false, true };
        show("saveGame(-1): " + result(SaveManager.saveGame(-1, null)));
        this.host.money = 0;
        this.host.reserveUnits.removeAllElements();
        SaveIO.switches = new boolean[0];
        show("cleared; loadGame(-1): " + result(SaveManager.loadGame(-1, null)));
        show("money " + this.host.money + ", switches " + SaveIO.switches.length + ", reserve units "
                + this.host.reserveUnits.size());

        show("3. Opened flags and values");
        SaveIO.openedFlags = new boolean[] { true, false, true };
        SaveIO.openedValues = new int[] { 8 };
        SaveManager.saveMeta();
        SaveIO.openedFlags = new boolean[0];
        SaveIO.openedValues = new int[0];
        SaveManager.loadMeta();
        show("after saveMeta, clear, loadMeta: flags " + SaveIO.openedFlags.length + ", value " + SaveIO.openedValues[0]);

        show("4. Play time");
        SaveManager.startTimer(125000L);
        show("saveGame(3) after 2 min 5 s: " + result(SaveManager.saveGame(3, null)));
        // Times are read back before the loop lists slots 1 to 3. getTime(0) is printed as the
        // last saved slot.
        SaveManager.loadTimes(0);
        for (int i = 1; i <= 3; ++i) {
            show("slot " + i + ": " + SaveManager.getTimeLabel(i) + " (" + SaveManager.getTime(i) + " ms)");
        }
        show("last saved slot " + SaveManager.getTime(0) + ", current slot " + SaveManager.getCurrentSlot());
    }

    private static String result(final String message) {
        return message == null ? "ok" : message;
    }

    private void show(final String line) {
        System.out.println(line);
        this.form.append(line + "\n");
    }
}
