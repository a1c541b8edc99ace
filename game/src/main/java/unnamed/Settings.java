package unnamed;

/**
 * Display and device settings. The constants are set here; the values that depend on the device
 * (screen size, font height, exit URL, music, memory) are filled by GameHost at start.
 */
public final class Settings
{
    public static int screenWidth;
    public static int screenHeight;
    public static int fontHeight;
    /** Text row height of popups and lists. */
    public static int lineHeight;
    public static int fontId = 0;
    public static int softKeyMargin = 2;
    public static boolean leftSoftKeyConfirm = true;
    /** Updates per second. */
    public static int frameRate = 10;
    /** Updates a timed battle banner stays. */
    public static int autoDelay = 20;
    /** JAD exitURL, null when absent. */
    public static String exitUrl;
    public static boolean musicEnabled;
    /** Free memory in KB at start. */
    public static int memoryBudget;
    /** Byte budget of the sprite cache. */
    public static int memoryThreshold = 2000000;
    public static int motionLimit = 0;
    public static boolean skipWhenBusy = false;
    public static boolean buffered = false;
    public static int scale = 1;
    public static int bytesPerPixel = 2;
    public static boolean offsetEnabled = false;
    public static int offsetLeft;
    public static int offsetTop;
    /** Physical canvas size. */
    public static int viewWidth;
    public static int viewHeight;
    public static int viewRight;
    public static int viewBottom;
}
