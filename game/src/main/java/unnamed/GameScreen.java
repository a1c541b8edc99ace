/*
 * Draws a stacked in-game menu held in a MenuPanel and picks each level's painter from
 * model.menuType. paint visits levels 0 to model.depth() but draws only the top one, plus the
 * level under it while command 12 (a confirmation prompt) is active. init must run before paint or
 * handleKey because both read model, and gameMenu must be set before any panel that asks it for
 * the current hero. List panels share paintFrame for frames and hero tabs, and paintDetail for the
 * description box, whose text showDetail fills from the selected entry.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Paints the in-game menu stack from the MenuPanel given to init and forwards up and down presses
 * to the panel-14 help popup. All layout numbers come from the short arrays loaded in the field
 * initialisers and the constructor.
 */
public final class GameScreen extends Page
{
	/**
	 * Menu stack given to init; holds the per-panel lists, selections, depth and current command.
	 */
	private MenuPanel model;

	/**
	 * Source of the current hero and statDiffs. Nothing in this class assigns it, so the owner
	 * must set it before panels 0, 1, 2, 4 or 6 are painted.
	 */
	public GameMenu gameMenu;

	/**
	 * Hero animation, created on the first paintFigure call and reused afterwards; release
	 * disposes it.
	 */
	private AnimPlayer figure;

	/**
	 * Panel 0 layout: [0] screen background layer, [1] hero frame layer with rectangle [2..5],
	 * [6..10] hero tab layer, start and step, [11] command layer with start [12..13] and step
	 * [14..15].
	 */
	private short[] mainCoords = ResourceLoader.load("MMain");
	/**
	 * Status box: [0] layer, [1] x, [2] y offset added to screen height, [3..4] size; HP bar
	 * [5..8], MP bar [9..12], level icon [13..15], exp text [17..18], money [19..21], [22] drop of
	 * the HP and MP numbers. Panel 11 reuses layers [5] and [9].
	 */
	private short[] roleCoords = ResourceLoader.load("MRole");
	/**
	 * System list: [0] layer, [1..2] first entry, [3..4] step between entries.
	 */
	private short[] sysCoords;
	/**
	 * Role panel: [0] layer, [1..4] rectangle, [5..6] stat grid origin inside it, [7] number of
	 * lines, [8] column step, [9] line step, [12] positive to draw the figure.
	 */
	private short[] propCoords = ResourceLoader.load("MProperty");
	/**
	 * Goods panel: [0] visible rows, [1] list layer, [2..5] list rectangle, [6] tab layer, [7..8]
	 * first tab offset from [2..3], [9..10] tab step.
	 */
	private short[] goodCoords = ResourceLoader.load("MGood");
	/**
	 * Shared by panels 2, 4 and 6: [0] visible rows, [1] list layer with rectangle [2..5], [6]
	 * lower box layer with rectangle [7..10], [11..15] hero tab layer, start and step, [16] figure
	 * layer, [17..18] figure area.
	 */
	private short[] itemCoords;
	/**
	 * Description box: [0] layer, [1..4] rectangle, [5] side margin, [6] top margin, [7] text
	 * rows.
	 */
	private short[] instrCoords = ResourceLoader.load("MInstruction");
	/**
	 * Target panel: [0] passed to drawBarFrame, [1] distance of the HP and MP bars from a row's
	 * right edge.
	 */
	private short[] targetCoords;
	/**
	 * One parameter array shared by every Draw call here: [0] is 5000, [2] the highlight variant
	 * (1 for the selected entry, 0 otherwise), [3] a bar fill percentage. Writers set [2] and [3]
	 * just before the draws that need them, so later draws see whatever was written last.
	 */
	private short[] drawParams;

	/**
	 * Quest-log panel: [0] layer, [1..4] rectangle, [8] x offset of the completion text, [9] its
	 * distance above the bottom.
	 */
	public short[] logCoords;

	public int textColor;

	private int digitFont;

	/**
	 * Item description text, filled by showDetail and painted by paintDetail.
	 */
	private Popup popup;
	/**
	 * Pages of GameConfig.helpText shown on panel 14 and turned in handleKey.
	 */
	private Popup helpPopup;
	/**
	 * Created empty here; panel 13 updates and paints it on each frame while it is not closed.
	 */
	public Popup questLog;
	/**
	 * Completion percentage printed on panel 13.
	 */
	public int progress;

