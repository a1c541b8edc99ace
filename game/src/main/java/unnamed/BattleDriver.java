package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Screen 6: runs a battle on the page BattleScreen. The activation parameter is the index of the
 * touched enemy in the current scene's enemies. Units are the party heroes first, then the enemy's
 * units. A hero picks a command (list 0), a skill (1) or an item (2), then a target (3); an enemy
 * attacks a random living hero. All enemies down returns to the map without that enemy, the party
 * down ends the game.
 */
public class BattleDriver extends BaseScreen {
    /**
     * Motion of the backdrop and of the action animations; the sequence played is the command:
     * 0 attack, 1 skill, 2 item.
     */
    private static final short MOTION = 1;
    private BattleScreen bs;
    private MenuPanel panel;
    private Party party;
    private Hero[] units;
    private Vector skills;
    private Vector items;
    private Vector targets;
    private int enemyIndex;
    /**
     * Unit whose turn it is, and the unit whose turn was last started.
     */
    private int turn;
    private int acting;

    public BattleDriver(GameHost host) {
        super(host);
    }

    public void onActiveChanged(boolean active) {
        if (!active) {
            BattleScreen screen = bs;
            bs = null;
            screen.release();
            panel = null;
            units = null;
            return;
        }
        enemyIndex = selectedIndex;
        short[] unitIds = (short[]) ((Object[]) host.scene.enemies.elementAt(enemyIndex))[2];
        int heroCount = Math.min(3, SaveManager.activeCount());
        int enemyCount = Math.min(3, unitIds.length);
        units = new Hero[heroCount + enemyCount];
        party = new Party();
        party.members = new Hero[heroCount];
        int rows = 0;
        for (int i = 0; i < units.length; i++) {
            Hero unit = i < heroCount ? SaveManager.getActiveCard(i) : new Hero(unitIds[i - heroCount], true);
            if (unit.statusEffects == null) {
                unit.statusEffects = new short[0][];
            }
            units[i] = unit;
            if (i < heroCount) {
                party.members[i] = unit;
                rows = Math.max(rows, unit.skillIds.length);
            }
        }
        party.levels = new byte[heroCount][rows];
        panel = new MenuPanel(4, 3);
        panel.add(0, MenuPanel.createList(new String[]{"攻击", "技能", "物品"}, null, new int[]{3, 1, 2}), true);
        panel.add(1, new ItemList(skills = new Vector()), true);
        panel.add(2, new ItemList(items = new Vector()), true);
        panel.add(3, new ItemList(targets = new Vector()), true);
        BattleScreen screen = new BattleScreen("battle");
        screen.init(panel);
        screen.setParty(party);
        screen.setFormation(heroCount, enemyCount);
        for (int i = 0; i < units.length; i++) {
            screen.setUnit(units[i], i);
        }
        screen.loadLayouts();
        screen.setupBackdrop(MOTION);
        screen.setShowMenus(true);
        bs = screen;
        acting = -1;
        turn = units.length - 1;
        next();
    }

