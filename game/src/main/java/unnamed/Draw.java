package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Drawing helpers of the game. Anchor codes are Icon's. A layer L is sprite p[0] + L (p[0] is
 * 5000, so /other/L.img); p[2] picks the highlighted variant, p[3] the fill of a bar. Text uses
 * the lcdui fonts of FontManager; a missing sprite draws nothing.
 */
public final class Draw {
    /** Row rectangles {x, y, w, h}: slots[0] the whole list box, row i in slots[i + 1]. */
    public static int[][] slots = new int[1][4];

    // Sheets for iconSheet(k), k 0..6, and digit fonts for digitFont(k), k 0..1.
    private static final short[] ICONS = {5001, 5001, 5001, 5001, 5001, 5001, 5001};
    private static final byte[] DIGIT_FONTS = {0, 0};
    // 0 text, 1 highlighted text, 2 disabled text, 3 box fill, 4 frame line.
    private static final int[] COLORS = {0xFFFFFF, 0xFFFF00, 0x808080, 0x102040, 0xC0C0C0};
    // Status marks of drawCardStats, in argument order.
    private static final int[] MARKS = {0x00FF00, 0x8000FF, 0xFF8000, 0x0080FF, 0xFF0000};
    private static final int PAD = 4;

    /** The text layer: no background sheet of its own, so text boxes use the whole box. */
    public static int textLayer() {
        return 0;
    }

    public static int iconSheet(byte k) {
        return ICONS[k];
    }

    public static int digitFont(byte k) {
        return DIGIT_FONTS[k];
    }

    public static int textColor(int k) {
        return COLORS[k];
    }

    public static int animFrame(int n) {
        return n > 0 ? (int) (System.currentTimeMillis() / 100 % n) : 0;
    }

    /** The help popup: wrapped to the screen less margins, centred, as many rows as half a screen. */
    public static Popup createPopup(String text) {
        Popup p = new Popup();
        int rows = Math.max(1, Settings.screenHeight / 2 / Settings.lineHeight);
        p.setText(text, Settings.screenWidth - 40);
        p.setLayout(20, (Settings.screenHeight - rows * Settings.lineHeight) / 2, 3, rows,
                Settings.lineHeight, (byte) 0, Settings.fontId, false, true);
        return p;
    }

    /** Cell part (+ 2 when highlighted and the sheet has it) repeated over the box; h = 0 a bar. */
    public static void drawLayer(Graphics g, int layer, int part, int x, int y, int w, int h, short[] p) {
        Icon s = SpriteCache.getSprite(p[0] + layer);
        if (s == null) {
            return;
        }
        int cell = part + 2 * p[2] < s.cellW.length ? part + 2 * p[2] : part;
        if (h == 0) {
            w = w * p[3] / 100;
            h = s.height(cell);
        }
        SpriteCache.tileSprite(g, s, cell, x, y, w, h, 0);
    }

    /**
     * The text anchored in the box, which the layer's sheet (when it has one) narrows to its own
     * cell; colour by p[2] (0 normal, 1 highlighted).
     */
    public static void drawTextBox(Graphics g, int layer, String text, int c, int x, int y, int w, int h, int anchor, short[] p) {
        Icon s = layer > 0 ? SpriteCache.getSprite(p[0] + layer) : null;
        if (s != null) {
            w = Math.min(w, s.width(0));
            h = Math.min(h, s.height(0));
        }
        drawText(g, text, 0, x - Icon.anchorX(anchor, w), y - Icon.anchorY(anchor, h), c == -1 ? COLORS[p[2]] : c, anchor);
    }

    /** Colour 0 is the default text colour. */
    public static void drawText(Graphics g, String text, int style, int x, int y, int color, int anchor) {
        text(g, FontManager.font(), text, x, y, color == 0 ? COLORS[0] : color, anchor);
    }

    public static void drawStat(Graphics g, int value, boolean b, int font, int x, int y, int anchor) {
        text(g, digits(font), String.valueOf(value), x, y, COLORS[0], anchor);
    }

    public static void drawRatio(Graphics g, int value, int max, int font, int x, int y, int anchor) {
        text(g, digits(font), value + "/" + max, x, y, COLORS[0], anchor);
    }

    public static void drawRange(Graphics g, int a, int b, int font, int x, int y, int anchor) {
        text(g, digits(font), a + "-" + b, x, y, COLORS[0], anchor);
    }

    public static void drawMoney(Graphics g, int amount, int font, int iconId, boolean b, int x, int y) {
        Icon icon = SpriteCache.getSprite(iconId);
        if (icon != null) {
            icon.draw(g, 0, x, y, 0);
            x += icon.width(0) + 2;
        }
        text(g, digits(font), String.valueOf(amount), x, y, COLORS[0], 0);
    }