	/**
	 * Loads the arrays the field initialisers do not. Only a missing MMain array makes
	 * construction fail, with a RuntimeException.
	 */
	public GameScreen(String title)
	{
		super(title);
		itemCoords = ResourceLoader.load("MItem");
		sysCoords = ResourceLoader.load("MSys");
		targetCoords = ResourceLoader.load("MTarget");
		logCoords = ResourceLoader.load("Mlog");
		if (mainCoords == null)
		{
			throw new RuntimeException();
		}
		digitFont = Draw.digitFont((byte) 0);
		textColor = Draw.textColor(0);
		popup = new Popup();
		// drawParams[0] starts at 5000; paintSkills sets the same value again before drawing.
		drawParams = new short[4];
		drawParams[0] = 5000;
		helpPopup = Draw.createPopup(GameConfig.helpText);
		questLog = new Popup();
	}

	@Override
    public void paint(Graphics g, int status, int effect)
	{
		int ix;
		int i, j;
		Hero role;
		Icon levelIcon;

		// Full-screen background, drawn as part 0 then part 1 of layer mainCoords[0] before any
		// panel.
		Draw.drawLayer(g, mainCoords[0], 0, 0, 0, Settings.screenWidth, Settings.screenHeight, drawParams);
		Draw.drawLayer(g, mainCoords[0], 1, 0, 0, Settings.screenWidth, Settings.screenHeight, drawParams);

		// Visits levels 0 through depth inclusive. With depth 2 and command 12, levels 1 and 2
		// pass the test, so the list stays visible under the prompt; with any other command only
		// level 2 is drawn.
		for (int idx = 0, N = model.depth(), size = idx + N; idx <= size; idx++)
		{
			final boolean popupShown = model.getCommand() == 12;
			// 弹出窗
			final boolean condition = idx == model.depth() || popupShown && model.depth() - idx <= 1;
			if (condition)
			{
				final int panel = model.menuType(idx);
				switch (panel)
				{
				// Main panel: hero frame and figure, hero tabs, command list, then the status box
				// anchored to the bottom of the screen.
				case 0:
                    ix = mainCoords[2];
                    j = mainCoords[3];
                    i = mainCoords[4];
                    int k = mainCoords[5];
                    Draw.drawLayer(g, mainCoords[1], 0, ix, j, i, k, drawParams);
                    Draw.drawLayer(g, mainCoords[1], 1, ix, j, i, k, drawParams);
                    // The figure's x is the frame's centre after a 2-pixel inset: frame x 10 and
                    // width 84 give 10 + 2 + 40 = 52.
                    paintFigure(g, gameMenu.getCurrentHero(), ix + 2 + (i - 4) / 2, j + 2, i - 4, k - 4);
                    paintHeroNames(g, this.model.entries(1), this.model.selectedIndex(1), mainCoords[6], mainCoords[7], mainCoords[8], mainCoords[9], mainCoords[10]);
                    ix = mainCoords[12];
                    j = mainCoords[13];
                    int selected = model.selectedIndex(0);
                    Vector vec = this.model.entries(0);
                    // Menu entries step by mainCoords[14]/[15]. Only the entry at model.selectedIndex(0)
                    // is drawn highlighted.
                    for (i = 0; i < vec.size(); i++)
                    {
                        if (i == selected)
                        {
                            drawParams[2] = 1;
                        }
                        else
                        {
                            drawParams[2] = 0;
                        }
                        Draw.drawLayer(g, mainCoords[11], 0, ix, j, Settings.screenWidth, Settings.screenHeight, drawParams);
                        Draw.drawTextBox(g, mainCoords[11], ((ListEntry) vec.elementAt(i)).label, -1, ix, j, Settings.screenWidth, Settings.screenHeight,
                                8, drawParams);
                        ix += mainCoords[14];
                        j += mainCoords[15];
                    }
                    ix = roleCoords[1];
                    // The box y is measured from the screen bottom, so roleCoords[2] is added to
                    // screenHeight.
                    j = Settings.screenHeight + roleCoords[2];
                    Draw.drawLayer(g, roleCoords[0], 0, ix, j, roleCoords[3], roleCoords[4], drawParams);
                    Draw.drawLayer(g, roleCoords[0], 1, ix, j, roleCoords[3], roleCoords[4], drawParams);
                    role = gameMenu.getCurrentHero();
                    // Bar fill in percent by integer division: hp 45 over getStat(0) 60 gives 75.
                    // getStat(0) and getStat(1) are divisors here, so they must not be zero.
                    drawParams[3] = (short) (role.hp * 100 / role.getStat(0));
                    Draw.drawLayer(g, roleCoords[5], 0, ix + roleCoords[6], j + roleCoords[7], roleCoords[8], 0, drawParams);
                    Draw.drawRatio(g, role.hp, role.getStat(0), digitFont, ix + roleCoords[6] + 3, j + roleCoords[7] + roleCoords[22], 6);
                    drawParams[3] = (short) (role.mp * 100 / role.getStat(1));
                    Draw.drawLayer(g, roleCoords[9], 0, ix + roleCoords[10], j + roleCoords[11], roleCoords[12], 0, drawParams);
                    Draw.drawRatio(g, role.mp, role.getStat(1), digitFont, ix + roleCoords[10] + 3, j + roleCoords[11] + roleCoords[22], 6);
                    (levelIcon = SpriteCache.getSprite(5000 + roleCoords[13])).drawAt(g, ix + roleCoords[14], j + roleCoords[15], 0);
                    // Appending to an empty string turns role.level into text.
                    Draw.drawText(g, role.level + "", 0, ix + roleCoords[14] + levelIcon.width(0) + 5, j + roleCoords[15] + levelIcon.height(0), textColor, 6);
                    // Shows Stats.expForLevel minus role.exp over Stats.expForLevel: 300 and 120
                    // give 180 over 300.
                    Draw.drawRatio(g, Stats.expForLevel(role.id, role.level, 0) - role.exp, Stats.expForLevel(role.id, role.level, 0), digitFont, ix + roleCoords[17], j + roleCoords[18], 0);
                    // Money position: box origin plus offset [19..20] plus an anchor shift from
                    // Icon.anchorX and anchorY for anchor [21] within the box size.
                    ix += roleCoords[19] + Icon.anchorX(roleCoords[21], roleCoords[3]);
                    j += roleCoords[20] + Icon.anchorY(roleCoords[21], roleCoords[4]);
                    Draw.drawMoney(g, SaveManager.coins, digitFont, Draw.iconSheet((byte) 5), true, ix, j);
                    break;

				case 1:
					paintRoleInfo(g);
					break;

				case 2:
					paintEquipSlots(g);
					break;

				case 4:
					paintSkills(g);
					break;

				case 5:
					paintSystem(g);
					break;

				case 6:
					paintSlotChoices(g);
					break;

				case 7:
					paintInventory(g);
					break;

				case 8:
				case 9:
					// Panels 8 and 9 draw their own list and selection through drawSlotList.
					i = model.selectedIndex(panel);
					Draw.drawSlotList(g, model.entries(panel), i);
					break;

				case 10:
					paintVolume(g);
					break;

				case 11:
					paintTargets(g);
					break;

				// Prompt text follows the panel that opened it: 8 asks to save, 9 to load, 5 to
				// return to the title menu; any other parent draws no prompt.
				case 12:
					switch (model.getParentId())
					{
					case 8:
						Draw.drawPrompt(g, "是否保存存档？", textColor);
						break;
					case 9:
						Draw.drawPrompt(g, "是否读取存档？", textColor);
						break;
					case 5:
						Draw.drawPrompt(g, "是否回到标题菜单？", textColor);
						break;
					}

					break;

				// Quest log: frame, the questLog popup while open, then the completion text near
				// the frame bottom.
				case 13:
					Draw.drawLayer(g, logCoords[0], 0, logCoords[1], logCoords[2], logCoords[3], logCoords[4], drawParams);
					Draw.drawLayer(g, logCoords[0], 1, logCoords[1], logCoords[2], logCoords[3], logCoords[4], drawParams);
					if (!questLog.isClosed())
					{
						questLog.update();
						questLog.paint(g);
					}
					// Built as the label, two spaces, the number, a space and a percent sign, so
					// progress 40 ends in "40 %".
					StringBuffer strG = new StringBuffer();
					strG.append("游戏完成度  ");
					strG.append(progress);
					strG.append(" %");
					Draw.drawText(g, strG.toString(), 0, logCoords[1] + logCoords[8], logCoords[2] + logCoords[4] - logCoords[9], textColor, 6);
					break;

				case 14:
					Draw.drawPopup(g, helpPopup);
					break;
				}
			}
		}
		// Confirm and cancel soft-key labels, drawn last so they sit above every panel.
		Draw.drawSoftKeys(g, "确定", "取消");
	}

