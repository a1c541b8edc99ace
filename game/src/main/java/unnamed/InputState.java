package unnamed;

/**
 * The latched keys. Codes: 2 up, 3 down, 4 left, 5 right, 6 OK, 7 back. A press stays latched
 * until the end of the first frame that could see it (endFrame) or until clear().
 */
public final class InputState
{
    /** press() codes of the soft keys: they latch 6 (confirm) or 7 (cancel). */
    public static final int SOFT_CONFIRM = 8;
    public static final int SOFT_CANCEL = 9;

    private static int latched;
    private static byte softKey = -1;
    private static byte softSeen = -1;

    /**
     * 0 confirm soft key, 1 cancel soft key, -1 none.
     */
    public static synchronized byte getSoftKey()
    {
        return softKey;
    }

    public static synchronized boolean isKeyPressed(int code)
    {
        return (latched & (1 << code)) != 0;
    }

    public static synchronized void clear()
    {
        latched = 0;
        softKey = -1;
    }

    public static synchronized void press(int code)
    {
        if (code == SOFT_CONFIRM || code == SOFT_CANCEL)
        {
            softKey = (byte) (code - SOFT_CONFIRM);
            code = code == SOFT_CONFIRM ? 6 : 7;
        }
        latched |= 1 << code;
    }

    /**
     * The keys a frame can see; GameHost takes them when the frame starts.
     */
    public static synchronized int beginFrame()
    {
        softSeen = softKey;
        return latched;
    }

    /**
     * Drops the presses the frame could see; those that came in during it stay.
     */
    public static synchronized void endFrame(int seen)
    {
        latched &= ~seen;
        if (softKey == softSeen)
        {
            softKey = -1;
        }
    }
}
