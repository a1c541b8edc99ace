/*
 * Loads a sprite sheet from a stream and draws its cells. load reads the cell rectangles into four
 * parallel arrays, decodes the PNG into one Image, and then init sizes it in memory. Every cell
 * draw goes through drawPart, which cuts the cell's region out of the shared image and shifts the
 * destination by anchorX and anchorY, so Graphics always gets TOP|LEFT. The clipped draw narrows
 * the clip around that same call and then restores it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: one image cut into cells. Anchor codes: 0 top-left, 1 top-centre, 2 top-right,
 * 3 right-middle, 4 bottom-right, 5 bottom-centre, 6 bottom-left, 7 left-middle, 8 centre.
 */
public final class Icon {
    public int id;
    public int memSize;
    /**
     * Goes up by one on each drawAt or drawPart call that reaches the image, so it counts draws
     * since load.
     */
    public int priority;
    public int count;
    public Image image;
    public short[] cellX;
    public short[] cellY;
    public short[] cellW;
    public short[] cellH;

    /**
     * Reads one .img: short cell count, per cell x, y, w, h as shorts, then int PNG length and the
     * PNG bytes.
     */
    public static Icon load(DataInputStream in, int id) throws IOException {
        Icon icon = new Icon();
        icon.id = id;
        int n = in.readShort();
        icon.cellX = new short[n];
        icon.cellY = new short[n];
        icon.cellW = new short[n];
        icon.cellH = new short[n];
        for (int i = 0; i < n; i++) {
            icon.setCell(i, in.readShort(), in.readShort(), in.readShort(), in.readShort());
        }
        byte[] png = new byte[in.readInt()];
        in.readFully(png);
        icon.image = Image.createImage(png, 0, png.length);
        // Must come after createImage because it reads the image size; a 64 x 32 image with
        // bytesPerPixel 2 gives memSize 4096.
        icon.init();
        return icon;
    }

    public void init() {
        memSize = image.getWidth() * image.getHeight() * Settings.bytesPerPixel;
    }

    public void setCell(int i, int x, int y, int w, int h) {
        cellX[i] = (short) x;
        cellY[i] = (short) y;
        cellW[i] = (short) w;
        cellH[i] = (short) h;
    }

    /**
     * Once image is null, drawAt and drawPart return without drawing.
     */
    public void release() {
        image = null;
    }

    public int width(int cell) {
        return cellW[cell];
    }

    public int height(int cell) {
        return cellH[cell];
    }

    public int[] pixels(int cell) {
        int[] rgb = new int[cellW[cell] * cellH[cell]];
        image.getRGB(rgb, 0, cellW[cell], cellX[cell], cellY[cell], cellW[cell], cellH[cell]);
        return rgb;
    }

    public void draw(Graphics g, int cell, int x, int y, int anchor) {
        drawPart(g, cell, 0, 0, cellW[cell], cellH[cell], x, y, anchor);
    }

    /**
     * Draws the cell with its anchor point at (x, y), clipped to the w x h box anchored at the same
     * point.
     */
    public void draw(Graphics g, int cell, int x, int y, int w, int h, int anchor) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        // clipRect intersects with the current clip, so the box can only narrow it; the clip saved
        // just before is restored after the draw.
        g.clipRect(x + anchorX(anchor, w), y + anchorY(anchor, h), w, h);
        draw(g, cell, x, y, anchor);
        g.setClip(cx, cy, cw, ch);
    }

    public void drawAt(Graphics g, int x, int y, int anchor) {
        if (image != null) {
            priority++;
            g.drawImage(image, x + anchorX(anchor, image.getWidth()), y + anchorY(anchor, image.getHeight()), Graphics.TOP | Graphics.LEFT);
        }
    }

    public void drawPart(Graphics g, int cell, int sx, int sy, int w, int h, int dx, int dy, int anchor) {
        if (image == null || w <= 0 || h <= 0) {
            return;
        }
        priority++;
        // The source is the cell's origin plus (sx, sy), transform 0 leaves it untransformed, and
        // the anchor shift is already applied to the destination.
        g.drawRegion(image, cellX[cell] + sx, cellY[cell] + sy, w, h, 0,
                dx + anchorX(anchor, w), dy + anchorY(anchor, h), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Example: anchor 5 and w 16 give -8; anchors 2 to 4 give -w; 0, 6 and 7 give 0. For odd
     * widths -w / 2 rounds toward zero, so w 15 gives -7.
     */
    public static int anchorX(int anchor, int w) {
        if (anchor == 1 || anchor == 5 || anchor == 8) {
            return -w / 2;
        }
        return anchor >= 2 && anchor <= 4 ? -w : 0;
    }

    /**
     * Example: anchor 4 on a 16 x 24 cell drawn at (100, 50) puts its top-left at (84, 26).
     */
    public static int anchorY(int anchor, int h) {
        if (anchor == 3 || anchor == 7 || anchor == 8) {
            return -h / 2;
        }
        return anchor >= 4 && anchor <= 6 ? -h : 0;
    }
}