	/**
	 * Keeps the menu stack and sets list page sizes to the rows each painter draws: lists 2, 4 and
	 * 6 use itemCoords[0], list 7 uses goodCoords[0].
	 */
	public void init(Object data)
	{
		model = (MenuPanel) data;
		(model.getList(2)).setPageSize(itemCoords[0]);
		(model.getList(6)).setPageSize(itemCoords[0]);
		(model.getList(4)).setPageSize(itemCoords[0]);
		(model.getList(7)).setPageSize(goodCoords[0]);
	}

	/**
	 * Always returns false, even after a key press has been handled.
	 */
	public boolean handleKey(int key, int art)
	{
		// Runs the description popup's update on every call while it is open, whatever the key.
		if (!popup.isClosed())
		{
			popup.update();
		}

		// Keys 2 and 3 (up and down) only act while the help popup (panel 14) is on top.
		if (model.getCommand() == 14 && helpPopup != null)
		{
			if (InputState.isKeyPressed(2))
			{
				// Both keys call nextPage; the reverse flag sets the direction, false for key 2
				// and true for key 3.
				helpPopup.reverse = false;
				helpPopup.nextPage();
			}
			else if (InputState.isKeyPressed(3))
			{
				helpPopup.reverse = true;
				helpPopup.nextPage();
			}
		}
		return false;
	}

