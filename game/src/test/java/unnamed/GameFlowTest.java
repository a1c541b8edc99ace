/*
 * Plays the game end to end under Emu. Each test starts it, sends key codes, blocks on waitScreen
 * until the host's current screen index matches, and reads or calls game members by name to check
 * state. The helpers screen, scene and player read the host's screens array and GameHost's static
 * scene. enterStage1 and enterStage2 chain keys and waits so a test can begin inside a stage.
 * Screen indices used here are 0 title, 1 level map, 2 exit dialog, 3 end screen, 4 map scene and
 * 5 in-game menu, with 6 reached when an enemy is met.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emu.call;
import static unnamed.Emu.get;
import static unnamed.Emu.host;
import static unnamed.Emu.key;
import static unnamed.Emu.keys;
import static unnamed.Emu.waitScreen;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The game started from its JAD properties in MicroEmulator and driven by keys (Emu).
 */
public class GameFlowTest {
    /**
     * Index into the host's screens array; the tests read per-screen fields through it, such as
     * selected, selectedIndex, mode and phase.
     */
    static Object screen(int i) throws Exception {
        return ((Object[]) get(host(), "screens"))[i];
    }

    static Object scene() throws Exception {
        return get("unnamed.GameHost", "scene");
    }

    /**
     * The player's cell, whose col and row bytes give its grid position.
     */
    static Object player() throws Exception {
        return get(get(scene(), "player"), "cell");
    }

    /** New game from the title, then stage 1's scene. */
    static void enterStage1() throws Exception {
        // Key 6 confirms the title's row 0 (new game) to reach the level map, then confirms its
        // selected stage 0 to open scene 1 on screen 4.
        key(6);
        waitScreen(1);
        key(6);
        waitScreen(4);
    }

    /** New game, stage 1's goal reached (3 cells right), then stage 2's scene from the level map. */
    static void enterStage2() throws Exception {
        enterStage1();
        // Three steps right from the start cell land on stage 1's goal. That returns to the map
        // with index 1 (stage 2) selected, so the next confirm opens scene 2.
        keys(5, 5, 5);
        waitScreen(1);
        key(6);
        waitScreen(4);
    }

    /** The game quits having opened url. */
    static void quitOpening(String url) throws Exception {
        // Quitting happens on the game's own thread, so this polls every 50 ms for up to 100
        // rounds, about 5 seconds. Only the first URL Emu recorded is compared.
        for (int i = 0; i < 100 && !Emu.quit(); i++) {
            Thread.sleep(50);
        }
        assertTrue(Emu.quit());
        assertEquals(url, Emu.urls.get(0));
    }

    @Test
    public void startShowsTitleWithSettingsSaveStateAndBilling() throws Exception {
        // No JAD property line is given here, so neither cmccURL nor exitURL is set.
        Emu.start();
        Canvas c = (Canvas) host();
        assertSame(c, Emu.shown());
        assertEquals(c.getWidth(), get("unnamed.Settings", "screenWidth"));
        assertTrue((Integer) get("unnamed.Settings", "fontHeight") > 0);
        // No active cards exist until a new game is started from the title.
        assertEquals(0, call("unnamed.SaveManager", "activeCount"));
        assertNotNull(get("unnamed.PayManager", "smsLib"));
        assertEquals(7, ((Object[]) get(host(), "screens")).length);
    }

    @Test
    public void titleStartsNewGame() throws Exception {
        Emu.start();
        // Key 3 moves the title selection from 0 to 1 and key 2 moves it back, so the confirm
        // starts a new game.
        key(3);
        assertEquals(1, get(screen(0), "selected"));
        key(2);
        key(6);
        waitScreen(1);
        // A new game unlocks only stage 0, gives three of item 1, and has a first hero whose first
        // skill id is 4.
        assertEquals(true, call("unnamed.SaveManager", "isUnlocked", 0));
        assertEquals(false, call("unnamed.SaveManager", "isUnlocked", 1));
        assertEquals(3, call("unnamed.SaveManager", "countItems", 1));
        Object hero = call("unnamed.SaveManager", "getActiveCard", 0);
        assertEquals((short) 4, ((short[]) get(hero, "skillIds"))[0]);
    }

    @Test
    public void exitDialogCancelsToTitleAndQuitsOpeningCmccUrl() throws Exception {
        Emu.start("cmccURL: http://localhost/cmcc");
        // Row 1 of the title opens the exit dialog; -7 returns to the title with row 1 still
        // selected.
        keys(3, 6);
        waitScreen(2);
        key(-7);
        waitScreen(0);
        assertEquals(1, get(screen(0), "selected"));
        key(6);
        waitScreen(2);
        // With cmccURL set, the first -6 moves the dialog to mode 2 and the second quits, opening
        // that URL.
        key(-6);
        assertEquals((byte) 2, get(screen(2), "mode"));
        key(-6);
        quitOpening("http://localhost/cmcc");
    }

