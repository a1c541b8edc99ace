/*
 * Runs the map scene one step per update and draws it. update reads a direction key, moves the
 * player one cell if the cell is inside the scene, refreshes every enemy's mover, and leaves for
 * the battle screen on contact or for the level map or ending screen at the goal. paint builds the
 * tile layer only when the scene or camera changes and always draws the actors over it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen 4: the current scene (GameHost.scene). Keys walk the player cell by cell, the enemies
 * wander with their ChaserMover, touching an enemy starts a battle, OK opens the menu and the
 * goal cell clears the stage. The tiles go through SpriteCache's wrap-around screen buffer, which
 * is redrawn whole when the camera moves.
 */
public final class MapScreen extends BaseScreen {
    /**
     * The scene and camera the tile buffer was last filled for; paint compares against them to
     * skip a redraw.
     */
    private Scene drawn;
    private int camX;
    private int camY;

    public MapScreen(GameHost host) {
        super(host);
    }

    public final void onActiveChanged(boolean active) {
        if (active) {
            SpriteCache.initScreen();
            // The buffer is fresh, so a null scene forces the next paint to fill it.
            drawn = null;
            if (SoundManager.current() != GameHost.scene.id) {
                SoundManager.play(GameHost.scene.id, -1);
            }
        }
    }

    public final void update() {
        if (GameHost.isBusy()) {
            return;
        }
        Scene s = GameHost.scene;
        Actor p = s.player;
        // Priority is up, right, down, left when several keys are latched; dir 0 is up, 1 right, 2
        // down, 3 left.
        int dir = InputState.isKeyPressed(2) ? 0 : InputState.isKeyPressed(5) ? 1 : InputState.isKeyPressed(3) ? 2 : InputState.isKeyPressed(4) ? 3 : -1;
        // A turn against the scene edge still changes direction but leaves state 0.
        p.setState((byte) 0);
        if (dir >= 0) {
            p.setDirection((byte) dir);
            int col = p.cell.col + (dir == 1 ? 1 : dir == 3 ? -1 : 0);
            int row = p.cell.row + (dir == 2 ? 1 : dir == 0 ? -1 : 0);
            if (col >= 0 && row >= 0 && col < s.cols && row < s.rows) {
                p.setState((byte) 1);
                p.setCell(col, row);
                p.figure.update();
            }
        } else if (InputState.isKeyPressed(6)) {
            host.switchScreen(5, 0);
            return;
        }
        // Each enemy entry is {Actor, ChaserMover}. Contact is checked after the mover runs, so
        // either side stepping onto the other starts the battle, with the enemy index as screen
        // 6's parameter; returning skips the goal check.
        for (int i = 0; i < s.enemies.size(); i++) {
            Object[] e = (Object[]) s.enemies.elementAt(i);
            Actor a = (Actor) e[0];
            ((ChaserMover) e[1]).refresh();
            if (a.state == 1) {
                a.figure.update();
            }
            if (a.cell.col == p.cell.col && a.cell.row == p.cell.row) {
                host.switchScreen(6, i);
                return;
            }
        }
        if (p.cell.col == s.goalCol && p.cell.row == s.goalRow) {
            short[] ids = GameConfig.stageIds;
            int i = 0;
            // Finds the stage whose scene is ids[i] + 1. With stageIds {0, 1}, scene 1 gives i 0,
            // unlocking ids[1] and opening the level map at stage 1; scene 2 gives i 1, the last
            // stage, so the ending is shown. An unmatched scene also stops at the last index.
            while (i < ids.length - 1 && ids[i] + 1 != s.id) {
                i++;
            }
            if (i + 1 < ids.length) {
                SaveManager.unlock(ids[i + 1]);
                host.switchScreen(1, i + 1);
            } else {
                GameHost.variables[4] = 1;
                host.switchScreen(3, 0);
            }
        }
    }

    public final void paint(Graphics g) {
        Scene s = GameHost.scene;
        int w = Settings.screenWidth;
        int h = Settings.screenHeight;
        // The camera keeps the player centred inside the scene; a scene smaller than the screen
        // is centred.
        int x = camera(s.player.x, s.cols * 16, w);
        int y = camera(s.player.y, s.rows * 16, h);
        if (drawn != s || x != camX || y != camY) {
            drawn = s;
            camX = x;
            camY = y;
            SpriteCache.clearScreen();
            Icon sheet = SpriteCache.getSprite(s.tileSprite);
            // Only tiles overlapping the view are drawn; Math.max keeps the indexes non-negative
            // when a small scene gives a negative camera.
            for (int r = Math.max(0, y / 16); r < s.rows && r * 16 < y + h; r++) {
                for (int c = Math.max(0, x / 16); c < s.cols && c * 16 < x + w; c++) {
                    SpriteCache.drawWrapped(sheet, s.tiles[r * s.cols + c], c * 16 - x, r * 16 - y);
                }
            }
        }
        g.setClip(0, 0, w, h);
        SpriteCache.drawScrollTiles(g, 0, 0, w, h);
        g.setClip(0, 0, w, h);
        for (int i = 0; i < s.enemies.size(); i++) {
            paintActor(g, (Actor) ((Object[]) s.enemies.elementAt(i))[0]);
        }
        paintActor(g, s.player);
    }

    private void paintActor(Graphics g, Actor a) {
        // Actors are placed at their pixel position minus the camera, in a 16 x 16 cell box.
        a.figure.setBounds(a.x - camX, a.y - camY, 16, 16);
        a.figure.paint(g);
    }

    /**
     * Example: size 320, view 240, pos 160 gives 160 + 8 - 120 = 48, inside 0..80. Size 160 in
     * view 240 gives -40, so the scene is drawn 40 pixels in.
     */
    private static int camera(int pos, int size, int view) {
        if (size <= view) {
            return (size - view) / 2;
        }
        return Math.max(0, Math.min(pos + 8 - view / 2, size - view));
    }
}
