package unnamed;

/**
 * Skill costs, effects and the experience table.
 */
public final class Stats {
    /**
     * modifiers holds cost triples (stat, op, value), stat -1 HP and -2 MP: false when any cost is
     * above what the hero has.
     */
    public static boolean canCast(Hero c, ItemInfo skill) {
        short[] costs = skill.modifiers;
        if (costs != null) {
            for (int i = 0; i + 2 < costs.length; i += 3) {
                if (c.getStat(costs[i]) < c.computeEffectValue(costs[i], costs[i + 1], costs[i + 2])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Pays the costs that canCast checked.
     */
    public static void payCosts(Hero c, ItemInfo skill) {
        short[] costs = skill.modifiers;
        if (costs != null) {
            for (int i = 0; i + 2 < costs.length; i += 3) {
                c.applyEffect(costs[i], 1, -c.computeEffectValue(costs[i], costs[i + 1], costs[i + 2]));
            }
        }
    }

    /**
     * Applies the effect triples of effects (stat, op, value), sized by the source: a positive
     * amount harms the target, a negative one heals it.
     */
    public static void applyEffects(Hero source, Hero target, boolean flag, ItemInfo info, boolean immediate) {
        short[] effects = info.effects;
        if (effects != null) {
            for (int i = 0; i + 2 < effects.length; i += 3) {
                int amount = source.computeEffectValue(effects[i], effects[i + 1], effects[i + 2]);
                target.addStatusEffect(amount, (byte) effects[i], flag ? 1 : 0, immediate);
            }
        }
    }

    /**
     * Experience total needed for the next level.
     */
    public static int expForLevel(int id, int level, int k) {
        return (level + 1) * 100;
    }
}
