/*
 * Places a knee and foot for a two-segment limb. The foot lands on the hip-to-target line at a
 * distance clamped to what the segments can span, and the knee sits off that line toward the part
 * of the pole perpendicular to it.
 */
package dev.nightfall.monster.centipede;

import net.minecraft.world.phys.Vec3;

/** Coplanar hip, knee, and foot placement with a stable pole-derived bend plane. */
public final class TwoBoneIk {
    public record Result(Vec3 knee, Vec3 foot) {
    }

    private TwoBoneIk() {
    }

    public static Result solve(Vec3 hip, Vec3 target, Vec3 pole, double upper, double lower) {
        var delta = target.subtract(hip);
        double raw = delta.length();
        var axis = raw < 1.0E-6 ? new Vec3(0, -1, 0) : delta.scale(1 / raw);
        double distance = Math.clamp(raw, Math.abs(upper - lower) + .0001, upper + lower - .0001);
        // Law of cosines: this is the knee's offset along the axis. With upper 3, lower 4 and
        // distance 5 it gives 1.8, and the lift is then 2.4.
        double along = (upper * upper - lower * lower + distance * distance) / (2 * distance);
        var bend = pole.subtract(axis.scale(pole.dot(axis)));
        if (bend.lengthSqr() < 1.0E-8) {
            var seed = Math.abs(axis.y) < .9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
            bend = axis.cross(seed);
        }
        double lift = Math.sqrt(Math.max(0, upper * upper - along * along));
        return new Result(hip.add(axis.scale(along)).add(bend.normalize().scale(lift)), hip.add(axis.scale(distance)));
    }
}
