package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Paints the in-game menu stack from the MenuPanel given to init and forwards soft-key presses to
 * the panel-14 popup. All layout numbers come from the short arrays loaded in the field
 * initialisers and the constructor.
 */
public final class GameScreen extends Page
{
	private MenuPanel model;

	public GameMenu gameMenu;

	private AnimPlayer tileMap;

	private short[] mainCoords = ResourceLoader.a("MMain");
	private short[] roleCoords = ResourceLoader.a("MRole");
	private short[] sysCoords;
	private short[] propCoords = ResourceLoader.a("MProperty");
	private short[] goodCoords = ResourceLoader.a("MGood");
	private short[] itemCoords;
	private short[] instrCoords = ResourceLoader.a("MInstruction");
	private short[] targetCoords;
	private short[] drawParams;

	public short[] logCoords;

	public int textColor;

	private int labelX;

	private Popup popup;
	private Popup softKeys;
	public Popup progressBar;
	public int progress;

	public GameScreen(String title)
	{
		super(title);
		itemCoords = ResourceLoader.a("MItem");
		sysCoords = ResourceLoader.a("MSys");
		targetCoords = ResourceLoader.a("MTarget");
		logCoords = ResourceLoader.a("Mlog");
		// Every layout on this screen starts from MMain, so construction fails right away when it
		// is absent.
		if (mainCoords == null)
		{
			throw new RuntimeException();
		}
		labelX = Draw.b((byte) 0);
		textColor = Draw.b(0);
		popup = new Popup();
		// drawParams is one scratch array shared by every paint call. Index 2 picks the normal (0)
		// or highlighted (1) variant, and index 3 holds a 0–100 fill percentage.
		drawParams = new short[4];
		drawParams[0] = 5000;
		softKeys = Draw.a(GameConfig.d);
		progressBar = new Popup();
	}

