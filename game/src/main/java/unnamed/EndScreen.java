/*
 * Shows a black screen with one of two texts, picked from game variable 4 when the screen becomes
 * active. Phase 0 shows the first text and phase 1 the second; any other value leaves the screen
 * blank. After a fixed number of update ticks it asks the host to exit the game.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EndScreen extends BaseScreen
{
    private String gameOverText = "游戏结束";
    private String clearText = "游戏通关";
    private int phase;
    private int timer;

    public EndScreen(GameHost host)
    {
        super(host);
    }

    public final void paint(Graphics g)
    {
        g.setClip(0, 0,Settings.screenWidth, Settings.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
        if (this.phase == 0) {
            Draw.drawText(g, this.gameOverText, 0, Settings.screenWidth / 2, Settings.screenHeight / 2, 0, 8);
        }
        else if (this.phase == 1) {
            Draw.drawText(g, this.clearText, 0, Settings.screenWidth / 2, Settings.screenHeight / 2, 0, 8);
        }
    }

    public final void onActiveChanged(boolean active)
    {
        SoundManager.stop();
        if (active) {
            this.phase = GameHost.getVariable(4);
            this.timer = 0;
        }
    }

    public final void update()
    {
        // after two seconds' worth of frames
        if (this.timer == Settings.frameRate << 1) {
            this.host.exitGame();
        }

        // The increment comes after the check, so exitGame fires on one tick only, when timer
        // equals twice frameRate. A later onActiveChanged(true) resets the count.
        this.timer += 1;
    }
}
