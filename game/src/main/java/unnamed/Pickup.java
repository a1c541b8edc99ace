package unnamed;

/**
 * What an unlock entry yields (SaveManager.unlock). No entry carries anything yet.
 */
public final class Pickup {
}