	@Override
    public void paint(Graphics g, int status, int effect)
	{
		int ix;
		int i, j;
		Card role;
		Icon prop;
		String str;

		Draw.a(g, mainCoords[0], 0, 0, 0, DisplayInfo.g, DisplayInfo.h, drawParams);
		Draw.a(g, mainCoords[0], 1, 0, 0, DisplayInfo.g, DisplayInfo.h, drawParams);

		// Runs N + 1 times, so idx == N is the top panel.
		for (int idx = 0, N = model.e(), size = idx + N; idx <= size; idx++)
		{
			final boolean popupShown = GameScreen.this.model.b() == 12;
			// 弹出窗
			final boolean condition = idx == model.e() ? true : popupShown && model.e() - idx <= 1;
			if (condition)
			{
				final int panel = model.h(idx);
				switch (panel)
				{
				case 0:
                    ix = mainCoords[2];
                    j = mainCoords[3];
                    i = mainCoords[4];
                    int k = mainCoords[5];
                    Draw.a(g, mainCoords[1], 0, ix, j, i, k, drawParams);
                    Draw.a(g, mainCoords[1], 1, ix, j, i, k, drawParams);
                    // Passes the horizontal centre of the frame's inner area, inset by 2 px. For
                    // example, x 10 and width 100 give inner x 12, width 96 and centre 60.
                    paintTileMap(g, gameMenu.b(), ix + 2 + (i - 4) / 2, j + 2, i - 4, k - 4);
                    paintItems(g, this.model.d(1), this.model.b(1), mainCoords[6], mainCoords[7], mainCoords[8], mainCoords[9], mainCoords[10]);
                    ix = mainCoords[12];
                    j = mainCoords[13];
                    int jTmp = model.b(0);
                    Vector vec = this.model.d(0);
                    // Menu entries step by mainCoords[14]/[15]. Only the entry at model.b(0) is
                    // drawn highlighted.
                    for (i = 0; i < vec.size(); i++)
                    {
                        if (i == jTmp)
                        {
                            drawParams[2] = 1;
                        }
                        else
                        {
                            drawParams[2] = 0;
                        }
                        Draw.a(g, mainCoords[11], 0, ix, j, DisplayInfo.g, DisplayInfo.h, drawParams);
                        Draw.a(g, mainCoords[11], ((MenuEntry) vec.elementAt(i)).b, -1, ix, j, DisplayInfo.g, DisplayInfo.h,
                                8, drawParams);
                        ix += mainCoords[14];
                        j += mainCoords[15];
                    }
                    ix = roleCoords[1];
                    // This y is measured from the screen height, so the role strip follows the
                    // bottom edge.
                    j = DisplayInfo.h + roleCoords[2];
                    Draw.a(g, roleCoords[0], 0, ix, j, roleCoords[3], roleCoords[4], drawParams);
                    Draw.a(g, roleCoords[0], 1, ix, j, roleCoords[3], roleCoords[4], drawParams);
                    role = gameMenu.b();
                    // Bar fill as an integer percentage. For example, 30 of 120 gives 25.
                    drawParams[3] = (short) (role.j * 100 / role.a(0));
                    Draw.a(g, roleCoords[5], 0, ix + roleCoords[6], j + roleCoords[7], roleCoords[8], 0, drawParams);
                    Draw.a(g, role.j, role.a(0), labelX, ix + roleCoords[6] + 3, j + roleCoords[7] + roleCoords[22], 6);
                    drawParams[3] = (short) (role.k * 100 / role.a(1));
                    Draw.a(g, roleCoords[9], 0, ix + roleCoords[10], j + roleCoords[11], roleCoords[12], 0, drawParams);
                    Draw.a(g, role.k, role.a(1), labelX, ix + roleCoords[10] + 3, j + roleCoords[11] + roleCoords[22], 6);
                    str = new String();
                    (prop = SpriteCache.c(5000 + roleCoords[13])).a(g, ix + roleCoords[14], j + roleCoords[15], 0);
                    // Appending to an empty string turns role.e into text.
                    Draw.a(g, role.e + str, 0, ix + roleCoords[14] + prop.a(0) + 5, j + roleCoords[15] + prop.b(0), textColor, 6);
                    Draw.a(g, Stats.a(role.a, role.e, 0) - role.i, Stats.a(role.a, role.e, 0), labelX, ix + roleCoords[17], j + roleCoords[18], 0);
                    ix += roleCoords[19] + Icon.a(roleCoords[21], roleCoords[3]);
                    j += roleCoords[20] + Icon.a(roleCoords[21], roleCoords[4]);
                    Draw.a(g, SaveManager.c, labelX, Draw.a((byte) 5), true, ix, j);
                    break;

				case 1:
					paintRoleInfo(g);
					break;

				case 2:
					paintSkillList(g);
					break;

				case 4:
					paintItemInfo(g);
					break;

				case 5:
					paintSlots(g);
					break;

				case 6:
					paintBoard(g);
					break;

				case 7:
					paintEquipped(g);
					break;

				case 8:
				case 9:
					i = model.b(panel);
					Draw.a(g, model.d(panel), i);
					break;

				case 10:
					paintTargets(g);
					break;

				case 11:
					paintCatalog(g);
					break;

				case 12:
					// Only save, load and back-to-title have a prompt. Any other value leaves the
					// panel without text.
					switch (model.d())
					{
					case 8:
						Draw.a(g, "是否保存存档？", textColor);
						break;
					case 9:
						Draw.a(g, "是否读取存档？", textColor);
						break;
					case 5:
						Draw.a(g, "是否回到标题菜单？", textColor);
						break;
					}

					break;

				case 13:
					Draw.a(g, logCoords[0], 0, logCoords[1], logCoords[2], logCoords[3], logCoords[4], drawParams);
					Draw.a(g, logCoords[0], 1, logCoords[1], logCoords[2], logCoords[3], logCoords[4], drawParams);
					if (!progressBar.b())
					{
						progressBar.c();
						progressBar.a(g);
					}
					StringBuffer strG = new StringBuffer();
					strG.append("游戏完成度  ");
					strG.append(progress);
					strG.append(" %");
					Draw.a(g, strG.toString(), 0, logCoords[1] + logCoords[8], logCoords[2] + logCoords[4] - logCoords[9], textColor, 6);
					break;

				case 14:
					Draw.a(g, softKeys);
					break;
				}
			}
		}
		// Drawn after every panel so the soft-key labels stay on top.
		Draw.a(g, "确定", "取消");
	}

	public void init(Object data)
	{
		model = (MenuPanel) data;
		(model.a(2)).a(itemCoords[0]);
		(model.a(6)).a(itemCoords[0]);
		(model.a(4)).a(itemCoords[0]);
		(model.a(7)).a(goodCoords[0]);
	}

	/**
	 * Always returns false, even after a soft-key command has been handled.
	 */
	public boolean handleKey(int key, int art)
	{
		if (!popup.b())
		{
			popup.c();
		}

		// Commands 2 and 3 only act while the soft-key popup (panel 14) is on top.
		if (model.b() == 14 && softKeys != null)
		{
			if (Commands.a(2))
			{
				softKeys.c = false;
				softKeys.a();
			}
			else if (Commands.a(3))
			{
				softKeys.c = true;
				softKeys.a();
			}
		}
		return false;
	}