    public void update() {
        bs.handleKey(0, 0);
        if (bs.isBusy()) {
            return;
        }
        int heroCount = party.members.length;
        if (!alive(heroCount, units.length)) {
            host.scene.enemies.removeElementAt(enemyIndex);
            host.switchScreen(4, 0);
            return;
        }
        if (!alive(0, heroCount)) {
            GameHost.variables[4] = 0;
            host.switchScreen(3, 0);
            return;
        }
        Hero actor = units[turn];
        if (acting != turn) {
            acting = turn;
            party.current = turn;
            bs.startAnimation((short) 0, (short) 0, actor.isLocked);
            if (turn < heroCount) {
                fillLists(actor);
                help();
            }
        }
        if (turn >= heroCount) {
            int pick = 0;
            for (int i = 0; i < heroCount; i++) {
                if (!units[i].isDead()) {
                    pick++;
                }
            }
            pick = RecordStore.random(pick);
            int target = 0;
            while (units[target].isDead() || pick-- > 0) {
                target++;
            }
            bs.addMessage(actor.name + "攻击");
            hit(null, false, target);
            act(0);
            return;
        }
        int state = panel.getState();
        if (state == 0) {
            return;
        }
        int list = panel.getCommand();
        if (state == 2 && list == 3) {
            int command = panel.getParentId();
            ItemInfo info = null;
            if (command == 1) {
                info = (ItemInfo) panel.selectedEntry(1).data;
                Stats.payCosts(actor, info);
            } else if (command == 2) {
                InventoryItem item = (InventoryItem) panel.selectedEntry(2).data;
                SaveManager.consumeItem(item);
                info = DataTable.getItemInfo(item.itemId);
            }
            bs.addMessage(actor.name + (info == null ? "攻击" : "使用" + info.name));
            for (int i = 0; i < targets.size(); i++) {
                if (panel.isGroup((byte) 3) || i == panel.selectedIndex(3)) {
                    hit(info, command == 2, ((CacheKey) ((ListEntry) targets.elementAt(i)).data).id);
                }
            }
            if (info != null && info.effectId > 0) {
                GameHost.applyEffect(DataTable.effect(info.effectId), true);
            }
            panel.close(panel.depth());
            act(command);
            return;
        }
        if (state == 2 && panel.menuType(panel.depth()) == 3) {
            ItemInfo info = null;
            if (list == 1) {
                info = (ItemInfo) panel.selectedEntry(1).data;
            } else if (list == 2) {
                info = DataTable.getItemInfo(((InventoryItem) panel.selectedEntry(2).data).itemId);
            }
            if (list == 1 && !Stats.canCast(actor, info)) {
                bs.addMessage("MP不足");
                panel.close(1);
            } else {
                // Living units of the side the action aims at: the party with flag 32, else the
                // enemies (always for an attack). Flag 16 hits every listed target.
                targets.removeAllElements();
                for (int i = 0; i < units.length; i++) {
                    if (!units[i].isDead() && units[i].isLocked != (info != null && info.hasFlag(32))) {
                        targets.addElement(new ListEntry(units[i].name, new CacheKey(i), -1));
                    }
                }
                panel.setGroup(3, info != null && info.hasFlag(16));
                panel.clear(3);
            }
        }
        help();
    }

    public void paint(Graphics g) {
        BattleScreen screen = bs;
        if (screen != null) {
            screen.paint(g, 0, 0);
        }
    }

    private boolean alive(int from, int to) {
        for (int i = from; i < to; i++) {
            if (!units[i].isDead()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The next living unit after the current one gets the turn.
     */
    private void next() {
        for (int k = 0; k < units.length; k++) {
            turn = (turn + 1) % units.length;
            if (!units[turn].isDead()) {
                return;
            }
        }
    }

    /**
     * Plays the action's animation on the hit units and ends the turn.
     */
    private void act(int command) {
        bs.startAnimation(MOTION, (short) command, units[turn].isLocked);
        bs.requestRedraw();
        next();
    }

    /**
     * Applies the acting unit's attack (info null), skill or item to target, with its messages. An
     * item acts as its own target's source.
     */
    private void hit(ItemInfo info, boolean item, int target) {
        Hero actor = units[turn];
        Hero unit = units[target];
        int hp = unit.hp;
        if (info == null) {
            unit.applyEffect(-1, 1, -Math.max(1, actor.attackBase));
        } else {
            Stats.applyEffects(item ? unit : actor, unit, false, info, true);
            unit.refreshState();
        }
        bs.setUnitFlags(target, !unit.isDead());
        if (hp > unit.hp) {
            bs.addMessage(unit.name + "受到" + (hp - unit.hp) + "点伤害");
        } else if (hp < unit.hp) {
            bs.addMessage(unit.name + "恢复" + (unit.hp - hp) + "点生命");
        }
        if (unit.isDead()) {
            bs.addMessage(unit.name + "倒下了");
        }
    }

    /**
     * Skills the hero can cast and the items usable here (as in the menu: a use condition must
     * pass Filter.check), both opening the target list.
     */
    private void fillLists(Hero hero) {
        skills.removeAllElements();
        for (int i = 0; i < hero.skillIds.length; i++) {
            if (hero.skillIds[i] > 0) {
                ItemInfo info = DataTable.getItemInfo(hero.skillIds[i]);
                if (info.hasFlag(1)) {
                    skills.addElement(new ListEntry(info.name, info, 3));
                }
            }
        }
        items.removeAllElements();
        for (int i = 0; i < SaveManager.items.size(); i++) {
            InventoryItem item = (InventoryItem) SaveManager.items.elementAt(i);
            ItemInfo info = DataTable.getItemInfo(item.itemId);
            if (info.hasFlag(1) && !info.hasFlag(4) && (info.useCondition.length() == 0 || Filter.check(info.useCondition))) {
                items.addElement(new ListEntry(info.name, item, 3));
            }
        }
        panel.clear(1);
        panel.clear(2);
    }

    /**
     * Banner help for the selection of the list on top; none for an empty list.
     */
    private void help() {
        int type = panel.menuType(panel.depth());
        bs.showHelp(panel.entries(type).size() > 0 ? type : -1);
    }
}
