package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's full-screen canvas and update loop. It holds the screens 0-6, switches between them
 * after an update, shows message boxes and keeps the current map scene and the game variables.
 */
public class GameHost extends Canvas implements Runnable
{
    private static GameHost host;
    /** Game variables; #4 is the ending kind (0 game over, 1 cleared). */
    public static int[] variables = new int[5];
    /** The current map scene, shown by screen 4. */
    public static Scene scene;
    private static boolean loading;
    private static String message;

    public game.GameMIDlet midlet;
    private BaseScreen[] screens;
    private int cur = -1;
    private int nextScreen = -1;
    private int nextParam;
    private boolean running;

    public GameHost(game.GameMIDlet m)
    {
        host = this;
        this.midlet = m;
        setFullScreenMode(true);
        Settings.screenWidth = Settings.viewWidth = getWidth();
        Settings.screenHeight = Settings.viewHeight = getHeight();
        Settings.viewRight = Settings.offsetLeft + Settings.screenWidth;
        Settings.viewBottom = Settings.offsetTop + Settings.screenHeight;
        Settings.exitUrl = m.getAppProperty("exitURL");
        Settings.musicEnabled = SoundManager.isSupported();
        Settings.memoryBudget = (int) (Runtime.getRuntime().freeMemory() / 1024);
        new SpriteCache();
        Settings.fontHeight = FontManager.font().getHeight();
        Settings.lineHeight = Settings.fontHeight + 2;
        SaveManager.loadRecords();
        SaveManager.init();
    }

    /**
     * Registers the screens, starts the loop and asks for the title.
     */
    public void start()
    {
        this.screens = new BaseScreen[] {
            new TitleScreen(this),
            new LevelMapScreen(this),
            new ExitDialog(this, Settings.exitUrl != null ? 1 : 0),
            new EndScreen(this),
            new MapScreen(this),
            new GameMenu(this),
            new BattleDriver(this),
        };
        switchScreen(0, 0);
        this.running = true;
        new Thread(this).start();
    }

    public static GameHost current()
    {
        return host;
    }

    /**
     * True while a message is open or loading is under way.
     */
    public static boolean isBusy()
    {
        return message != null || loading;
    }

    /**
     * Runs an effect's settings: each (mark slot, value) pair through SaveManager.setMark.
     */
    public static void applyEffect(Effect e, boolean b)
    {
        for (int i = 0; i + 1 < e.settings.length; i += 2)
        {
            SaveManager.setMark(e.settings[i], e.settings[i + 1]);
        }
    }

    public static int getVariable(int n)
    {
        return variables[n];
    }

    public static void setLoadingProgress(int percent)
    {
        loading = percent < 100;
    }

    public static void finishTransition()
    {
        loading = false;
    }

    /**
     * s becomes the current scene (its player stands at the scene start) and screen 4 shows it.
     */
    public static void enterScene(Scene s, boolean b)
    {
        scene = s;
        host.switchScreen(4, 0);
    }

    /**
     * Carried out by the loop after the current update: leaves the current screen and activates
     * screen index with param.
     */
    public void switchScreen(int index, int param)
    {
        this.nextScreen = index;
        this.nextParam = param;
    }

    /**
     * A message box over the current screen; key 6 or 7 closes it.
     */
    public void showText(int speaker, String text)
    {
        message = text;
    }

    public void showSaveSlot(int slot)
    {
        byte r = SaveManager.saveSlot(slot, null);
        showText(-1, r == 0 ? SaveManager.msgSaveOk : r == 1 ? SaveManager.msgNoStore : SaveManager.msgSaveError);
    }

    /**
     * On success loadSlot has already asked for screen 4 and restored the position.
     */
    public void showLoadSlot(int slot)
    {
        byte r = SaveManager.loadSlot(slot, null);
        if (r != 0)
        {
            showText(-1, r == 1 ? SaveManager.msgInvalidSave : SaveManager.msgLoadFail);
        }
    }

    /**
     * Ends the running game: back to the title.
     */
    public void exitGame()
    {
        switchScreen(0, 0);
    }

    /**
     * Quits the application.
     */
    public void exit()
    {
        this.running = false;
        this.midlet.notifyDestroyed();
    }

    public Scene getScene(int screen)
    {
        return scene;
    }

    /**
     * After a load: the scene sceneId with the player at (col, row) facing dir; the paused flag
     * stays that of the scene current before.
     */
    public void restorePosition(int sceneId, int col, int row, int dir)
    {
        Scene s = DataTable.getScene(sceneId);
        if (scene != null)
        {
            s.setPaused(scene.paused);
        }
        Actor a = s.player;
        a.setCell(col, row);
        a.setDirection((byte) dir);
        scene = s;
    }

    public void run()
    {
        while (this.running)
        {
            long start = System.currentTimeMillis();
            int seen = InputState.beginFrame();
            if (this.nextScreen >= 0)
            {
                int index = this.nextScreen;
                this.nextScreen = -1;
                if (this.cur >= 0)
                {
                    this.screens[this.cur].setState(false, this.nextParam);
                }
                this.cur = index;
                this.screens[index].setState(true, this.nextParam);
            }
            if (message != null)
            {
                if (InputState.isKeyPressed(6) || InputState.isKeyPressed(7))
                {
                    message = null;
                }
            }
            else
            {
                this.screens[this.cur].update();
            }
            for (int i = 0; i < ResourceLoader.pages.size(); i++)
            {
                Page page = (Page) ResourceLoader.pages.elementAt(i);
                if (page.isShown())
                {
                    page.handleKey(0, 0);
                }
            }
            InputState.endFrame(seen);
            repaint();
            serviceRepaints();
            long wait = 1000 / Settings.frameRate - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep(wait > 0 ? wait : 1);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    protected void paint(Graphics g)
    {
        if (this.cur < 0)
        {
            return;
        }
        Graphics t = SpriteCache.setTarget(g);
        // The placeholder art is blank, so nothing else covers what the last frame drew.
        t.setColor(0);
        t.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
        this.screens[this.cur].paint(t);
        for (int i = 0; i < ResourceLoader.pages.size(); i++)
        {
            Page page = (Page) ResourceLoader.pages.elementAt(i);
            if (page.visible)
            {
                page.paint(t, page.viewX, page.viewY);
            }
        }
        String text = message;
        if (text != null)
        {
            int h = Settings.lineHeight * 2;
            int y = (Settings.screenHeight - h) / 2;
            t.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
            t.setColor(0);
            t.fillRect(4, y, Settings.screenWidth - 8, h);
            t.setColor(0xffffff);
            t.drawRect(4, y, Settings.screenWidth - 9, h - 1);
            Draw.drawText(t, text, 0, Settings.screenWidth / 2, y + h / 2, 0, 8);
        }
        SpriteCache.flushOffscreen();
    }

    protected void keyPressed(int keyCode)
    {
        if (keyCode == -6 || keyCode == -7)
        {
            InputState.press((keyCode == -6) == Settings.leftSoftKeyConfirm ? InputState.SOFT_CONFIRM : InputState.SOFT_CANCEL);
            return;
        }
        int code;
        try
        {
            switch (getGameAction(keyCode))
            {
                case UP:
                    code = 2;
                    break;
                case DOWN:
                    code = 3;
                    break;
                case LEFT:
                    code = 4;
                    break;
                case RIGHT:
                    code = 5;
                    break;
                case FIRE:
                    code = 6;
                    break;
                default:
                    return;
            }
        }
        catch (IllegalArgumentException e)
        {
            return;
        }
        InputState.press(code);
    }
}