	private void paintItems(Graphics g, Vector list, int index, int index1, int x0, int y0, int dx, int dy)
	{
		int variant;
		int x = x0;
		int y = y0;
		for (int i = 0; i < list.size(); i++)
		{
			Card card = (Card) ((MenuEntry) list.elementAt(i)).c;
			if (index == i)
			{
				variant = 1;
			}
			else
			{
				variant = 0;
			}
			drawParams[2] = (short) variant;
			Draw.a(g, index1, 1, x, y, DisplayInfo.g, DisplayInfo.h, drawParams);
			Draw.a(g, index1, card.d, -1, x, y, 0, 0, 8, drawParams);
			x += dx;
			y += dy;
		}
	}

	private void paintTileMap(Graphics g, Card role, int ox, int oy, int width, int height)
	{
		// Created on first use and then only rebound to the current role's data.
		if (tileMap == null)
		{
			tileMap = new AnimPlayer(role.h, (byte) 2, (byte) 1);
		}
		else
		{
			tileMap.b(role.h);
		}
		tileMap.b(ox, oy, width, height);
		// The animation is set only when it differs from the current one, not on every frame.
		if (tileMap.g != role.r + 6)
		{
			tileMap.a(role.r + 6);
		}
		tileMap.a(g);
		tileMap.d();
	}

	private void paintSlots(Graphics g)
	{
		int variant;
		MenuEntry entry;
		ItemList list = model.a(5);
		int jTmp = model.b(5);
		int idx = sysCoords[1];
		int idy = sysCoords[2];
		// Slots step by sysCoords[3]/[4]. The slot at model.b(5) is highlighted.
		for (int i = 0; i < list.e(); i++)
		{
			entry = list.b(i);
			variant = i == jTmp ? 1 : 0;
			drawParams[2] = (short) variant;
			Draw.a(g, sysCoords[0], 0, idx, idy, DisplayInfo.g, DisplayInfo.h, drawParams);
			Draw.a(g, sysCoords[0], entry.b, -1, idx, idy, DisplayInfo.g, DisplayInfo.h, 8, drawParams);
			idx += sysCoords[3];
			idy += sysCoords[4];
		}
	}

	private void paintCatalog(Graphics g)
	{
		ItemList itemList = model.a(11);

		int targetCount = itemList.e();
		// When the list's e flag is set, no row is highlighted.
		int indexSelect = itemList.e ? -1 : itemList.b;

		Draw.a(g, -1, -1, targetCoords[0], 0, targetCount, -1, false);

		Draw.a(g, 0, targetCount, indexSelect, false, targetCount);

		int magic = Draw.a();

		drawParams[2] = 0;
		for (int i = 0; i < targetCount; i++)
		{
			MenuEntry entry = itemList.b(i);
			Card roleFile = (Card) entry.c;
			// Row i's rectangle is taken from Draw.a[i + 1].
			int item[] = Draw.a[i + 1];
			Draw.a(g, magic, roleFile.d, -1, item[0], item[1], item[2], item[3], 7, drawParams);
			drawParams[3] = (short) (roleFile.j * 100 / roleFile.a(0));
			Draw.a(g, roleCoords[5], 0, item[0] + item[2] - targetCoords[1], item[1] + 3, item[2], item[3], drawParams);
			drawParams[3] = (short) (roleFile.k * 100 / roleFile.a(1));
			Draw.a(g, roleCoords[9], 0, item[0] + item[2] - targetCoords[1], item[1] + item[3] - 8, item[2], item[3],
					drawParams);
		}
	}

	private void paintTargets(Graphics g)
	{
		ItemList targetList = model.a(10);

		Draw.a(g, -1, -1, (DisplayInfo.p << 2) + 60, 0, targetList.e(), -1, false);

		Draw.a(g, 0, targetList.e(), model.b(10), false, targetList.e());

		for (int i = 0; i < targetList.e(); i++)
		{
			Draw.a(g, targetList.b(i).b, i, i == model.b(10), 8);
		}
	}