	/**
	 * Draws one tab per hero from (x0, y0), stepping by (dx, dy); the tab at selected uses variant
	 * 1. Every entry's data must be a Hero, or the cast fails.
	 */
	private void paintHeroNames(Graphics g, Vector list, int selected, int layer, int x0, int y0, int dx, int dy)
	{
		int variant;
		int x = x0;
		int y = y0;
		for (int i = 0; i < list.size(); i++)
		{
			Hero card = (Hero) ((ListEntry) list.elementAt(i)).data;
			if (selected == i)
			{
				variant = 1;
			}
			else
			{
				variant = 0;
			}
			drawParams[2] = (short) variant;
			Draw.drawLayer(g, layer, 1, x, y, Settings.screenWidth, Settings.screenHeight, drawParams);
			Draw.drawTextBox(g, layer, card.name, -1, x, y, 0, 0, 8, drawParams);
			x += dx;
			y += dy;
		}
	}

	/**
	 * Loads role.motionId into the shared player on every call, then restarts sequence role.state
	 * + 6 only when figure.sequence differs, so state 0 keeps sequence 6 running across frames.
	 * Paints before updating.
	 */
	private void paintFigure(Graphics g, Hero role, int ox, int oy, int width, int height)
	{
		if (figure == null)
		{
			figure = new AnimPlayer(role.motionId, (byte) 2, (byte) 1);
		}
		else
		{
			figure.load(role.motionId);
		}
		figure.setBounds(ox, oy, width, height);
		if (figure.sequence != role.state + 6)
		{
			figure.play(role.state + 6);
		}
		figure.paint(g);
		figure.update();
	}

	/**
	 * Entries come from list 5, with the highlight taken from selectedIndex(5).
	 */
	private void paintSystem(Graphics g)
	{
		int variant;
		ListEntry entry;
		ItemList list = model.getList(5);
		int selected = model.selectedIndex(5);
		int idx = sysCoords[1];
		int idy = sysCoords[2];
		// Entries step by sysCoords[3]/[4]. The entry at model.selectedIndex(5) is highlighted.
		for (int i = 0; i < list.size(); i++)
		{
			entry = list.entryAt(i);
			variant = i == selected ? 1 : 0;
			drawParams[2] = (short) variant;
			Draw.drawLayer(g, sysCoords[0], 0, idx, idy, Settings.screenWidth, Settings.screenHeight, drawParams);
			Draw.drawTextBox(g, sysCoords[0], entry.label, -1, idx, idy, Settings.screenWidth, Settings.screenHeight, 8, drawParams);
			idx += sysCoords[3];
			idy += sysCoords[4];
		}
	}

