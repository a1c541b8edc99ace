package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameHost;
import unnamed.PayManager;

/**
 * The game's start: creates the host (canvas, settings, sprite cache, save state), sets up the
 * payment library from the JAD, shows the host and starts its loop at the title.
 */
public class GameMIDlet extends MIDlet {
    public static GameMIDlet instance;
    private GameHost host;

    public GameMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (host == null) {
            host = new GameHost(this);
            PayManager.init2(this);
            Display.getDisplay(this).setCurrent(host);
            host.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void openUrl(String url) {
        try {
            instance.platformRequest(url);
        } catch (Exception e) {
        }
    }
}