	private void paintBoard(Graphics g)
	{
		paintFrame(g, true);

		ItemList itemList = model.a(6);
		if (itemList.e() > 0)
		{
			int startIndex = itemList.c;
			int endIndex = itemList.d;
			int selectIndex = itemList.b;

			int j = 0;
			// Visible rows = min(page size, end − start, list size). For example, a window of
			// 3..10, 20 items and itemCoords[0] = 5 give 5 rows.
			j = endIndex - startIndex;
			if (j > itemList.e())
			{
				j = itemList.e();
			}
			int k = 0;
			k = itemCoords[0];
			if (k > j)
			{
				k = j;
			}
			Draw.a(itemCoords[2], itemCoords[3], itemCoords[4], itemCoords[5], itemCoords[0], true);
			Draw.a(g, itemCoords[5], itemCoords[0], selectIndex - startIndex,
					itemList.e() <= itemCoords[0] ? false : true, k);
			for (int i = 0; i < k; i++)
			{
				Draw.a(g, (GameItem) itemList.b(i + startIndex).c, i, selectIndex == (
						i + startIndex));
			}

		}

		Icon armorIconSprite = SpriteCache.c(Draw.a((byte) 6));

		Icon packIconSprite = SpriteCache.c(Draw.a((byte) 2));

		byte board[] = gameMenu.a;
		int xCapacity, yCapacity, i;
		// Non-empty cells fill three rows of length/3 columns inside an 8 px inset on each side.
		// For example, with 12 cells there are 4 columns, and the fifth non-empty cell starts the
		// second row.
		xCapacity = board.length / 3;
		int xx0 = itemCoords[7] + 8;
		int yy0 = itemCoords[8] + 8;
		int dx = (itemCoords[9] - 16) / xCapacity;
		int dy = (itemCoords[10] - 16) / 3;
		i = 0;
		// non-empty board cells are laid out in three rows
		for (int j = 0; j < board.length; j++)
		{
			// Empty cells take no grid slot, because i counts only the cells drawn.
			if (board[j] == 0)
			{
				continue;
			}
			int xx, yy;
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
			armorIconSprite.a(g, j, xx, yy, 0);
			// The marker uses frame 2 for negative cell values and frame 1 for positive ones.
			packIconSprite.a(g, board[j] <= 0 ? 2 : 1, xx
					+ armorIconSprite.a(i) + 1, yy, 0);
			i++;
		}

		paintSoftKeys(g);
	}

	private void paintEquipped(Graphics g)
	{
		int index = model.b(3);
		ItemList list = model.a(3);

		int variant;
		MenuEntry entry;
		short ix = goodCoords[7];
		int idx = goodCoords[2] + ix;
		short iy = goodCoords[8];

		int idy = goodCoords[3] + iy;
		for (int i = 0; i < list.e(); i++)
		{
			entry = list.b(i);
			variant = i == index ? 1 : 0;
			drawParams[2] = (short) variant;
			Draw.a(g, goodCoords[6], 0, idx, idy, goodCoords[4], goodCoords[5],
					drawParams);
			Draw.a(g, goodCoords[6], entry.b, -1, idx, idy, goodCoords[4],
					goodCoords[5], 8, drawParams);
			idx += goodCoords[9];
			idy += goodCoords[10];
		}

		Draw.a(g, goodCoords[1], 0, goodCoords[2], goodCoords[3],
				goodCoords[4], goodCoords[5], drawParams);
		Draw.a(g, goodCoords[1], 1, goodCoords[2], goodCoords[3],
				goodCoords[4], goodCoords[5], drawParams);
		ItemList itemList = model.a(7);
		if (itemList.e() > 0)
		{
			int startIndex = itemList.c;
			int endIndex = itemList.d;
			int selectIndex = itemList.b;

			int j = 0;
			j = endIndex - startIndex;
			if (j > itemList.e())
			{
				j = itemList.e();
			}
			int k = 0;
			k = goodCoords[0];
			if (k > j)
			{
				k = j;
			}

			Draw.a(goodCoords[2], goodCoords[3], goodCoords[4], goodCoords[5], goodCoords[0], true);

			Draw.a(g, goodCoords[5], goodCoords[0], selectIndex - startIndex,
					itemList.e() <= goodCoords[0] ? false : true, k);

			for (int i = 0; i < k; i++)
			{
				GameItem item = (GameItem) itemList.b(i + startIndex).c;
				// Null entries keep their row but draw nothing.
				if (item != null)
				{
					Draw.a(g, item, i, selectIndex == (
							i + startIndex), true);
				}
			}
		}
		paintSoftKeys(g);
	}