	/**
	 * Target picker: frame and scrollbar sized to the whole list, with no paging, then each
	 * target's name and HP and MP bars inside the row rectangles Draw.slots provides.
	 */
	private void paintTargets(Graphics g)
	{
		ItemList targetList = model.getList(11);

		int targetCount = targetList.size();
		// When the list's group flag is set, no row is highlighted.
		int indexSelect = targetList.group ? -1 : targetList.selected;

		Draw.drawBarFrame(g, -1, -1, targetCoords[0], 0, targetCount, -1, false);

		Draw.drawScrollbar(g, 0, targetCount, indexSelect, false, targetCount);

		int textLayer = Draw.textLayer();

		drawParams[2] = 0;
		for (int i = 0; i < targetCount; i++)
		{
			ListEntry entry = targetList.entryAt(i);
			Hero target = (Hero) entry.data;
			// Row i's rectangle is taken from Draw.slots[i + 1].
			int rect[] = Draw.slots[i + 1];
			Draw.drawTextBox(g, textLayer, target.name, -1, rect[0], rect[1], rect[2], rect[3], 7, drawParams);
			// Both bars sit targetCoords[1] left of the row's right edge; HP 3 pixels below the
			// top, MP 8 above the bottom.
			drawParams[3] = (short) (target.hp * 100 / target.getStat(0));
			Draw.drawLayer(g, roleCoords[5], 0, rect[0] + rect[2] - targetCoords[1], rect[1] + 3, rect[2], rect[3], drawParams);
			drawParams[3] = (short) (target.mp * 100 / target.getStat(1));
			Draw.drawLayer(g, roleCoords[9], 0, rect[0] + rect[2] - targetCoords[1], rect[1] + rect[3] - 8, rect[2], rect[3],
					drawParams);
		}
	}

	/**
	 * Passes fontHeight times four plus 60 to drawBarFrame, e.g. 12 gives 108, then one text row
	 * per entry, highlighted at selectedIndex(10).
	 */
	private void paintVolume(Graphics g)
	{
		ItemList targetList = model.getList(10);

		Draw.drawBarFrame(g, -1, -1, (Settings.fontHeight << 2) + 60, 0, targetList.size(), -1, false);

		Draw.drawScrollbar(g, 0, targetList.size(), model.selectedIndex(10), false, targetList.size());

		for (int i = 0; i < targetList.size(); i++)
		{
			Draw.drawTextRow(g, targetList.entryAt(i).label, i, i == model.selectedIndex(10), 8);
		}
	}

	/**
	 * Panel 6: shared frame, a paged list of list 6 items, a grid of stat change marks from
	 * gameMenu.statDiffs, then the description box.
	 */
	private void paintSlotChoices(Graphics g)
	{
		paintFrame(g);

		ItemList itemList = model.getList(6);
		if (itemList.size() > 0)
		{
			int startIndex = itemList.windowStart;
			int endIndex = itemList.windowEnd;
			int selectIndex = itemList.selected;

			// Visible rows k is the smallest of page size itemCoords[0], windowEnd - windowStart
			// and list size: page 5, window 0 to 3, size 3 gives k = 3.
			int j = endIndex - startIndex;
			if (j > itemList.size())
			{
				j = itemList.size();
			}
			int k = itemCoords[0];
			if (k > j)
			{
				k = j;
			}
			Draw.layoutRows(itemCoords[2], itemCoords[3], itemCoords[4], itemCoords[5], itemCoords[0], true);
			// The scrollbar gets the selection relative to windowStart and a flag telling whether
			// the list is longer than one page.
			Draw.drawScrollbar(g, itemCoords[5], itemCoords[0], selectIndex - startIndex,
					itemList.size() > itemCoords[0], k);
			for (int i = 0; i < k; i++)
			{
				// Rows show entries from windowStart on; a row is highlighted when its absolute
				// index equals selected.
				Draw.drawItem(g, (InventoryItem) itemList.entryAt(i + startIndex).data, i, selectIndex == (
						i + startIndex));
			}

		}

		Icon statIcons = SpriteCache.getSprite(Draw.iconSheet((byte) 6));

		Icon diffMarks = SpriteCache.getSprite(Draw.iconSheet((byte) 2));

		byte diffs[] = gameMenu.statDiffs;
		int xCapacity, i;
		// Three rows of xCapacity columns inside box [7..10] inset 8 pixels: 9 diffs in a box 112
		// wide give 3 columns, dx = (112 - 16) / 3 = 32. statDiffs needs at least 3 entries, since
		// xCapacity is a divisor.
		xCapacity = diffs.length / 3;
		int xx0 = itemCoords[7] + 8;
		int yy0 = itemCoords[8] + 8;
		int dx = (itemCoords[9] - 16) / xCapacity;
		int dy = (itemCoords[10] - 16) / 3;
		i = 0;
		// nonzero diffs are laid out in three rows
		for (int j = 0; j < diffs.length; j++)
		{
			if (diffs[j] == 0)
			{
				continue;
			}
			int xx, yy;
			// i counts only drawn icons, so they pack without gaps: with xCapacity 3 the fourth
			// nonzero diff starts the second row.
			if (i < xCapacity)
			{
				xx = xx0 + dx * i;
				yy = yy0;
			}
			else if (i < xCapacity << 1)
			{
				xx = xx0 + dx * (i - xCapacity);
				yy = yy0 + dy;
			}
			else
			{
				xx = xx0 + dx * (i - (xCapacity << 1));
				yy = yy0 + (dy << 1);
			}
			// Stat icon j, then mark frame 1 for a positive diff or 2 for a negative one, one
			// pixel right of the icon.
			statIcons.draw(g, j, xx, yy, 0);
			diffMarks.draw(g, diffs[j] <= 0 ? 2 : 1, xx
					+ statIcons.width(j) + 1, yy, 0);
			i++;
		}

		paintDetail(g);
	}

