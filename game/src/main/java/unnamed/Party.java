package unnamed;

/**
 * The party in a battle: its heroes, the acting one and their skill levels.
 */
public final class Party {
    /**
     * Acting member: index into members and levels, and into the battle's units (party first).
     */
    public int current;
    public Hero[] members;
    /**
     * Skill level per member per skill row; drawn when above 0.
     */
    public byte[][] levels;
    /**
     * Above 0, battle banners are suppressed.
     */
    public int blocked;
}