	private void paintRoleInfo(Graphics g)
	{
		Card role = gameMenu.b();
		Icon icon;

		if (this.propCoords[12] > 0)
		{
			paintTileMap(g, role, DisplayInfo.g / 2, 0, DisplayInfo.g, this.propCoords[2]);
		}

		Draw.a(g, propCoords[0], 0, propCoords[1], propCoords[2], propCoords[3], propCoords[4], drawParams);
		Draw.a(g, propCoords[0], 1, propCoords[1], propCoords[2], propCoords[3], propCoords[4], drawParams);

		String strArr[] = Strings.u;

		icon = SpriteCache.c(Draw.a((byte) 6));

		int xx = propCoords[1] + propCoords[5];
		int yy = propCoords[2] + propCoords[6];
		short m = propCoords[7];
		short n = propCoords[8];
		short k = propCoords[9];
		int paragraph = Draw.b(0);
		// Lines hold rows = ceil(labels / m) entries, so label i*rows + j sits in line i, column
		// j. For example, 7 labels with m = 3 give lines 0–2, 3–5 and 6.
		int rows = strArr.length / m;
		if (strArr.length % m > 0)
			rows++;
		for (int i = 0; i < m; i++)
		{

			for (int j = 0; j < rows && i * rows + j < strArr.length; j++)
			{
				int index = i * rows + j;
				icon.a(g, index, xx, yy, 0);
				Draw.a(g, strArr[index], 0, xx + icon.a(index), yy, paragraph, 0);
				byte dat[] = Strings.v[index];
				// Strings.v's first byte picks the value format. The next bytes are role.a
				// indexes.
				switch (dat[0])
				{
				case 0:
					Draw.a(g, role.a((int) dat[1]), false, labelX, xx + n - 3, yy, 2);
					break;
				case 1:
					Draw.b(g, role.a((int) dat[1]), role.a((int) dat[2]), labelX, xx + n - 3, yy, 2);
					break;
				case 2:
					Draw.a(g, role.a((int) dat[1]), role.a((int) dat[2]), labelX, xx + n - 3, yy, 2);
					break;
				}
				xx += n;
			}
			xx = propCoords[1] + propCoords[5];
			yy += k;
		}
		Draw.a(g, role.d, 0, propCoords[1] + propCoords[3] - 5, propCoords[2] + propCoords[4] - 5, paragraph, 4);
	}

	private void paintSkillList(Graphics g)
	{
		paintFrame(g, true);

		ItemList skillList = model.a(2);
		if (skillList.e() > 0)
		{
			int startIndex = skillList.c;
			int endIndex = skillList.d;
			int selectIndex = skillList.b;

			int j = 0;
			j = endIndex - startIndex;
			if (j > skillList.e())
			{
				j = skillList.e();
			}
			int k = 0;
			k = itemCoords[0];
			if (k > j)
			{
				k = j;
			}
			Draw.a(itemCoords[2], itemCoords[3], itemCoords[4], itemCoords[5], itemCoords[0], true);
			Draw.a(g, itemCoords[5], itemCoords[0], selectIndex - startIndex,
					skillList.e() <= itemCoords[0] ? false : true, k);
			for (int i = 0; i < k; i++)
			{
				Draw.a(g, (GameItem) skillList.b(i + startIndex).c, startIndex + i, i, selectIndex == (i + startIndex));
			}

		}
		paintSoftKeys(g);
	}

	private void paintSoftKeys(Graphics g)
	{
		Draw.a(g, instrCoords[0], 0, instrCoords[1], instrCoords[2], instrCoords[3], instrCoords[4], drawParams);
		Draw.a(g, instrCoords[0], 1, instrCoords[1], instrCoords[2], instrCoords[3], instrCoords[4], drawParams);
		if (!popup.b())
		{
			popup.c();
			popup.a(g);
		}
	}

	public void showDetail(int index, int position)
	{
		MenuEntry state = model.e(index);
		// Runs before the null check, so a missing entry or one without data still reaches the
		// popup.
		popup.e();
		if (state == null || state != null && state.c == null)
		{
			return;
		}
		Object o = (Object) state.c;
		StringBuffer buff = new StringBuffer();
		// Positions 0 and 1 show the catalog text of a GameItem, and position 2 an ItemInfo's
		// text. Any other position gets an empty string.
		switch (position)
		{
		case 0:
		case 1:
			GameItem item = (GameItem) o;
			buff.append(Catalog.d(item.b).d);
			break;

		case 2:
			ItemInfo info1 = (ItemInfo) o;
			buff.append(info1.d);
			break;
		}
		// The wrap width leaves instrCoords[5] of padding on both sides.
		popup.a(buff.toString(), instrCoords[3] - (instrCoords[5] << 1));
		int left = instrCoords[1];
		short m = instrCoords[7];
		int top = instrCoords[2] + instrCoords[6];
		popup.a(left + instrCoords[5], top, 3, m, Strings.Q, (byte) 0, DisplayInfo.s, false, true);
		popup.a(textColor);
		popup.a(true);
	}