	/**
	 * Panel 7: tabs from list 3 highlighted at selectedIndex(3), the list frame, a paged list of
	 * list 7 items, then the description box.
	 */
	private void paintInventory(Graphics g)
	{
		int index = model.selectedIndex(3);
		ItemList list = model.getList(3);

		int variant;
		ListEntry entry;
		short ix = goodCoords[7];
		int idx = goodCoords[2] + ix;
		short iy = goodCoords[8];

		int idy = goodCoords[3] + iy;
		for (int i = 0; i < list.size(); i++)
		{
			entry = list.entryAt(i);
			variant = i == index ? 1 : 0;
			drawParams[2] = (short) variant;
			Draw.drawLayer(g, goodCoords[6], 0, idx, idy, goodCoords[4], goodCoords[5],
					drawParams);
			Draw.drawTextBox(g, goodCoords[6], entry.label, -1, idx, idy, goodCoords[4],
					goodCoords[5], 8, drawParams);
			idx += goodCoords[9];
			idy += goodCoords[10];
		}

		Draw.drawLayer(g, goodCoords[1], 0, goodCoords[2], goodCoords[3],
				goodCoords[4], goodCoords[5], drawParams);
		Draw.drawLayer(g, goodCoords[1], 1, goodCoords[2], goodCoords[3],
				goodCoords[4], goodCoords[5], drawParams);
		ItemList itemList = model.getList(7);
		if (itemList.size() > 0)
		{
			int startIndex = itemList.windowStart;
			int endIndex = itemList.windowEnd;
			int selectIndex = itemList.selected;

			int j = endIndex - startIndex;
			if (j > itemList.size())
			{
				j = itemList.size();
			}
			int k = goodCoords[0];
			if (k > j)
			{
				k = j;
			}

			Draw.layoutRows(goodCoords[2], goodCoords[3], goodCoords[4], goodCoords[5], goodCoords[0], true);

			Draw.drawScrollbar(g, goodCoords[5], goodCoords[0], selectIndex - startIndex,
					itemList.size() > goodCoords[0], k);

			for (int i = 0; i < k; i++)
			{
				InventoryItem item = (InventoryItem) itemList.entryAt(i + startIndex).data;
				// Rows whose entry holds no item are left empty.
				if (item != null)
				{
					Draw.drawItemSlot(g, item, i, selectIndex == (
							i + startIndex), true);
				}
			}
		}
		paintDetail(g);
	}

	/**
	 * Role panel: optional figure, frame, a stat grid whose value format each GameConfig.statRules
	 * entry chooses, then the hero's name near the frame's bottom-right.
	 */
	private void paintRoleInfo(Graphics g)
	{
		Hero role = gameMenu.getCurrentHero();
		Icon icon;

		if (this.propCoords[12] > 0)
		{
			paintFigure(g, role, Settings.screenWidth / 2, 0, Settings.screenWidth, this.propCoords[2]);
		}

		Draw.drawLayer(g, propCoords[0], 0, propCoords[1], propCoords[2], propCoords[3], propCoords[4], drawParams);
		Draw.drawLayer(g, propCoords[0], 1, propCoords[1], propCoords[2], propCoords[3], propCoords[4], drawParams);

		String statNames[] = GameConfig.statDefs;

		icon = SpriteCache.getSprite(Draw.iconSheet((byte) 6));

		int xx = propCoords[1] + propCoords[5];
		int yy = propCoords[2] + propCoords[6];
		short m = propCoords[7];
		short n = propCoords[8];
		short k = propCoords[9];
		int color = Draw.textColor(0);
		// Stats per line is the ceiling of count over m: 10 stats with m = 3 give 4 per line,
		// drawn as 0-3, 4-7 and 8-9.
		int rows = statNames.length / m;
		if (statNames.length % m > 0)
			rows++;
		for (int i = 0; i < m; i++)
		{

			// The index check ends the last, shorter line.
			for (int j = 0; j < rows && i * rows + j < statNames.length; j++)
			{
				int index = i * rows + j;
				icon.draw(g, index, xx, yy, 0);
				Draw.drawText(g, statNames[index], 0, xx + icon.width(index), yy, color, 0);
				byte rule[] = GameConfig.statRules[index];
				// The rule's first byte picks the value format. The next bytes are role.getStat
				// indexes.
				switch (rule[0])
				{
				case 0:
					Draw.drawStat(g, role.getStat(rule[1]), false, digitFont, xx + n - 3, yy, 2);
					break;
				case 1:
					Draw.drawRange(g, role.getStat(rule[1]), role.getStat(rule[2]), digitFont, xx + n - 3, yy, 2);
					break;
				case 2:
					Draw.drawRatio(g, role.getStat(rule[1]), role.getStat(rule[2]), digitFont, xx + n - 3, yy, 2);
					break;
				}
				xx += n;
			}
			xx = propCoords[1] + propCoords[5];
			yy += k;
		}
		Draw.drawText(g, role.name, 0, propCoords[1] + propCoords[3] - 5, propCoords[2] + propCoords[4] - 5, color, 4);
	}

