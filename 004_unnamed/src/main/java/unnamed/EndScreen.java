package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Black screen showing the game-over or cleared text, then finishing after a delay.
 */
public final class EndScreen extends Screen
{
    private String gameOverText = "游戏结束";
    private String clearText = "游戏通关";
    private int phase;
    private int timer;

    public EndScreen(ScreenManager screenManager)
    {
        super(screenManager);
    }

    public final void paint(Graphics g)
    {
        g.setClip(0, 0,ScreenSize.width, ScreenSize.height);
        g.setColor(0);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        // Any phase other than 0 or 1 shows only the black screen.
        if (this.phase == 0) {
            TextRenderer.drawText(g, this.gameOverText, 0, ScreenSize.width / 2, ScreenSize.height / 2, 0, 8);
        }
        else if (this.phase == 1) {
            TextRenderer.drawText(g, this.clearText, 0, ScreenSize.width / 2, ScreenSize.height / 2, 0, 8);
        }
    }

    public final void onEnter(boolean in)
    {
        SoundPlayer.stop();
        if (in) {
            this.phase = ScreenManager.getVariable((byte)4);
        }
    }

    public final void update()
    {
        // after two seconds' worth of frames
        if (this.timer == ScreenSize.frameRate << 1) {
            BinaryRecord.finish();
        }

        this.timer += 1;
    }
}
