/*
 * A soft-key confirmation dialog that works as a small state machine. The constructor picks the
 * starting mode from type: 0 starts in mode 1 and loads the two images that mode 2 paints, 1
 * starts in mode 3, and any other type leaves mode 0, where nothing is painted or handled. Each
 * tick, update reads one soft key, moves between modes, then either returns the host to screen 0
 * or exits, and clears input. Mode 1 leads to mode 2. Modes 2 and 3 end the dialog.
 */
package unnamed;

import game.GameMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExitDialog extends BaseScreen
{
    /**
     * Both images are loaded only for type 0, which is the only type whose path reaches mode 2,
     * the one mode that draws them.
     */
    private Image lastImage;
    private Image softKeyImage;
    /**
     * 1 asks for confirmation, 2 shows the image page, 3 asks whether to exit and connect to the
     * network, 0 does nothing.
     */
    private byte mode;

    public ExitDialog(GameHost host, int type)
    {
        super(host);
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
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics g)
    {
        switch (this.mode)
        {
            case 1:
                g.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
                g.setColor(16777215);
                Draw.drawText(g, "确认退出", 0, Settings.screenWidth / 2, Settings.screenHeight / 2, 0, 8);
                // leftSoftKeyConfirm decides the corners: when set, the yes label sits at the left
                // soft key and no at the right; otherwise they swap.
                if (Settings.leftSoftKeyConfirm)
                {
                    // Both labels share one baseline, fontHeight/2*3+2 above the bottom edge; with
                    // fontHeight 12 that is 12/2*3+2 = 20, so y is screenHeight-20.
                    Draw.drawText(g, "是", 0, Settings.softKeyMargin + 2, Settings.screenHeight - Settings.fontHeight / 2 * 3 - 2, 0, 6);
                    Draw.drawText(g, "否", 0, Settings.screenWidth - Settings.softKeyMargin, Settings.screenHeight - Settings.fontHeight / 2 * 3 - 2, 0, 4);
                }
                else
                {
                    Draw.drawText(g, "是", 0, Settings.screenWidth - Settings.softKeyMargin, Settings.screenHeight - Settings.fontHeight / 2 * 3 - 2, 0, 4);
                    Draw.drawText(g, "否", 0, Settings.softKeyMargin + 2, Settings.screenHeight - Settings.fontHeight / 2 * 3 - 2, 0, 6);
                }
                break;
            case 2:
                g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
                g.drawImage(this.lastImage, Settings.screenWidth / 2 - this.lastImage.getWidth() / 2, Settings.screenHeight / 2 - this.lastImage.getHeight() / 2, 0);
                if (Settings.leftSoftKeyConfirm)
                {
                    // softKeyImage is used as four equal horizontal strips. Each clip is a
                    // one-strip-high window at a bottom corner, and the draw offset picks the
                    // strip shown. With image height 40, the clip covers screenHeight-10 to
                    // screenHeight; drawing at screenHeight-30 shows rows 20 to 29 (third strip),
                    // and drawing at screenHeight-40 shows rows 30 to 39 (fourth strip).
                    g.setClip(0, Settings.screenHeight - this.softKeyImage.getHeight() / 4, this.softKeyImage.getWidth(), this.softKeyImage.getHeight() / 4);
                    g.drawImage(this.softKeyImage, 0, Settings.screenHeight - this.softKeyImage.getHeight() / 4 * 3, 0);
                    g.setClip(Settings.screenWidth - this.softKeyImage.getWidth(), Settings.screenHeight - this.softKeyImage.getHeight() / 4, this.softKeyImage.getWidth(), this.softKeyImage.getHeight() / 4);
                    g.drawImage(this.softKeyImage, Settings.screenWidth - this.softKeyImage.getWidth(), Settings.screenHeight - this.softKeyImage.getHeight(), 0);
                }
                else
                {
                    // In this branch the strips swap corners: the fourth strip is on the left and
                    // the third on the right.
                    g.setClip(0, Settings.screenHeight - this.softKeyImage.getHeight() / 4, this.softKeyImage.getWidth(), this.softKeyImage.getHeight() / 4);
                    g.drawImage(this.softKeyImage, 0, Settings.screenHeight - this.softKeyImage.getHeight(), 0);
                    g.setClip(Settings.screenWidth - this.softKeyImage.getWidth(), Settings.screenHeight - this.softKeyImage.getHeight() / 4, this.softKeyImage.getWidth(), this.softKeyImage.getHeight() / 4);
                    g.drawImage(this.softKeyImage, Settings.screenWidth - this.softKeyImage.getWidth(), Settings.screenHeight - this.softKeyImage.getHeight() / 4 * 3, 0);
                }
                break;
            case 3:
                g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
                Draw.drawText(g, "是否退出游戏", 0, Settings.screenWidth / 2, Settings.screenHeight / 2, 0, 8);
                Draw.drawText(g, "并连接网络？", 0, Settings.screenWidth / 2, Settings.screenHeight / 2 + Settings.fontHeight * 3 / 2, 0, 8);
                if (Settings.leftSoftKeyConfirm)
                {
                    Draw.drawText(g, "是", 0, Settings.softKeyMargin + 2, Settings.screenHeight - Settings.fontHeight / 2 * 3 - 2, 0, 6);
                    Draw.drawText(g, "否", 0, Settings.screenWidth - Settings.softKeyMargin, Settings.screenHeight - Settings.fontHeight / 2 * 3 - 2, 0, 4);
                }
                else
                {
                    Draw.drawText(g, "是", 0, Settings.screenWidth - Settings.softKeyMargin, Settings.screenHeight - Settings.fontHeight / 2 * 3 - 2, 0, 4);
                    Draw.drawText(g, "否", 0, Settings.softKeyMargin + 2, Settings.screenHeight - Settings.fontHeight / 2 * 3 - 2, 0, 6);
                }
        }
    }

    public final void update()
    {
        // In every mode, key 0 takes the confirming path and key 1 the declining path; any other
        // value leaves the mode unchanged for this tick.
        byte softKey = InputState.getSoftKey();
        switch (this.mode)
        {
            case 1:
                // In mode 1, confirming moves to the image page, and declining returns the host to
                // screen 0 through switchScreen(0, 1).
                if (softKey == 0)
                    this.mode = 2;
                else if (softKey == 1)
                {
                    this.host.switchScreen(0, 1);
                }
                break;
            case 2:
                if (softKey == 0)
                {
                    InputState.clear();
                    // The target comes from the cmccURL application property. When it is present,
                    // the URL is opened and the thread sleeps one second between the request and
                    // exit. A missing property, or key 1, exits at once.
                    if (this.host.midlet.getAppProperty("cmccURL") != null)
                    {
                        GameMIDlet.openUrl(this.host.midlet.getAppProperty("cmccURL"));
                        try
                        {
                            Thread.sleep(1000L);
                        } catch (Exception ignored) {
                        }
                        this.host.exit();
                    }
                    else
                    {
                        this.host.exit();
                    }
                }
                else if (softKey == 1)
                    this.host.exit();
                break;
            case 3:
                if (softKey == 0)
                {
                    // Mode 3 uses Settings.exitUrl instead. Without one, even confirming only
                    // returns to screen 0 and does not exit.
                    if (Settings.exitUrl != null)
                    {
                        GameMIDlet.openUrl(Settings.exitUrl);
                        try
                        {
                            Thread.sleep(1000L);
                        } catch (Exception ignored) {
                        }
                        this.host.exit();
                    }
                    else
                    {
                        this.host.switchScreen(0, 1);
                    }
                }
                else if (softKey == 1)
                    this.host.switchScreen(0, 1);
                break;
        }
        // Input is cleared after every tick's handling, so a press read now is not acted on again
        // next tick, even after a mode change.
        InputState.clear();
    }

    /**
     * Nothing is set up or torn down on activation, so mode carries over.
     */
    public final void onActiveChanged(boolean active)
    {
    }
}