	/**
	 * Panel 2: same paging as panel 6, but drawEquipSlot also receives the absolute entry index.
	 */
	private void paintEquipSlots(Graphics g)
	{
		paintFrame(g);

		ItemList slotList = model.getList(2);
		if (slotList.size() > 0)
		{
			int startIndex = slotList.windowStart;
			int endIndex = slotList.windowEnd;
			int selectIndex = slotList.selected;

			int j = endIndex - startIndex;
			if (j > slotList.size())
			{
				j = slotList.size();
			}
			int k = itemCoords[0];
			if (k > j)
			{
				k = j;
			}
			Draw.layoutRows(itemCoords[2], itemCoords[3], itemCoords[4], itemCoords[5], itemCoords[0], true);
			Draw.drawScrollbar(g, itemCoords[5], itemCoords[0], selectIndex - startIndex,
					slotList.size() > itemCoords[0], k);
			for (int i = 0; i < k; i++)
			{
				Draw.drawEquipSlot(g, (InventoryItem) slotList.entryAt(i + startIndex).data, startIndex + i, i, selectIndex == (i + startIndex));
			}

		}
		paintDetail(g);
	}

	/**
	 * Description box frame, then the popup text while it is open.
	 */
	private void paintDetail(Graphics g)
	{
		Draw.drawLayer(g, instrCoords[0], 0, instrCoords[1], instrCoords[2], instrCoords[3], instrCoords[4], drawParams);
		Draw.drawLayer(g, instrCoords[0], 1, instrCoords[1], instrCoords[2], instrCoords[3], instrCoords[4], drawParams);
		if (!popup.isClosed())
		{
			popup.update();
			popup.paint(g);
		}
	}

	/**
	 * Clears the popup first, so a missing entry or one without data leaves it empty.
	 */
	public void showDetail(int index, int position)
	{
		ListEntry entry = model.selectedEntry(index);
		popup.clear();
		if (entry == null || entry != null && entry.data == null)
		{
			return;
		}
		StringBuffer buff = new StringBuffer();
		// Positions 0 and 1 show the catalog text of an InventoryItem, and position 2 an ItemInfo's
		// text. Any other position gets an empty string.
		switch (position)
		{
		case 0:
		case 1:
			// Positions 0 and 1 need InventoryItem data and 2 needs ItemInfo; a different type
			// fails the cast.
			InventoryItem item = (InventoryItem) entry.data;
			buff.append(DataTable.getItemInfo(item.itemId).description);
			break;

		case 2:
			ItemInfo info = (ItemInfo) entry.data;
			buff.append(info.description);
			break;
		}
		// Wraps to the box width minus both side margins: width 120 and margin 6 give 108. Text
		// starts inside the side and top margins, with instrCoords[7] rows.
		popup.setText(buff.toString(), instrCoords[3] - (instrCoords[5] << 1));
		int left = instrCoords[1];
		short rows = instrCoords[7];
		int top = instrCoords[2] + instrCoords[6];
		popup.setLayout(left + instrCoords[5], top, 3, rows, Settings.lineHeight, (byte) 0, Settings.fontId, false, true);
		popup.setStyle(textColor);
		popup.setClosable(true);
	}