    @Test
    public void exitDialogType1OpensExitUrlAndQuits() throws Exception {
        Emu.start("exitURL: http://localhost/more");
        keys(3, 6);
        waitScreen(2);
        // With exitURL set, the dialog opens already in mode 3, so a single -6 quits.
        assertEquals((byte) 3, get(screen(2), "mode"));
        key(-6);
        quitOpening("http://localhost/more");
    }

    @Test
    public void levelMapMovesBetweenUnlockedStagesAndEntersTheScene() throws Exception {
        Emu.start();
        key(6);
        waitScreen(1);
        // Key 5 cannot leave index 0 while stage 2 is still locked.
        key(5);
        assertEquals(0, get(screen(1), "selectedIndex"));
        key(6);
        waitScreen(4);
        keys(5, 5, 5);
        waitScreen(1);
        assertEquals(1, get(screen(1), "selectedIndex"));
        key(4);
        assertEquals(0, get(screen(1), "selectedIndex"));
        // Map index 1 opens the scene with id 2: map indices count from 0, scene ids from 1.
        keys(5, 6);
        waitScreen(4);
        assertEquals((short) 2, get(scene(), "id"));
    }

    @Test
    public void mapSceneWalksOpensMenuClearsStageAndMeetsEnemy() throws Exception {
        Emu.start();
        enterStage1();
        assertEquals((short) 1, get(scene(), "id"));
        // Each enemies entry is an array whose element 0 is the enemy object; its start position
        // is kept to detect movement later.
        Object enemy = ((Object[]) ((java.util.Vector) get(scene(), "enemies")).elementAt(0))[0];
        int ex = (Integer) get(enemy, "x");
        int ey = (Integer) get(enemy, "y");
        // Key 3 moves one row down to row 2. Opening the menu with 6 and closing it with -7
        // returns to the scene.
        key(3);
        assertEquals((byte) 2, get(player(), "row"));
        key(6);
        waitScreen(5);
        key(-7);
        waitScreen(4);
        // It wanders: runs of 1-2 cells, then waits up to 32 frames.
        for (int i = 0; i < 100 && ex == (Integer) get(enemy, "x") && ey == (Integer) get(enemy, "y"); i++) {
            Thread.sleep(50);
        }
        assertTrue(ex != (Integer) get(enemy, "x") || ey != (Integer) get(enemy, "y"));
        // Key 2 goes back up, then three steps right reach the goal and unlock stage index 1.
        keys(2, 5, 5, 5);
        waitScreen(1);
        assertEquals(true, call("unnamed.SaveManager", "isUnlocked", 1));
        key(6);
        waitScreen(4);
        // Two steps right in scene 2 meet its enemy, which switches to screen 6.
        keys(5, 5);
        waitScreen(6);
    }

    @Test
    public void endScreenAfterLastGoalReturnsToTitle() throws Exception {
        Emu.start();
        enterStage2();
        // Three steps down reach stage 2's goal, the last one. The end screen opens in phase 1 and
        // then falls back to the title with no key pressed.
        keys(3, 3, 3);
        waitScreen(3);
        assertEquals(1, get(screen(3), "phase"));
        waitScreen(0);
    }

    @Test
    public void payManagerAnswersUnpaidThroughTheGamesSmsLib() throws Exception {
        Emu.start();
        // Before prepay the price reads "2". After markPaid(true) and prepay(2, 1), isPaid is
        // false and the price reads "4".
        assertEquals("2", call("unnamed.PayManager", "getPrice"));
        call("unnamed.PayManager", "markPaid", true);
        call("unnamed.PayManager", "prepay", 2, 1);
        assertFalse((Boolean) call("unnamed.PayManager", "isPaid"));
        assertEquals("4", call("unnamed.PayManager", "getPrice"));
        assertFalse((Boolean) call("unnamed.PayManager", "isLimitReached"));
        Object[] paid = new Object[1];
        // pay blocks while the SMS library shows its own screen, so it runs on a second thread.
        // Its result or exception goes into paid[0] for the main thread to assert.
        Thread t = new Thread(() -> {
            try {
                paid[0] = call("unnamed.PayManager", "pay");
            } catch (Exception e) {
                paid[0] = e;
            }
        });
        t.start();
        // Waits up to 60 rounds of 50 ms for the payment screen to replace the host as the shown
        // screen.
        for (int i = 0; i < 60 && Emu.shown() == host(); i++) {
            Thread.sleep(50);
        }
        assertNotSame(host(), Emu.shown());
        // -6 then -7 answer the payment screen. The join waits at most 5 seconds; by then pay has
        // returned false, nothing is paid and the host is shown again.
        keys(-6, -7);
        t.join(5000);
        assertEquals(false, paid[0]);
        assertFalse((Boolean) call("unnamed.PayManager", "isPaid"));
        assertSame(host(), Emu.shown());
    }
}
