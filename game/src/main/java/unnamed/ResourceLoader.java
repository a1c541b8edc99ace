package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Layout tables (/layout/<name>.bin: short n, then n shorts) and the loaded menu pages.
 */
public final class ResourceLoader
{
    public static Vector pages = new Vector();

    /**
     * The layout table name, or null when the resource is absent.
     */
    public static short[] load(String name)
    {
        InputStream is = StreamUtil.open("/layout/" + name + ".bin");
        if (is == null)
        {
            return null;
        }
        DataInputStream in = new DataInputStream(is);
        try
        {
            return StreamUtil.readShortArray(in, in.readShort());
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Type 4 creates the menu page name, hands it data and adds it to pages.
     */
    public static Page load(byte type, String name, Object data)
    {
        Page page = null;
        if (type == 4)
        {
            page = new GameScreen(name);
            page.init(data);
            pages.addElement(page);
        }
        return page;
    }

    public static void unload(String name)
    {
        for (int i = pages.size() - 1; i >= 0; i--)
        {
            Page page = (Page) pages.elementAt(i);
            if (name.equals(page.title))
            {
                page.release();
                pages.removeElementAt(i);
            }
        }
    }
}
