package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wrapped text shown a page of visible lines at a time. Closed while it holds no text. A banner
 * (mode 1) turns its pages by itself once a second and is done once its last page has been shown
 * that long; other modes turn them by nextPage.
 */
public final class Popup {
    public boolean reverse;
    public int textWidth;
    public int lineCount;
    private String[] lines;
    int x, y;
    int rows = 1;
    int lineHeight;
    private int mode;
    private int color;
    private int page;
    private int ticks;
    private boolean closable = true;

    public boolean isClosed() {
        return lines == null;
    }

    public void update() {
        if (lines != null && mode == 1 && Settings.frameRate > 0 && ++ticks % Settings.frameRate == 0
                && page + rows < lineCount) {
            page += rows;
        }
    }

    public void paint(Graphics g) {
        if (lines == null) {
            return;
        }
        for (int i = 0; i < rows && page + i < lineCount; i++) {
            Draw.drawText(g, lines[page + i], 0, x, y + i * lineHeight, color, 0);
        }
    }

    public void clear() {
        lines = null;
        lineCount = 0;
        textWidth = 0;
        page = 0;
    }

    public void setText(String text, int width) {
        setLines(new String[]{text}, width);
    }

    /**
     * Wraps each line to width pixels of the current font, breaking at '\n' too, and opens the
     * popup at its first page.
     */
    public void setLines(String[] text, int width) {
        Font f = FontManager.font();
        Vector out = new Vector();
        textWidth = 0;
        for (int i = 0; i < text.length; i++) {
            String s = text[i] == null ? "" : text[i];
            int start = 0;
            for (int k = 0; k <= s.length(); k++) {
                boolean end = k == s.length() || s.charAt(k) == '\n';
                if (end || k > start && f.substringWidth(s, start, k + 1 - start) > width) {
                    String line = s.substring(start, k);
                    textWidth = Math.max(textWidth, f.stringWidth(line));
                    out.addElement(line);
                    start = end ? k + 1 : k;
                }
            }
        }
        lines = new String[out.size()];
        out.copyInto(lines);
        lineCount = lines.length;
        page = 0;
        ticks = 0;
    }

    public void setLayout(int x, int y, int mode, int visibleLines, int lineHeight, byte b, int font, boolean p, boolean q) {
        this.x = x;
        this.y = y;
        this.mode = mode;
        this.rows = visibleLines > 0 ? visibleLines : 1;
        this.lineHeight = lineHeight;
    }

    public void setStyle(int color) {
        this.color = color;
    }

    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    public boolean isDone() {
        return closable && page + rows >= lineCount && (mode != 1 || ticks >= (page / rows + 1) * Settings.frameRate);
    }

    public void nextPage() {
        if (reverse) {
            page = Math.max(0, page - rows);
        } else if (page + rows < lineCount) {
            page += rows;
        }
    }
}
