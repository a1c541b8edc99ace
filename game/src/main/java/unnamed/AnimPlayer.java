package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one sequence of a cached Motion. update advances one frame; a run begun with start ends
 * after the last frame, any other run loops. paint draws the parts of the current frame whose
 * layer equals slot (-1 draws nothing) at the origin set by setBounds or placeAt; the view size
 * of setBounds does not clip.
 */
public final class AnimPlayer {
    public int slot;
    public int sequence = -1;
    public int frame;
    public int motionId;
    private byte flags;
    private Motion data;
    private int x, y;
    private boolean oneShot;
    private boolean finished;

    public AnimPlayer(int id, byte type, byte flags) {
        this.flags = flags;
        this.motionId = id;
        this.data = SpriteCache.loadMotion(id, flags);
    }

    public void load(int id) {
        if (id != motionId || data == null) {
            motionId = id;
            data = SpriteCache.loadMotion(id, flags);
            sequence = -1;
            frame = 0;
        }
    }

    public void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
    }

    public void placeAt(int x, int y, int a, int b) {
        this.x = x;
        this.y = y;
    }

    public void play(int seq) {
        sequence = seq;
        frame = 0;
        oneShot = false;
        finished = false;
    }

    public void start() {
        oneShot = true;
        finished = false;
    }

    public void update() {
        Sequence s = current();
        if (s == null) {
            // a run without frames is over at once
            finished = oneShot;
            return;
        }
        if (finished) {
            return;
        }
        if (++frame >= s.actions.length) {
            if (oneShot) {
                finished = true;
                frame = s.actions.length - 1;
            } else {
                frame = 0;
            }
        }
    }

    public void paint(Graphics g) {
        Sequence s = current();
        if (s == null || slot < 0 || frame >= s.actions.length) {
            return;
        }
        Icon icon = SpriteCache.getSprite(data.iconId);
        if (icon == null) {
            return;
        }
        short[] p = s.parts[frame];
        for (int k = 0; k < p.length; k += 4) {
            if (p[k + 1] == slot) {
                icon.draw(g, p[k], x + p[k + 2], y + p[k + 3], 0);
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public int getMode() {
        return data.mode;
    }

    public Motion getData() {
        return data;
    }

    public void dispose(boolean releaseData) {
        if (releaseData) {
            SpriteCache.removeMotion(motionId);
        }
        data = null;
        sequence = -1;
    }

    private Sequence current() {
        if (data == null || sequence < 0 || sequence >= data.sequences.length) {
            return null;
        }
        return data.sequences[sequence];
    }
}
