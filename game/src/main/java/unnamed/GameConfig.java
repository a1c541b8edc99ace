package unnamed;

/**
 * Game constants: unit stats, equipment slots, stages, menus, save slots and the new-game set.
 */
public final class GameConfig
{
    /** Stats per unit record: 0 max HP, 1 max MP, 2 attack, 3 defence. */
    public static int statCount = 4;
    public static String[] statDefs = { "HP", "MP", "攻击", "防御" };
    /** Per label {kind, a, b}: 0 stat a, 1 range a-b, 2 a / b. */
    public static byte[][] statRules = { { 0, 0, 0 }, { 0, 1, 0 }, { 0, 2, 0 }, { 0, 3, 0 } };
    /** Triples (linked stat, source stat, percent). */
    public static short[] statLinks = {};
    /** Item kind each equipment slot takes: weapon, armour. */
    public static byte[] equipSlots = { 1, 2 };

    public static String[] categoryNames = { "道具", "装备" };
    public static byte[][] categoryKinds = { { 3 }, { 1, 2 } };
    public static String[] questNames = { "寻找宝物", "击败敌人" };
    public static int slotCount = 3;
    public static int[] cardIdMap = { 0, 1, 2 };
    public static int coinCap = 99999;
    public static byte volume = 66;
    public static String helpText = "方向键移动，确定键打开菜单，碰到敌人进入战斗，走到终点过关。";

    public static int startLevel = 1;
    public static int startStages = 0;
    public static int startLives = 3;
    public static int timerBase = 100;
    public static int timerJitter = 50;
    public static int viewWidth = 240;
    public static int viewHeight = 320;

    public static int mapWidth = 240;
    public static int mapHeight = 320;
    public static int mapSprite = 1;
    /** Unlock index per stage; the stage's scene is stageIds[i] + 1. */
    public static short[] stageIds = { 0, 1 };
    public static String[] stageNames = { "森林", "山洞" };
    public static short[][] stagePositions = { { 60, 160 }, { 180, 160 } };

    /** New game: unit ids activated, (item id, count) pairs, (unit id, skill id) pairs. */
    public static int[] startCards = { 0, 2 };
    public static short[] startItems = { 1, 3, 2, 1, 3, 1, 5, 1, 6, 1 };
    public static short[] startSkills = { 0, 4 };
}
