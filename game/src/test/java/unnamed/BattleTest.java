package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Battles on screen 6 (BattleDriver) in the game run by Emu, fought by keys. The start
 * party, 勇者 (HP 100, MP 30, attack 10) and 法师 (HP 80, attack 8), meets stage 2's slime (HP 40,
 * attack 6); turns go 勇者, 法师, then the enemies.
 */
public class BattleTest {
    static Object driver() throws Exception {
        return ((Object[]) get(host(), "screens"))[6];
    }

    static Object bs() throws Exception {
        return get(driver(), "bs");
    }

    /** Battle unit i's Hero: 0 勇者, 1 法师, then the enemies. */
    static Object unit(int i) throws Exception {
        return ((Object[]) get(driver(), "units"))[i];
    }

    static Vector<?> enemies() throws Exception {
        return (Vector<?>) get(get("unnamed.GameHost", "scene"), "enemies");
    }

    /** New game, stage 1 cleared, stage 2's enemy (unit ids, null as shipped) touched. */
    static void enterBattle(short[] unitIds) throws Exception {
        Emu.start();
        GameFlowTest.enterStage2();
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

    /** Some pixel of the 60 x 18 corner at x on the screen's foot is not black. */
    static boolean lit(Image screen, int x) {
        int[] corner = new int[60 * 18];
        screen.getRGB(corner, 0, 60, x, 302, 60, 18);
        for (int p : corner) {
            if ((p & 0xFFFFFF) != 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void battleStartsFromTheMapWithUnitsOnFormationHomes() throws Exception {
        enterBattle(null);
        Object[] u = (Object[]) get(bs(), "units");
        // BData formation 2 for the party: (screen width - 60, 170 and 230); 1 for the enemy: (60, 200).
        assertEquals((Integer) get("unnamed.Settings", "screenWidth") - 60, get(u[1], "x"));
        assertEquals(170, get(u[0], "y"));
        assertEquals(230, get(u[1], "y"));
        assertEquals(60, get(u[2], "x"));
        assertSame(call("unnamed.SaveManager", "getActiveCard", 1), get(u[1], "card"));
        assertEquals("史莱姆", get(get(u[2], "card"), "name"));
        assertNotNull(get(bs(), "backdrop"));
        lines();
        assertEquals(false, get(bs(), "needsRedraw"));
        // The soft-key labels show in the foot's corners, beside the pane.
        Image screen = GameMenuTest.paint();
        assertTrue(lit(screen, 0) && lit(screen, 180));
        // The help banner (攻击) stays up for a second (10 frames), then closes by itself.
        Object banner = get(bs(), "autoBanner");
        for (int i = 0; i < 40 && (Boolean) call(banner, "isClosed"); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(400);
        assertEquals(false, call(banner, "isClosed"));
        for (int i = 0; i < 60 && !(Boolean) call(banner, "isClosed"); i++) {
            Thread.sleep(50);
        }
        assertEquals(true, call(banner, "isClosed"));
    }

    @Test
    public void commandsApplySkillAndItemWithMessagesAndEnemiesAct() throws Exception {
        enterBattle(null);
        set(unit(0), "mp", 4);
        press(3, 6, 6);
        assertEquals("[MP不足]", lines());
        set(unit(0), "mp", 30);
        set(unit(0), "hp", 90);
        press(6, 6, 6);
        assertEquals("[勇者使用治疗术, 勇者恢复10点生命]", lines());
        assertEquals(25, get(unit(0), "mp"));
        // 法师's turn: a potion on 勇者.
        set(unit(0), "hp", 70);
        press(6, 3, 6, 6, 6);
        assertEquals("[法师使用药水, 勇者恢复30点生命]", lines());
        assertEquals(2, call("unnamed.SaveManager", "countItems", 1));
        press(6);
        assertTrue(lines(), lines().matches("\\[史莱姆攻击, (勇者|法师)受到6点伤害\\]"));
    }

    @Test
    public void victoryReturnsToTheMapWithoutTheEnemy() throws Exception {
        enterBattle(null);
        set(unit(2), "hp", 10);
        press(6, 6);
        assertEquals("[勇者攻击, 史莱姆受到10点伤害, 史莱姆倒下了]", lines());
        // The three-line box's top border is on the screen.
        assertTrue((Integer) get(get(bs(), "messageBox"), "y") - ((short[]) get(bs(), "infoLayout"))[2] >= 0);
        press(6);
        waitScreen(4);
        assertEquals(0, enemies().size());
    }

    @Test
    public void partyDownOnlyWhenEveryHeroIsEndsTheGameWithVariable4Zero() throws Exception {
        enterBattle(null);
        ((int[]) get("unnamed.GameHost", "variables"))[4] = 1;
        set(unit(0), "hp", 1);
        set(unit(1), "hp", 1);
        press(6, 6, 6, 6, 6, 6);
        String fell = "\\[史莱姆攻击, (勇者|法师)受到1点伤害, \\1倒下了\\]";
        assertTrue(lines(), lines().matches(fell));
        // The battle goes on: the living hero attacks, then the enemy hits the last one.
        press(6, 6, 6, 6);
        assertTrue(lines(), lines().matches(fell));
        assertEquals(true, call(unit(0), "isDead"));
        assertEquals(true, call(unit(1), "isDead"));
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
        assertEquals(false, get(u[2], "flipped"));
        assertEquals(true, get(u[2], "highlighted"));
        assertEquals(true, get(bs(), "flashOn"));
        assertEquals(0xFF0000, get(bs(), "flashColor"));
        // The next turn starts with the last action's marks cleared.
        press(6);
        lines();
        for (Object b : u) {
            assertEquals(false, get(b, "highlighted"));
        }
    }

    @Test
    public void battleItemsKeepTheirSceneConditionAndRunTheirEffect() throws Exception {
        enterBattle(null);
        press(3, 3, 6);
        Vector<?> items = (Vector<?>) get(driver(), "items");
        assertEquals(2, items.size()); // 药水 and 信物; 草药 works in stage 1 only
        assertEquals("信物", get(items.elementAt(1), "label"));
        press(3, 6, 6);
        lines();
        byte[] marks = (byte[]) get("unnamed.SaveManager", "marks");
        assertEquals(2, marks[0]); // 信物's effect: quest 1 done
        assertEquals(0, call("unnamed.SaveManager", "countItems", 5));
    }

    @Test
    public void deadUnitsNeitherActNorAreTargetedAndAttacksHitAtLeastOne() throws Exception {
        enterBattle(new short[]{1, 1});
        set(unit(2), "hp", 10);
        press(6, 6);
        assertEquals("[勇者攻击, 史莱姆受到10点伤害, 史莱姆倒下了]", lines());
        press(6, 6);
        Vector<?> targets = (Vector<?>) get(driver(), "targets");
        assertEquals(1, targets.size());
        assertEquals(3, get(get(targets.elementAt(0), "data"), "id"));
        set(unit(3), "attackBase", (short) 0);
        press(6, 6);
        assertTrue(lines(), lines().matches("\\[史莱姆攻击, (勇者|法师)受到1点伤害\\]"));
    }
}
