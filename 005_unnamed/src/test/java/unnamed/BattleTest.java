package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static unnamed.Emu.call;
import static unnamed.Emu.get;
import static unnamed.Emu.host;
import static unnamed.Emu.key;
import static unnamed.Emu.keys;
import static unnamed.Emu.set;
import static unnamed.Emu.waitScreen;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * Issue 7: battles on screen 6 (BattleDriver) in the game run by Emu, fought by keys. The hero
 * (HP 100, MP 30, attack 10) meets stage 2's slime (HP 40, attack 6).
 */
public class BattleTest {
    static Object driver() throws Exception {
        return ((Object[]) get(host(), "screens"))[6];
    }

    static Object bs() throws Exception {
        return get(driver(), "bs");
    }

    /** Battle unit i's Hero: 0 the hero, then the enemies. */
    static Object unit(int i) throws Exception {
        return ((Object[]) get(driver(), "units"))[i];
    }

    static Vector<?> enemies() throws Exception {
        return (Vector<?>) get(get("unnamed.GameHost", "scene"), "enemies");
    }

    /** New game, stage 1 cleared, stage 2's enemy (unit ids, null as shipped) touched. */
    static void enterBattle(short[] unitIds) throws Exception {
        Emu.start();
        key(6);
        waitScreen(1);
        key(6);
        waitScreen(4);
        keys(5, 5, 5);
        waitScreen(1);
        key(6);
        waitScreen(4);
        if (unitIds != null) {
            ((Object[]) enemies().elementAt(0))[2] = unitIds;
        }
        keys(5, 5);
        waitScreen(6);
    }

    /** Busy with no message box to close: keys would be lost. */
    static boolean busy() throws Exception {
        Object b = bs();
        return b != null && (Boolean) call(b, "isBusy") && (Boolean) call(get(b, "messageBox"), "isClosed");
    }

    static void press(int... codes) throws Exception {
        for (int c : codes) {
            lines();
            key(c);
        }
    }

    /** The message box's lines once the battle waits for a key. */
    static String lines() throws Exception {
        for (int i = 0; i < 60 && busy(); i++) {
            Thread.sleep(50);
        }
        return Arrays.toString((String[]) get(get(bs(), "messageBox"), "lines"));
    }

    static int hp(int i) throws Exception {
        return (Integer) get(unit(i), "hp");
    }

    @Test
    public void battleStartsFromTheMapWithUnitsOnFormationHomes() throws Exception {
        enterBattle(null);
        Object[] u = (Object[]) get(bs(), "units");
        // BData formation 1: party (screen width - 60, 200), enemy (60, 200).
        assertEquals((Integer) get("unnamed.Settings", "screenWidth") - 60, get(u[0], "x"));
        assertEquals(200, get(u[0], "y"));
        assertEquals(60, get(u[1], "x"));
        assertSame(call("unnamed.SaveManager", "getActiveCard", 0), get(u[0], "card"));
        assertEquals("史莱姆", get(get(u[1], "card"), "name"));
        assertNotNull(get(bs(), "overlay"));
        lines();
        assertEquals(false, get(bs(), "needsRedraw"));
    }

    @Test
    public void commandsApplyAttackSkillAndItemWithMessagesAndEnemiesAct() throws Exception {
        enterBattle(null);
        press(6, 6);
        assertEquals("[勇者攻击, 史莱姆受到10点伤害]", lines());
        assertEquals(30, hp(1));
        press(6);
        assertEquals("[史莱姆攻击, 勇者受到6点伤害]", lines());
        press(6, 3, 6, 6, 6);
        assertEquals("[勇者使用治疗术, 勇者恢复6点生命]", lines());
        assertEquals(25, get(unit(0), "mp"));
        press(6, 6);
        set(unit(0), "mp", 4);
        press(6, 6);
        assertEquals("[MP不足]", lines());
        press(6, -7, 3, 6, 6, 6);
        assertEquals("[勇者使用药水, 勇者恢复6点生命]", lines());
        assertEquals(100, hp(0));
        assertEquals(2, call("unnamed.SaveManager", "countItems", 1));
    }

    @Test
    public void victoryReturnsToTheMapWithoutTheEnemy() throws Exception {
        enterBattle(null);
        set(unit(1), "hp", 10);
        press(6, 6);
        assertEquals("[勇者攻击, 史莱姆受到10点伤害, 史莱姆倒下了]", lines());
        press(6);
        waitScreen(4);
        assertEquals(0, enemies().size());
    }

    @Test
    public void partyDownEndsTheGameWithVariable4Zero() throws Exception {
        enterBattle(null);
        ((int[]) get("unnamed.GameHost", "variables"))[4] = 1;
        set(unit(0), "hp", 1);
        press(6, 6, 6);
        assertEquals("[史莱姆攻击, 勇者受到1点伤害, 勇者倒下了]", lines());
        press(6);
        waitScreen(3);
        assertEquals(0, ((int[]) get("unnamed.GameHost", "variables"))[4]);
    }

    @Test
    public void animationFrameCodesDriveScreenEffectsAndUnitReactions() throws Exception {
        enterBattle(null);
        // The attack plays motion 1, sequence 0: its frames flip the actor (39), highlight every
        // unit (43), let the target react (41) and flash red (37).
        for (Object m : ((Hashtable<?, ?>) get("unnamed.SpriteCache", "motionCache")).values()) {
            Object s = ((Object[]) get(m, "sequences"))[0];
            short[] p = ((short[][]) get(s, "parts"))[0];
            set(s, "actions", new byte[]{39, 43, 41, 37});
            set(s, "parts", new short[][]{p, p, p, p});
        }
        press(6, 6);
        for (int i = 0; i < 40 && get(bs(), "animation") != null; i++) {
            Thread.sleep(50);
        }
        Object[] u = (Object[]) get(bs(), "units");
        assertEquals(true, get(u[0], "flipped"));
        assertEquals(false, get(u[1], "flipped"));
        assertEquals(true, get(u[1], "highlighted"));
        assertEquals(true, get(bs(), "flashOn"));
        assertEquals(0xFF0000, get(bs(), "flashColor"));
    }

    @Test
    public void deadUnitsNeitherActNorAreTargetedAndAttacksHitAtLeastOne() throws Exception {
        enterBattle(new short[]{1, 1});
        set(unit(1), "hp", 10);
        press(6, 6);
        assertEquals("[勇者攻击, 史莱姆受到10点伤害, 史莱姆倒下了]", lines());
        set(unit(2), "attackBase", (short) 0);
        press(6);
        assertEquals("[史莱姆攻击, 勇者受到1点伤害]", lines());
        assertEquals(99, hp(0));
        press(6, 6);
        Vector<?> targets = (Vector<?>) get(driver(), "targets");
        assertEquals(1, targets.size());
        assertEquals(2, get(get(targets.elementAt(0), "data"), "id"));
    }
}
