/*
 * Holds fixed size constants for the centipede's head, clearance, segment spacing and legs, and
 * cannot be instantiated.
 */
package dev.nightfall.monster.centipede;

public final class CentipedeSize {
    public static final double SCALE = 3.0;

    /**
     * Spawning subtracts this from a surface face's centre height, both for the spawn position and
     * for the height limit.
     */
    public static final double HALF_HEAD = 0.35;
    public static final double CLEARANCE = 0.50;
    public static final double SEGMENT_SPACING = 1.08;
    public static final double UPPER_LEG = 1.55;
    public static final double MIDDLE_LEG = 1.15;
    public static final double LOWER_LEG = 0.75;
    public static final double LEG_REACH = 3.45;

    private CentipedeSize() {
    }
}
