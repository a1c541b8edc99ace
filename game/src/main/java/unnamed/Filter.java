package unnamed;

/**
 * Use conditions of items (ItemInfo.useCondition).
 */
public final class Filter
{
    /**
     * The condition is a scene id: true while that scene is the current one.
     */
    public static boolean check(String cond)
    {
        return GameHost.scene != null && GameHost.scene.id == Integer.parseInt(cond.trim());
    }
}
