package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;

/**
 * The game's fonts: resource /<name> holds byte n, then n × {byte face, byte style, byte size}
 * (lcdui Font constants); select(id) makes font id the one text is drawn with.
 */
public final class FontManager
{
    private static FontManager instance;
    private static Font selected = Font.getDefaultFont();
    private Font[] fonts = new Font[0];

    public static void init()
    {
        instance = new FontManager();
    }

    public static FontManager get()
    {
        return instance;
    }

    public static void load(String name)
    {
        InputStream is = StreamUtil.open("/" + name);
        if (is == null)
        {
            return;
        }
        DataInputStream in = new DataInputStream(is);
        try
        {
            Font[] list = new Font[in.readByte()];
            for (int i = 0; i < list.length; i++)
            {
                list[i] = Font.getFont(in.readByte(), in.readByte(), in.readByte());
            }
            instance.fonts = list;
            in.close();
        }
        catch (Exception e)
        {
        }
    }

    public void select(int id)
    {
        if (id < this.fonts.length)
        {
            selected = this.fonts[id];
        }
    }

    public static Font font()
    {
        return selected;
    }
}
