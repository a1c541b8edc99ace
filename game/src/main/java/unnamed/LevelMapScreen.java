/*
 * World map for choosing a stage. On activation it builds one animated button for each unlocked
 * stage plus a cursor animation, and scrolls to the remembered stage; on deactivation it disposes
 * them and lets the host finish its transition. update moves the selection to the previous or next
 * unlocked stage on keys 4 and 5, enters the chosen stage's scene on key 6, and advances every
 * animation. paint draws buttons, cursor and a name box at the scroll offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelMapScreen extends BaseScreen
{
    /**
     * The map origin on screen. It is never positive when the map is larger than the screen.
     */
    private int scrollX;
    private int scrollY;
    private int mapWidth;
    private int mapHeight;
    private int cursorX;
    private int cursorY;
    /**
     * Same length as GameConfig.stageIds; a null entry marks a locked stage and is skipped
     * everywhere.
     */
    private AnimPlayer[] stageButtons = null;
    private int selectedIndex = 0;
    private AnimPlayer cursorButton = null;
    /**
     * Passed to drawTextBox for the stage name; only the first entry is set.
     */
    private short[] cursorFrames = null;

    public LevelMapScreen(GameHost host)
    {
        super(host);

        this.mapWidth = GameConfig.mapWidth;
        this.mapHeight = GameConfig.mapHeight;
        this.cursorFrames = new short[4];
        this.cursorFrames[0] = 5000;
    }

    public final void paint(Graphics g)
    {
        // stageButtons and cursorButton exist only between onActiveChanged(true) and onActiveChanged(false).
        g.setColor(6506534);
        g.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
        for (int i = 0; i < this.stageButtons.length; i++)
        {
            if (this.stageButtons[i] == null) continue;
            this.stageButtons[i].setBounds(this.scrollX, this.scrollY, this.mapWidth, this.mapHeight);
            this.stageButtons[i].paint(g);
        }

        // The cursor sits at its map position plus the scroll offset.
        this.cursorButton.placeAt(this.scrollX + this.cursorX, this.scrollY + this.cursorY, 0, 0);
        this.cursorButton.paint(g);

        int x = this.scrollX + this.cursorX;
        int y = this.scrollY + this.cursorY;
        // The 100-pixel name box moves to the cursor's left when it would reach the right edge:
        // screen width 176 with x 90 gives 190 >= 176, so x becomes -10.
        if (x + 100 >= Settings.screenWidth) {
            x -= 100;
        }

        Draw.drawFrame(g, x, y, 100, false);
        Draw.drawTextBox(g, Draw.textLayer(), GameConfig.stageNames[this.selectedIndex], -1, x, y, 100, 0, 8, this.cursorFrames);
    }

    public final void onActiveChanged(boolean active)
    {
        int i;
        if (active)
        {
            GameHost.setLoadingProgress(10);

            // Cached sprites are released and memory collected before the buttons are built.
            SpriteCache.releaseAll();
            System.gc();

            short[] stageIds = GameConfig.stageIds;

            this.stageButtons = new AnimPlayer[stageIds.length];
            for (i = 0; i < stageIds.length; i++)
            {
                if (!SaveManager.isUnlocked(stageIds[i]))
                {
                    continue;
                }

                this.stageButtons[i] =
                        new AnimPlayer(GameConfig.mapSprite, (byte)4, (byte)1);

                this.stageButtons[i].setBounds(0, 0, GameConfig.mapWidth, GameConfig.mapHeight);
                // Each button plays the animation whose index equals its stage index.
                this.stageButtons[i].play(i);
            }
            GameHost.setLoadingProgress(50);
            this.cursorButton = new AnimPlayer(GameConfig.mapSprite, (byte)4, (byte)1);
            this.cursorButton.play(8);
            GameHost.setLoadingProgress(100);
            // super.selectedIndex is the base class's remembered stage; this class copies it into
            // its own field, which the keys then change.
            centerOnStage(super.selectedIndex);
            this.selectedIndex = super.selectedIndex;
        }
        else
        {
            if (this.stageButtons != null)
            {
                for (i = 0; i < this.stageButtons.length; i++)
                {
                    if (this.stageButtons[i] == null)
                    {
                        continue;
                    }
                    this.stageButtons[i].dispose(true);
                }
            }
            this.stageButtons = null;
            this.cursorButton = null;
            System.gc();

            // After disposal, the screen sprite cache is set up again and the host finishes the
            // pending transition.
            SpriteCache.initScreen();
            GameHost.finishTransition();
        }

        InputState.clear();
    }

    public final void update()
    {
        // While the host is busy, no input is read and no animation advances.
        if (GameHost.isBusy()) {
            return;
        }

        if (InputState.isKeyPressed(4)) {
            int i = this.selectedIndex;

            // Steps toward index 0 until an unlocked stage is found; if there is none, the
            // selection stays and the view only re-centres.
            while (--i >= 0) {
                if (this.stageButtons[i] == null)
                {
                    continue;
                }
                this.selectedIndex = i;
                break;
            }

            centerOnStage(this.selectedIndex);
        }
        else if (InputState.isKeyPressed(5)) {
            int i = this.selectedIndex;
            while (++i < this.stageButtons.length)
            {
                if (this.stageButtons[i] == null)
                {
                    continue;
                }
                this.selectedIndex = i;
                break;
            }

            centerOnStage(this.selectedIndex);
        }
        else if (InputState.isKeyPressed(6)) {
            // The scene id is the stage id plus 1, so stage id 3 loads scene 4.
            Scene scene = DataTable.getScene(GameConfig.stageIds[this.selectedIndex] + 1);

            GameHost.enterScene(scene, true);
        }
        InputState.clear();

        for (int i = 0; i < this.stageButtons.length; i++) {
            if (this.stageButtons[i] == null)
            {
                continue;
            }
            this.stageButtons[i].update();
        }
        this.cursorButton.update();
    }

    /**
     * Moves the cursor to the stage and scrolls by the offset that would centre it, clamped so no
     * map edge comes inside the screen. Screen 240, map 400, scroll 0 and cursor 350 give dx =
     * 120-0-350 = -230; then -230+400 = 170 < 240, so scrollX becomes -160.
     */
    private void centerOnStage(int stageIndex)
    {
        this.cursorX = GameConfig.stagePositions[stageIndex][0];
        this.cursorY = GameConfig.stagePositions[stageIndex][1];

        int dx = Settings.screenWidth / 2 - this.scrollX - this.cursorX;
        int dy = Settings.screenHeight / 2 - this.scrollY - this.cursorY;
        if (this.mapWidth <= Settings.screenWidth) {
            this.scrollX = ((Settings.screenWidth - this.mapWidth) / 2);
        } else {
            this.scrollX += dx;
            if (this.scrollX > 0) {
                this.scrollX = 0;
            }
            if (this.scrollX + this.mapWidth < Settings.screenWidth) {
                this.scrollX = (Settings.screenWidth - this.mapWidth);
            }
        }

        // Same rule vertically: a map no taller than the screen is centred, and a taller one is
        // clamped between 0 and screenHeight-mapHeight.
        if (this.mapHeight <= Settings.screenHeight) {
            this.scrollY = ((Settings.screenHeight - this.mapHeight) / 2);
        } else {
            this.scrollY += dy;
            if (this.scrollY > 0) {
                this.scrollY = 0;
            }
            if (this.scrollY + this.mapHeight < Settings.screenHeight)
                this.scrollY = (Settings.screenHeight - this.mapHeight);
        }
    }
}