	/**
	 * Panel 4: shared frame, paged list 4 of ItemInfo entries, cost cells for the selected entry,
	 * then the description box.
	 */
	private void paintSkills(Graphics g)
	{
		drawParams[0] = 5000;
		paintFrame(g);
		ItemList itemList = model.getList(4);
		if (itemList.size() > 0)
		{
			int startIndex = itemList.windowStart;
			int endIndex = itemList.windowEnd;
			int selectIndex = itemList.selected;

			int j = endIndex - startIndex;
			if (j > itemList.size())
			{
				j = itemList.size();
			}
			int k = itemCoords[0];
			if (k > j)
			{
				k = j;
			}
			Draw.layoutRows(itemCoords[2], itemCoords[3], itemCoords[4], itemCoords[5], itemCoords[0], true);
			Draw.drawScrollbar(g, itemCoords[5], itemCoords[0], selectIndex - startIndex,
					itemList.size() > itemCoords[0], k);
			for (int i = 0; i < k; i++)
			{
				Draw.drawItemRow(g, (ItemInfo) itemList.entryAt(i + startIndex).data, i,
						selectIndex == (i + startIndex), false, null);
			}

		}
		// When the list is not empty, the selected entry must exist and hold ItemInfo.
		if (itemList.entries.size() > 0)
		{
			ItemInfo info = (ItemInfo) itemList.selectedEntry().data;
			Hero role = gameMenu.getCurrentHero();
			int left = itemCoords[7] + 5;
			int top = itemCoords[8] + 5;
			int w = itemCoords[9] - 10;
			int costs = 0;
			if (info.modifiers != null)
			{
				Draw.drawText(g, "消耗:", 0, left, top, textColor, 0);
				top += Settings.lineHeight;
				// modifiers holds triples; each goes to role.computeEffectValue, and a first value
				// of -1 labels the cell with statDefs[0], -2 with statDefs[1]. Other codes draw
				// nothing but still use a cell.
				costs = info.modifiers.length / 3;

				for (int j = 0; j < costs; j++)
				{
					int value = role.computeEffectValue(info.modifiers[j * 3], info.modifiers[j * 3 + 1], info.modifiers[j * 3 + 2]);
					if (info.modifiers[j * 3] == -1)
					{
						Draw.drawText(g, GameConfig.statDefs[0], 0, left, top, textColor, 0);
						Draw.drawStat(g, value, false, digitFont, left + w / 2, top + 1, 2);
					}
					else if (info.modifiers[j * 3] == -2)
					{
						Draw.drawText(g, GameConfig.statDefs[1], 0, left, top, textColor, 0);
						Draw.drawStat(g, value, false, digitFont, left + w / 2, top + 1, 2);
					}
					// Two cells per line: even j moves right by half the width, odd j returns left
					// and drops a line, so three triples fill left, right, then left of the next
					// line.
					if (j % 2 == 0)
					{
						left += w / 2;
					}
					else
					{
						left = itemCoords[7] + 5;
						top += Settings.lineHeight;
					}
				}
			}
		}
		paintDetail(g);
	}

	/**
	 * Top part shared by panels 2, 4 and 6: optional figure, list frame, hero tabs and lower box.
	 */
	private void paintFrame(Graphics g)
	{
		Hero role = gameMenu.getCurrentHero();

		// The hero's figure and layer itemCoords[16] are drawn only when that layer id is positive.
		if (itemCoords[16] > 0)
		{
			paintFigure(g, role, this.itemCoords[17] / 2, 0, itemCoords[17], itemCoords[18]);
			Draw.drawLayer(g, this.itemCoords[16], 1, 0, 0, itemCoords[17], itemCoords[18], drawParams);
		}

		Draw.drawLayer(g, this.itemCoords[1], 0, itemCoords[2], itemCoords[3], itemCoords[4], itemCoords[5], drawParams);
		Draw.drawLayer(g, this.itemCoords[1], 1, itemCoords[2], itemCoords[3], itemCoords[4], itemCoords[5], drawParams);
		paintHeroNames(g, this.model.entries(1), this.model.selectedIndex(1), itemCoords[11], itemCoords[12], itemCoords[13], itemCoords[14], itemCoords[15]);

		Draw.drawLayer(g, this.itemCoords[6], 0, itemCoords[7], itemCoords[8], itemCoords[9], itemCoords[10], drawParams);
		Draw.drawLayer(g, this.itemCoords[6], 1, itemCoords[7], itemCoords[8], itemCoords[9], itemCoords[10], drawParams);
	}

	public void release()
	{
		// The figure exists only after paintFigure has run at least once.
		if (figure != null)
		{
			figure.dispose(false);
		}
	}
}
