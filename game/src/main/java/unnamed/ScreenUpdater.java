package unnamed;

/**
 * Called after cached images were dropped.
 */
public final class ScreenUpdater
{
    public static void refresh(boolean b)
    {
        System.gc();
    }
}