    public static void drawPrompt(Graphics g, String text, int color) {
        int w = FontManager.font().stringWidth(text) + 4 * PAD;
        int h = Settings.lineHeight + 4 * PAD;
        box(g, (Settings.screenWidth - w) / 2, (Settings.screenHeight - h) / 2, w, h, COLORS[3]);
        drawText(g, text, 0, Settings.screenWidth / 2, Settings.screenHeight / 2, color, 8);
    }

    public static void drawPopup(Graphics g, Popup p) {
        int h = Math.min(p.rows, p.lineCount) * p.lineHeight + 2 * PAD;
        box(g, p.x - PAD, p.y - PAD, Settings.screenWidth - 2 * (p.x - PAD), h, COLORS[3]);
        p.paint(g);
    }

    /** Confirm and cancel labels in the bottom corners, confirm on the left when leftSoftKeyConfirm. */
    public static void drawSoftKeys(Graphics g, String left, String right) {
        if (!Settings.leftSoftKeyConfirm) {
            String t = left;
            left = right;
            right = t;
        }
        drawText(g, left, 0, Settings.softKeyMargin, Settings.screenHeight - 2, 0, 6);
        drawText(g, right, 0, Settings.screenWidth - Settings.softKeyMargin, Settings.screenHeight - 2, 0, 4);
    }

    /** Save slots: number and time label per row, the heroes' marks as cells of a sheet after it. */
    public static void drawSlotList(Graphics g, Vector entries, int selected) {
        drawBarFrame(g, -1, -1, Settings.screenWidth - 40, 0, entries.size(), -1, false);
        Icon faces = SpriteCache.getSprite(ICONS[3]);
        for (int i = 0; i < entries.size(); i++) {
            ListEntry e = (ListEntry) entries.elementAt(i);
            int[] r = slots[i + 1];
            drawText(g, (i + 1) + ". " + e.label, 0, r[0], r[1] + r[3] / 2, COLORS[i == selected ? 1 : 0], 7);
            int[] marks = (int[]) e.data;
            for (int k = 0; marks != null && faces != null && k < marks.length; k++) {
                if (marks[k] < faces.cellW.length) {
                    faces.draw(g, marks[k], r[0] + r[2] - (k + 1) * (r[3] + 1), r[1], r[3], r[3], 0);
                }
            }
        }
        drawScrollbar(g, 0, entries.size(), selected, false, entries.size());
    }

    /** A list box of rows text rows; x = y = -1 centre it, c = -1 is the default fill. */
    public static void drawBarFrame(Graphics g, int x, int y, int w, int h, int rows, int c, boolean b) {
        h = Math.max(h, rows * Settings.lineHeight + 2 * PAD);
        x = x == -1 ? (Settings.screenWidth - w) / 2 : x;
        y = y == -1 ? (Settings.screenHeight - h) / 2 : y;
        box(g, x, y, w, h, c == -1 ? COLORS[3] : c);
        layoutRows(x, y, w, h, rows, b);
    }

    /** Marks the selected row and, when there are more rows than shown, the scroll arrows. */
    public static void drawScrollbar(Graphics g, int a, int pageRows, int selRow, boolean more, int visibleRows) {
        if (selRow >= 0 && selRow < visibleRows && selRow + 1 < slots.length) {
            int[] r = slots[selRow + 1];
            g.setColor(COLORS[1]);
            g.drawRect(r[0], r[1], r[2] - 1, r[3] - 1);
        }
        if (more) {
            int[] r = slots[0];
            int cx = r[0] + r[2] - PAD;
            g.setColor(COLORS[4]);
            g.fillTriangle(cx - 3, r[1] + 5, cx + 3, r[1] + 5, cx, r[1] + 1);
            g.fillTriangle(cx - 3, r[1] + r[3] - 5, cx + 3, r[1] + r[3] - 5, cx, r[1] + r[3] - 1);
        }
    }

    public static void layoutRows(int x, int y, int w, int h, int rows, boolean b) {
        if (slots.length < rows + 1) {
            slots = new int[rows + 1][4];
        }
        set(slots[0], x, y, w, h);
        int rowH = rows > 0 ? (h - 2 * PAD) / rows : 0;
        for (int i = 0; i < rows; i++) {
            set(slots[i + 1], x + PAD, y + PAD + i * rowH, w - 2 * PAD, rowH);
        }
    }

    public static void drawItem(Graphics g, InventoryItem item, int row, boolean sel) {
        if (item == null) {
            row(g, row, "卸下装备", null, sel);
        } else {
            drawItemSlot(g, item, row, sel, true);
        }
    }

