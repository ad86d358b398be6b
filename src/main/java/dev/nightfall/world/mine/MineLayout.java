/*
 * Shared mine bounds: blocks -55 to 54 span SIZE 110, chunks -4 to 3 cover that range, and NODES
 * is 13 × 13 = 169.
 */
package dev.nightfall.world.mine;

/** Shared dimensions of the mine volume. */
public final class MineLayout {
    public static final int MIN = -55;
    public static final int MAX = 54;
    public static final int SIZE = 110;
    public static final int MIN_CHUNK = -4;
    public static final int MAX_CHUNK = 3;
    public static final int GRID_RADIUS = 48;
    public static final int GRID_WIDTH = 13;
    public static final int NODES = GRID_WIDTH * GRID_WIDTH;

    private MineLayout() {}
}
