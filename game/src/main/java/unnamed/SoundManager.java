package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Music over the MIDP 2.0 media API. Each track is a placeholder tone sequence played on the tone
 * device; nothing plays when the device offers no tone sequences (Settings.musicEnabled).
 */
public final class SoundManager
{
    private static final String TYPE = "audio/x-tone-seq";
    private static Player player;
    private static int track = -1;
    private static int volume = GameConfig.volume;

    /**
     * Whether the device plays the placeholder music's content type.
     */
    public static boolean isSupported()
    {
        String[] types = Manager.getSupportedContentTypes(null);
        for (int i = 0; types != null && i < types.length; i++)
        {
            if (TYPE.equals(types[i]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * (Re)starts track; loops -1 plays it forever.
     */
    public static void play(int track, int loops)
    {
        stop();
        if (!Settings.musicEnabled || track < 0)
        {
            return;
        }
        try
        {
            byte note = (byte) (ToneControl.C4 + (track % 12));
            byte[] seq = {
                ToneControl.VERSION, 1, ToneControl.TEMPO, 30,
                note, 8, (byte) (note + 4), 8, (byte) (note + 7), 8, ToneControl.SILENCE, 8,
            };
            Player p = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
            p.realize();
            ((ToneControl) p.getControl("ToneControl")).setSequence(seq);
            p.setLoopCount(loops);
            player = p;
            SoundManager.track = track;
            setVolume(volume);
            p.start();
        }
        catch (Exception e)
        {
            stop();
        }
    }

    /**
     * The track playing now, -1 for none.
     */
    public static int current()
    {
        return track;
    }

    public static void setVolume(int v)
    {
        volume = v;
        if (player != null)
        {
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            if (vc != null)
            {
                vc.setLevel(v);
            }
        }
    }

    public static void stop()
    {
        if (player != null)
        {
            player.close();
            player = null;
        }
        track = -1;
    }
}