    public static void drawItemSlot(Graphics g, InventoryItem item, int row, boolean sel, boolean b) {
        row(g, row, DataTable.getItemInfo(item.itemId).name, item.count > 1 ? "x" + item.count : null, sel);
    }

    public static void drawEquipSlot(Graphics g, InventoryItem item, int slot, int row, boolean sel) {
        row(g, row, item == null ? "-" : DataTable.getItemInfo(item.itemId).name, null, sel);
    }

    /** A skill row; greyed when user is given and cannot pay its cost. */
    public static void drawItemRow(Graphics g, ItemInfo info, int row, boolean sel, boolean b, Hero user) {
        int[] r = slots[row + 1];
        int color = user != null && !Stats.canCast(user, info) ? COLORS[2] : COLORS[sel ? 1 : 0];
        drawText(g, info.name, 0, r[0] + 2, r[1] + r[3] / 2, color, 7);
    }

    public static void drawTextRow(Graphics g, String label, int row, boolean sel, int anchor) {
        int[] r = slots[row + 1];
        drawText(g, label, 0, r[0] - Icon.anchorX(anchor, r[2]), r[1] - Icon.anchorY(anchor, r[3]), COLORS[sel ? 1 : 0], anchor);
    }

    public static void drawCardStats(Graphics g, int x, int y, boolean s3, boolean s4, boolean s1, boolean s2, boolean s5, int c) {
        boolean[] on = {s3, s4, s1, s2, s5};
        for (int i = 0; i < on.length; i++) {
            if (on[i]) {
                g.setColor(MARKS[i]);
                g.fillRect(x + i * 5, y, 4, 4);
            }
        }
    }

    /**
     * Kind 1 a box border, 4 and 5 a marker pointing down at (x, y) over an enemy or a party
     * unit, 6 a box centred on (x, y).
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h, int kind) {
        g.setColor(kind == 4 ? 0xFF4040 : kind == 5 ? 0x40FF40 : COLORS[kind == 6 ? 1 : 4]);
        if (kind == 4 || kind == 5) {
            g.fillTriangle(x - 5, y - 8, x + 5, y - 8, x, y);
        } else if (kind == 6) {
            g.drawRect(x - w / 2, y - h / 2, w - 1, h - 1);
        } else {
            g.drawRect(x, y, w - 1, h - 1);
        }
    }

    /** A one-line box of width w whose middle is y. */
    public static void drawFrame(Graphics g, int x, int y, int w, boolean b) {
        int h = Settings.lineHeight + PAD;
        box(g, x, y - h / 2, w, h, COLORS[3]);
    }

    public static void drawIcon(Graphics g, int layer, int iconId, int frame, int x, int y, int w, int h, int anchor, short[] p) {
        Icon s = SpriteCache.getSprite(iconId);
        if (s != null) {
            s.draw(g, frame, x - Icon.anchorX(anchor, w), y - Icon.anchorY(anchor, h), anchor);
        }
    }

    public static void drawNumber(Graphics g, int layer, int font, int value, boolean b, int x, int y, int w, int h, int anchor, short[] p) {
        drawStat(g, value, b, font, x - Icon.anchorX(anchor, w), y - Icon.anchorY(anchor, h), anchor);
    }

    private static void row(Graphics g, int row, String left, String right, boolean sel) {
        int[] r = slots[row + 1];
        int color = COLORS[sel ? 1 : 0];
        drawText(g, left, 0, r[0] + 2, r[1] + r[3] / 2, color, 7);
        if (right != null) {
            drawText(g, right, 0, r[0] + r[2] - 2, r[1] + r[3] / 2, color, 3);
        }
    }

    private static void box(Graphics g, int x, int y, int w, int h, int fill) {
        g.setColor(fill);
        g.fillRect(x, y, w, h);
        g.setColor(COLORS[4]);
        g.drawRect(x, y, w - 1, h - 1);
    }

    private static void set(int[] r, int x, int y, int w, int h) {
        r[0] = x;
        r[1] = y;
        r[2] = w;
        r[3] = h;
    }

    private static void text(Graphics g, Font f, String s, int x, int y, int color, int anchor) {
        g.setFont(f);
        g.setColor(color);
        g.drawString(s, x + Icon.anchorX(anchor, f.stringWidth(s)), y + Icon.anchorY(anchor, f.getHeight()), Graphics.TOP | Graphics.LEFT);
    }

    // Digit fonts are lcdui fonts of FontManager's list; the default font stays selected.
    private static Font digits(int id) {
        FontManager m = FontManager.get();
        m.select(id);
        Font f = FontManager.font();
        m.select(Settings.fontId);
        return f;
    }
}
