package unnamed;

import game.GameMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Exit confirmation. Type 0 starts in mode 1 and moves to the image prompt in mode 2. Type 1 uses
 * the network prompt in mode 3. Any other type leaves mode 0, which draws and handles nothing.
 */
public final class ExitDialog extends Screen
{
    private Image lastImage;
    private Image softKeyImage;
    private byte mode;
    private ScreenManager screenManager;

    public ExitDialog(ScreenManager stateManager, int type)
    {
        super(stateManager);
        try
        {
            switch (type)
            {
                case 0:
                    this.mode = 1;
                    this.lastImage = Image.createImage("/cmcc/last.png");
                    this.softKeyImage = Image.createImage("/cmcc/soft.png");
                    break;
                case 1:
                    this.mode = 3;
                    break;
            }
            this.screenManager = stateManager;
        }
        catch (IOException err)
        {
            err.printStackTrace();
        }
    }

    public final void paint(Graphics g)
    {
        switch (this.mode)
        {
            case 1:
                g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
                g.setColor(16777215);
                TextRenderer.drawText(g, "确认退出", 0, ScreenSize.width / 2, ScreenSize.height / 2, 0, 8);
                // leftSoftKeyConfirm puts "是" on the left and "否" on the right. Otherwise the two
                // swap sides.
                if (ScreenSize.leftSoftKeyConfirm)
                {
                    TextRenderer.drawText(g, "是", 0, ScreenSize.softKeyMargin + 2, ScreenSize.height - ScreenSize.fontHeight / 2 * 3 - 2, 0, 6);
                    TextRenderer.drawText(g, "否", 0, ScreenSize.width - ScreenSize.softKeyMargin, ScreenSize.height - ScreenSize.fontHeight / 2 * 3 - 2, 0, 4);
                }
                else
                {
                    TextRenderer.drawText(g, "是", 0, ScreenSize.width - ScreenSize.softKeyMargin, ScreenSize.height - ScreenSize.fontHeight / 2 * 3 - 2, 0, 4);
                    TextRenderer.drawText(g, "否", 0, ScreenSize.softKeyMargin + 2, ScreenSize.height - ScreenSize.fontHeight / 2 * 3 - 2, 0, 6);
                }
                break;
            case 2:
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                g.setColor(0);
                g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
                g.drawImage(this.lastImage, ScreenSize.width / 2 - this.lastImage.getWidth() / 2, ScreenSize.height / 2 - this.lastImage.getHeight() / 2, 0);
                // softKeyImage is treated as four stacked rows, each a quarter of its height. Each
                // clip shows one row, and the draw offset chooses which: with height 80, drawing
                // at H-60 shows image rows 40 to 59, the third row, and drawing at H-80 shows the
                // fourth. The corners swap rows when the flag is false.
                if (ScreenSize.leftSoftKeyConfirm)
                {
                    g.setClip(0, ScreenSize.height - this.softKeyImage.getHeight() / 4, this.softKeyImage.getWidth(), this.softKeyImage.getHeight() / 4);
                    g.drawImage(this.softKeyImage, 0, ScreenSize.height - this.softKeyImage.getHeight() / 4 * 3, 0);
                    g.setClip(ScreenSize.width - this.softKeyImage.getWidth(), ScreenSize.height - this.softKeyImage.getHeight() / 4, this.softKeyImage.getWidth(), this.softKeyImage.getHeight() / 4);
                    g.drawImage(this.softKeyImage, ScreenSize.width - this.softKeyImage.getWidth(), ScreenSize.height - this.softKeyImage.getHeight(), 0);
                }
                else
                {
                    g.setClip(0, ScreenSize.height - this.softKeyImage.getHeight() / 4, this.softKeyImage.getWidth(), this.softKeyImage.getHeight() / 4);
                    g.drawImage(this.softKeyImage, 0, ScreenSize.height - this.softKeyImage.getHeight(), 0);
                    g.setClip(ScreenSize.width - this.softKeyImage.getWidth(), ScreenSize.height - this.softKeyImage.getHeight() / 4, this.softKeyImage.getWidth(), this.softKeyImage.getHeight() / 4);
                    g.drawImage(this.softKeyImage, ScreenSize.width - this.softKeyImage.getWidth(), ScreenSize.height - this.softKeyImage.getHeight() / 4 * 3, 0);
                }
                break;
            case 3:
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                g.setColor(0);
                g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
                TextRenderer.drawText(g, "是否退出游戏", 0, ScreenSize.width / 2, ScreenSize.height / 2, 0, 8);
                TextRenderer.drawText(g, "并连接网络？", 0, ScreenSize.width / 2, ScreenSize.height / 2 + ScreenSize.fontHeight * 3 / 2, 0, 8);
                if (ScreenSize.leftSoftKeyConfirm)
                {
                    TextRenderer.drawText(g, "是", 0, ScreenSize.softKeyMargin + 2, ScreenSize.height - ScreenSize.fontHeight / 2 * 3 - 2, 0, 6);
                    TextRenderer.drawText(g, "否", 0, ScreenSize.width - ScreenSize.softKeyMargin, ScreenSize.height - ScreenSize.fontHeight / 2 * 3 - 2, 0, 4);
                }
                else
                {
                    TextRenderer.drawText(g, "是", 0, ScreenSize.width - ScreenSize.softKeyMargin, ScreenSize.height - ScreenSize.fontHeight / 2 * 3 - 2, 0, 4);
                    TextRenderer.drawText(g, "否", 0, ScreenSize.softKeyMargin + 2, ScreenSize.height - ScreenSize.fontHeight / 2 * 3 - 2, 0, 6);
                }
        }
    }

    public final void update()
    {
        byte softKey = InputState.getSoftKey();
        switch (this.mode)
        {
            case 1:
                // Key 0 moves on to the image prompt. Key 1 leaves the dialog without exiting.
                if (softKey == 0)
                    this.mode = 2;
                else if (softKey == 1)
                {
                    this.screenManager.switchScreen(0, 1);
                }
                break;
            case 2:
                // Both keys exit from this mode. Only key 0 first opens the "cmccURL" property
                // when it exists.
                if (softKey == 0)
                {
                    InputState.clear();
                    if (this.screenManager.midlet.getProperty("cmccURL") != null)
                    {
                        GameMIDlet.openUrl(this.screenManager.midlet.getProperty("cmccURL"));
                        try
                        {
                            // The sleep runs on the calling thread, so nothing updates during that
                            // second before exit.
                            Thread.sleep(1000L);
                        } catch (Exception ignored) {
                        }
                        this.screenManager.exit();
                    }
                    else
                    {
                        this.screenManager.exit();
                    }
                }
                else if (softKey == 1)
                    this.screenManager.exit();
                break;
            case 3:
                if (softKey == 0)
                {
                    // Without exitUrl, confirming behaves like cancelling and returns to the
                    // previous screen.
                    if (Settings.exitUrl != null)
                    {
                        GameMIDlet.openUrl(Settings.exitUrl);
                        try
                        {
                            Thread.sleep(1000L);
                        } catch (Exception ignored) {
                        }
                        this.screenManager.exit();
                    }
                    else
                    {
                        this.screenManager.switchScreen(0, 1);
                    }
                }
                else if (softKey == 1)
                    this.screenManager.switchScreen(0, 1);
                break;
        }
        InputState.clear();
    }

    public final void onEnter(boolean loading)
    {
    }
}
