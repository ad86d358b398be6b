package dev.nightfall.monster.centipede;

import net.minecraft.world.phys.Vec3;

/**
 * Three-segment leg solved as two chained two-bone solves in the pole plane.
 * Out-of-range targets are clamped to the reachable distance along the
 * root-to-target line.
 */
public final class ThreeBoneIk {
    public record Result(Vec3 firstJoint, Vec3 secondJoint, Vec3 foot) {
    }

    private ThreeBoneIk() {
    }

    public static Result solve(
            Vec3 root,
            Vec3 target,
            Vec3 pole,
            double upperLength,
            double lowerLength,
            double footLength) {
        if (upperLength <= 0 || lowerLength <= 0 || footLength <= 0)
            throw new IllegalArgumentException("Positive leg lengths required");
        double total = upperLength + lowerLength + footLength;
        var delta = target.subtract(root);
        double raw = delta.length();
        // A target at the root has no direction, so the leg points straight down.
        var direction = raw < 1.0E-8 ? new Vec3(0, -1, 0) : delta.scale(1 / raw);
        double margin = .0003;
        // The shortest reach comes from folding the legs; with lengths 1, 1, 3 it is 2*3 - 5 = 1,
        // and below that the longest segment cannot close the chain.
        double minimum = Math.max(0, 2 * Math.max(upperLength, Math.max(lowerLength, footLength)) - total);
        // The margin keeps the distance strictly inside the reachable range, so the inner solves
        // never meet a degenerate triangle.
        double clampedDistance = Math.clamp(raw, minimum + margin, total - margin);
        var solvedFoot = root.add(direction.scale(clampedDistance));

        // Replace the first two segments with one virtual segment, solve it with the
        // last segment, then solve the first two segments against the virtual joint.
        double epsilon = .0001;
        double minimumVirtual = Math.max(
                Math.abs(upperLength - lowerLength) + epsilon,
                Math.abs(clampedDistance - footLength) + epsilon);
        double maximumVirtual = Math.min(
                upperLength + lowerLength - epsilon,
                clampedDistance + footLength - epsilon);
        // A fold of 82% of the full two-segment length bends the upper joint without locking it
        // straight; the bounds keep both triangles solvable.
        double virtualLength = Math.clamp(
                (upperLength + lowerLength) * .82,
                minimumVirtual,
                Math.max(minimumVirtual, maximumVirtual));
        var virtual = TwoBoneIk.solve(root, solvedFoot, pole, virtualLength, footLength);
        var actual = TwoBoneIk.solve(root, virtual.knee(), pole, upperLength, lowerLength);
        return new Result(actual.knee(), virtual.knee(), virtual.foot());
    }
}
