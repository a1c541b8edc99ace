package unnamed;

/**
 * Hashtable key of the sprite and motion caches; in battle it carries a target's unit index.
 */
public final class CacheKey
{
    public int id;

    public CacheKey(int id)
    {
        this.id = id;
    }

    public boolean equals(Object o)
    {
        return o instanceof CacheKey && ((CacheKey) o).id == this.id;
    }

    public int hashCode()
    {
        return this.id;
    }
}