	private void paintItemInfo(Graphics g)
	{
		// Restores index 0 of the shared drawParams to the value set in the constructor.
		drawParams[0] = 5000;
		paintFrame(g, true);
		ItemList itemList = model.a(4);
		if (itemList.e() > 0)
		{
			int startIndex = itemList.c;
			int endIndex = itemList.d;
			int selectIndex = itemList.b;

			int j = 0;
			j = endIndex - startIndex;
			if (j > itemList.e())
			{
				j = itemList.e();
			}
			int k = 0;
			k = itemCoords[0];
			if (k > j)
			{
				k = j;
			}
			Draw.a(itemCoords[2], itemCoords[3], itemCoords[4], itemCoords[5], itemCoords[0], true);
			Draw.a(g, itemCoords[5], itemCoords[0], selectIndex - startIndex,
					itemList.e() <= itemCoords[0] ? false : true, k);
			for (int i = 0; i < k; i++)
			{
				Draw.a(g, (ItemInfo) itemList.b(i + startIndex).c, i,
						selectIndex == (i + startIndex), false, null);
			}

		}
		if (itemList.a.size() > 0)
		{
			ItemInfo info = (ItemInfo) itemList.a().c;
			Card role = gameMenu.b();
			int left = itemCoords[7] + 5;
			int top = itemCoords[8] + 5;
			int w = itemCoords[9] - 10;
			int m = 0;
			if (info.q != null)
			{
				Draw.a(g, "消耗:", 0, left, top, textColor, 0);
				top += Strings.Q;
				// Costs are stored as triples. The first value −1 or −2 picks the label.
				m = info.q.length / 3;

				for (int j = 0; j < m; j++)
				{
					int value = role.a(info.q[j * 3], info.q[j * 3 + 1], info.q[j * 3 + 2]);
					if (info.q[j * 3] == -1)
					{
						Draw.a(g, Strings.u[0], 0, left, top, textColor, 0);
						Draw.a(g, value, false, labelX, left + w / 2, top + 1, 2);
					}
					else if (info.q[j * 3] == -2)
					{
						Draw.a(g, Strings.u[1], 0, left, top, textColor, 0);
						Draw.a(g, value, false, labelX, left + w / 2, top + 1, 2);
					}
					// Two costs per line: an even j moves to the right half, an odd j starts a new
					// line.
					if (j % 2 == 0)
					{
						left += w / 2;
					}
					else
					{
						left = itemCoords[8] + 5;
						top += Strings.Q;
					}
				}
			}
		}
		paintSoftKeys(g);
	}

	private void paintFrame(Graphics g, boolean uCom)
	{
		Card role = gameMenu.b();

		// The tile map background is drawn only when the layout gives it a positive sprite id.
		if (itemCoords[16] > 0)
		{
			paintTileMap(g, role, this.itemCoords[17] / 2, 0, itemCoords[17], itemCoords[18]);
			Draw.a(g, this.itemCoords[16], 1, 0, 0, itemCoords[17], itemCoords[18], drawParams);
		}

		Draw.a(g, this.itemCoords[1], 0, itemCoords[2], itemCoords[3], itemCoords[4], itemCoords[5], drawParams);
		Draw.a(g, this.itemCoords[1], 1, itemCoords[2], itemCoords[3], itemCoords[4], itemCoords[5], drawParams);
		paintItems(g, this.model.d(1), this.model.b(1), itemCoords[11], itemCoords[12], itemCoords[13], itemCoords[14], itemCoords[15]);

		Draw.a(g, this.itemCoords[6], 0, itemCoords[7], itemCoords[8], itemCoords[9], itemCoords[10], drawParams);
		Draw.a(g, this.itemCoords[6], 1, itemCoords[7], itemCoords[8], itemCoords[9], itemCoords[10], drawParams);
	}

	public void release()
	{
		// The tile map exists only after paintTileMap has run at least once.
		if (tileMap != null)
		{
			tileMap.a(false);
		}
	}
}
