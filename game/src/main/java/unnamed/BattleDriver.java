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
            BattleScreen b = bs;
            bs = null;
            b.release();
            panel = null;
            units = null;
            return;
        }
        enemyIndex = selectedIndex;
        short[] ids = (short[]) ((Object[]) viewport.scene.enemies.elementAt(enemyIndex))[2];
        int p = Math.min(3, SaveManager.activeCount());
        int e = Math.min(3, ids.length);
        units = new Hero[p + e];
        party = new Party();
        party.members = new Hero[p];
        int rows = 0;
        for (int i = 0; i < units.length; i++) {
            Hero h = i < p ? SaveManager.getActiveCard(i) : new Hero(ids[i - p], true);
            if (h.statusEffects == null) {
                h.statusEffects = new short[0][];
            }
            units[i] = h;
            if (i < p) {
                party.members[i] = h;
                rows = Math.max(rows, h.skillIds.length);
            }
        }
        party.levels = new byte[p][rows];
        panel = new MenuPanel(4, 3);
        panel.add(0, MenuPanel.createList(new String[]{"攻击", "技能", "物品"}, null, new int[]{3, 1, 2}), true);
        panel.add(1, new ItemList(skills = new Vector()), true);
        panel.add(2, new ItemList(items = new Vector()), true);
        panel.add(3, new ItemList(targets = new Vector()), true);
        BattleScreen b = new BattleScreen("battle");
        b.init(panel);
        b.setParty(party);
        b.setFormation(p, e);
        for (int i = 0; i < units.length; i++) {
            b.setUnit(units[i], i);
        }
        b.loadLayouts();
        b.setupBackdrop(MOTION);
        b.setShowMenus(true);
        bs = b;
        acting = -1;
        turn = units.length - 1;
        next();
    }

    public void update() {
        bs.handleKey(0, 0);
        if (bs.isBusy()) {
            return;
        }
        int p = party.members.length;
        if (!alive(p, units.length)) {
            viewport.scene.enemies.removeElementAt(enemyIndex);
            viewport.switchScreen(4, 0);
            return;
        }
        if (!alive(0, p)) {
            GameHost.variables[4] = 0;
            viewport.switchScreen(3, 0);
            return;
        }
        Hero a = units[turn];
        if (acting != turn) {
            acting = turn;
            party.current = turn;
            bs.startAnimation((short) 0, (short) 0, a.isLocked);
            if (turn < p) {
                fillLists(a);
                help();
            }
        }
        if (turn >= p) {
            int n = 0;
            for (int i = 0; i < p; i++) {
                if (!units[i].isDead()) {
                    n++;
                }
            }
            n = RecordStore.random(n);
            int t = 0;
            while (units[t].isDead() || n-- > 0) {
                t++;
            }
            bs.addMessage(a.name + "攻击");
            hit(null, false, t);
            act(0);
            return;
        }
        int state = panel.getState();
        if (state == 0) {
            return;
        }
        int cmd = panel.getCommand();
        if (state == 2 && cmd == 3) {
            int src = panel.getParentId();
            ItemInfo info = null;
            if (src == 1) {
                info = (ItemInfo) panel.selectedEntry(1).data;
                Stats.payCosts(a, info);
            } else if (src == 2) {
                InventoryItem item = (InventoryItem) panel.selectedEntry(2).data;
                SaveManager.consumeItem(item);
                info = DataTable.getItemInfo(item.itemId);
            }
            bs.addMessage(a.name + (info == null ? "攻击" : "使用" + info.name));
            for (int i = 0; i < targets.size(); i++) {
                if (panel.isGroup((byte) 3) || i == panel.selectedIndex(3)) {
                    hit(info, src == 2, ((CacheKey) ((ListEntry) targets.elementAt(i)).data).id);
                }
            }
            if (info != null && info.effectId > 0) {
                GameHost.applyEffect(DataTable.effect(info.effectId), true);
            }
            panel.close(panel.depth());
            act(src);
            return;
        }
        if (state == 2 && panel.menuType(panel.depth()) == 3) {
            ItemInfo info = null;
            if (cmd == 1) {
                info = (ItemInfo) panel.selectedEntry(1).data;
            } else if (cmd == 2) {
                info = DataTable.getItemInfo(((InventoryItem) panel.selectedEntry(2).data).itemId);
            }
            if (cmd == 1 && !Stats.canCast(a, info)) {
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
        BattleScreen b = bs;
        if (b != null) {
            b.paint(g, 0, 0);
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
     * Applies the acting unit's attack (info null), skill or item to unit t, with its messages. An
     * item acts as its own target's source.
     */
    private void hit(ItemInfo info, boolean item, int t) {
        Hero a = units[turn];
        Hero h = units[t];
        int hp = h.hp;
        if (info == null) {
            h.applyEffect(-1, 1, -Math.max(1, a.attackBase));
        } else {
            Stats.applyEffects(item ? h : a, h, false, info, true);
            h.refreshState();
        }
        bs.setUnitFlags(t, !h.isDead());
        if (hp > h.hp) {
            bs.addMessage(h.name + "受到" + (hp - h.hp) + "点伤害");
        } else if (hp < h.hp) {
            bs.addMessage(h.name + "恢复" + (h.hp - hp) + "点生命");
        }
        if (h.isDead()) {
            bs.addMessage(h.name + "倒下了");
        }
    }

    /**
     * Skills the hero can cast and the items usable here (as in the menu: a use condition must
     * pass Filter.check), both opening the target list.
     */
    private void fillLists(Hero h) {
        skills.removeAllElements();
        for (int i = 0; i < h.skillIds.length; i++) {
            if (h.skillIds[i] > 0) {
                ItemInfo info = DataTable.getItemInfo(h.skillIds[i]);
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
        int t = panel.menuType(panel.depth());
        bs.showHelp(panel.entries(t).size() > 0 ? t : -1);
    }
}
