/*
 * Finds crawl paths for a head-sized box over full-block faces in any orientation. A Face is a
 * support block, an outward normal and a clearance; valid accepts it only when the chunks are
 * loaded, the cells are inside the border, the support is a full cube, the cell in front is empty
 * and dry, and the head box at its center collides with nothing. candidates proposes nearby faces,
 * resolve lifts each to the lowest clearance that fits, and neighbors keeps those whose waypoint
 * chain passes clearSegment. route runs a best-first search over these edges; when a
 * BreakableSurfaces is given, it also adds edges through blocks to be broken and tracks the broken
 * set per node.
 */
package dev.nightfall.monster.centipede;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Navigation over solid block faces with clearance for a head-sized box. A node
 * is a standing position on a face normal; moves between nodes follow
 * world-space waypoints.
 */
public final class SurfaceCrawler {
    /**
     * Height of the head center above the face surface, since center adds 0.5 to reach the face;
     * clearSegment also uses it for its sample spacing (0.15 blocks).
     */
    public static final double CLEARANCE = .5;

    /** A standing surface. {@code clearance} is raised by {@link #resolve} until the box fits. */
    public record Face(BlockPos block, Direction normal, double clearance) {
        /**
         * Starts at the base clearance. Record equality includes clearance, so an unresolved
         * candidate and its resolved face are different map keys.
         */
        public Face(BlockPos block, Direction normal) {
            this(block, normal, CLEARANCE);
        }

        public Vec3 up() {
            return Vec3.atLowerCornerOf(normal.getNormal());
        }

        public Vec3 center() {
            // Example: block (0,64,0), normal UP, clearance .5 gives (0.5,64.5,0.5) plus (0,1,0),
            // which is (0.5,65.5,0.5).
            return Vec3.atCenterOf(block).add(up().scale(.5 + clearance));
        }
    }

    private SurfaceCrawler() {
    }

    public static boolean valid(Level level, Face face) {
        var supportPos = face.block();
        var airPos = supportPos.relative(face.normal());
        // Loaded-chunk checks come first, so block states are only read from loaded chunks.
        if (!level.hasChunkAt(supportPos)
                || !level.hasChunkAt(airPos)
                || !level.getWorldBorder().isWithinBounds(airPos))
            return false;
        if (!level.getBlockState(supportPos).isCollisionShapeFullBlock(level, supportPos))
            return false;
        if (!level.getBlockState(airPos).getCollisionShape(level, airPos).isEmpty())
            return false;
        var c = face.center();
        var r = CentipedeSize.HALF_HEAD;
        var box = new AABB(c.x - r, c.y - r, c.z - r, c.x + r, c.y + r, c.z + r);
        var min = BlockPos.containing(box.minX, box.minY, box.minZ);
        var max = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        // betweenClosed includes max, so every cell the box touches must be loaded and inside the
        // border before collisions are queried.
        for (var pos : BlockPos.betweenClosed(min, max))
            if (!level.hasChunkAt(pos)
                    || !level.getWorldBorder().isWithinBounds(pos))
                return false;
        return level.getFluidState(airPos).isEmpty() && clearBlocks(level, box);
    }

    /**
     * Raises the clearance in quarter-block steps until the face is valid, or
     * returns null if no step fits.
     */
    public static Face resolve(Level level, Face base) {
        // Tries clearances 0.5, 0.75, 1.0, 1.25 and 1.5 in that order, so the lowest fitting
        // height wins.
        for (int i = 0; i <= 4; i++) {
            var candidate = new Face(base.block(), base.normal(), CLEARANCE + i * .25);
            if (valid(level, candidate))
                return candidate;
        }
        // A null here is wrapped as an empty Optional by callers, so failed candidates are cached
        // too.
        return null;
    }

    /**
     * Directed edge; blockedSegments matches on both faces, including their clearances.
     */
    public record Edge(Face from, Face to) {
    }

    /**
     * Whether {@code from} can skip {@code via} and go straight to {@code to}:
     * all three lie on the same plane with equal clearance, the straight segment
     * is clear, and every sample along it has a full block beneath.
     */
    public static boolean canShortcut(Level level, Face from, Face via, Face to) {
        if (from.normal() != via.normal()
                || from.normal() != to.normal()
                || Math.abs(from.clearance() - via.clearance()) > .001
                || Math.abs(from.clearance() - to.clearance()) > .001)
            return false;
        var up = from.up();
        var a = from.center();
        var b = to.center();
        // A zero dot product with up means the faces sit at the same height along the normal,
        // within 0.001.
        if (Math.abs(via.center().subtract(a).dot(up)) > .001
                || Math.abs(b.subtract(a).dot(up)) > .001
                || !valid(level, to)
                || !clearSegment(level, a, b))
            return false;
        // Samples every 0.2 blocks, at least one step; a distance of 1.0 gives 5 steps and 6
        // samples, both ends included.
        var steps = Math.max(1, (int) Math.ceil(a.distanceTo(b) / .2));
        for (int i = 0; i <= steps; i++) {
            // The center sits 0.5 + clearance above the block center, so this lands 0.45 inside
            // the block under the sample, just below its face.
            var point = a.lerp(b, i / (double) steps).subtract(up.scale(from.clearance() + .05));
            var support = BlockPos.containing(point);
            if (!level.hasChunkAt(support)
                    || !level.getBlockState(support).isCollisionShapeFullBlock(level, support))
                return false;
        }
        return true;
    }

    public static AABB headBox(Vec3 center) {
        var r = CentipedeSize.HALF_HEAD;
        return new AABB(center.x - r, center.y - r, center.z - r, center.x + r, center.y + r, center.z + r);
    }

    public static boolean clearSegment(Level level, Vec3 from, Vec3 to) {
        // Step length is 0.15 blocks; a distance of 1.0 gives ceil(6.67) = 7 steps, checking 8
        // boxes.
        var steps = Math.max(1, (int) Math.ceil(from.distanceTo(to) / (CLEARANCE * .3)));
        for (int i = 0; i <= steps; i++) {
            var box = headBox(from.lerp(to, i / (double) steps));
            var min = BlockPos.containing(box.minX, box.minY, box.minZ);
            var max = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
            for (var pos : BlockPos.betweenClosed(min, max))
                if (!level.hasChunkAt(pos)
                        || !level.getWorldBorder().isWithinBounds(pos))
                    return false;
            if (!clearBlocks(level, box))
                return false;
        }
        return true;
    }

    public static boolean traversable(Level level, Face from, Face to) {
        // Walks the polyline from the start center through each waypoint, and every leg must pass
        // clearSegment.
        var cursor = from.center();
        for (var waypoint : waypoints(level, from, to)) {
            if (!clearSegment(level, cursor, waypoint))
                return false;
            cursor = waypoint;
        }
        return true;
    }

    /**
     * Nodes reachable from {@code from}: one-block adjacent surfaces, vertical
     * shifts up to two blocks, and edge transfers whose connecting segment keeps
     * the whole head-sized box clear.
     */
    public static List<Face> neighbors(Level level, Face from) {
        // Uses a fresh cache, so separate public calls do not share resolve results.
        return neighbors(level, from, new HashMap<>());
    }

    private static List<Face> neighbors(
            Level level,
            Face from,
            Map<Face, Optional<Face>> validity) {
        // Resolves each candidate at most once per cache; a failed candidate is stored as an empty
        // Optional rather than retried.
        return candidates(from).stream()
                .map(face -> validity.computeIfAbsent(face, key -> Optional.ofNullable(resolve(level, key))))
                .flatMap(Optional::stream)
                .filter(face -> traversable(level, from, face))
                .toList();
    }

    private static Set<Face> candidates(Face from) {
        // LinkedHashSet keeps the insertion order for deterministic neighbor order and drops
        // duplicates; four tangents give up to 40 candidates.
        var candidates = new LinkedHashSet<Face>();
        for (var tangent : Direction.values()) {
            // Skips the normal axis, leaving the four directions that lie in the face's plane.
            if (tangent.getAxis() == from.normal().getAxis())
                continue;
            candidates.add(new Face(from.block().relative(tangent), from.normal()));
            // Same-orientation faces one block over, shifted up to two blocks along the normal
            // either way, for steps and drops.
            for (int vertical = -2; vertical <= 2; vertical++) {
                if (vertical == 0)
                    continue;
                candidates.add(new Face(
                        from.block().relative(tangent).relative(from.normal(), vertical),
                        from.normal()));
            }
            // Wrap around a convex corner onto a perpendicular face of the same block.
            candidates.add(new Face(from.block(), tangent));
            // Concave transfer onto a wall ahead. On a floor with tangent EAST, this gives blocks
            // 1 to 2 east and 1 to 2 up, facing WEST back toward the mover.
            for (int forward = 1; forward <= 2; forward++) {
                for (int vertical = 1; vertical <= 2; vertical++) {
                    candidates.add(new Face(
                            from.block().relative(tangent, forward).relative(from.normal(), vertical),
                            tangent.getOpposite()));
                }
            }
        }
        return candidates;
    }

    /**
     * The world-space path points used to join two nodes. A same-surface move
     * with a clear straight segment visits the child directly; otherwise a
     * corner point along the normal axis is inserted.
     */
    public static List<Vec3> waypoints(Level level, Face from, Face to) {
        // Goes straight only when the orientation matches and the whole straight segment is clear
        // for the head box.
        if (from.normal() == to.normal() && clearSegment(level, from.center(), to.center()))
            return List.of(to.center());
        return waypoints(from, to);
    }

    public static List<Vec3> waypoints(Face from, Face to) {
        // Convex wrap: the corner point is offset along both normals, outside the shared edge.
        // Block (0,64,0), UP to EAST, both clearances .5: (0.5,64.5,0.5)+(0,1,0)+(1,0,0) =
        // (1.5,65.5,0.5).
        if (from.block().equals(to.block()) && from.normal() != to.normal())
            return List.of(
                    Vec3.atCenterOf(from.block())
                            .add(from.up().scale(.5 + from.clearance()))
                            .add(to.up().scale(.5 + to.clearance())),
                    to.center());
        if (from.normal() == to.normal()) {
            var delta = to.center().subtract(from.center());
            var vertical = delta.dot(from.up());
            // Going up, it rises along the normal first and then moves across. Going down, it
            // moves across at the current height first and then drops onto the target.
            if (vertical > .001)
                return List.of(from.center().add(from.up().scale(vertical)), to.center());
            if (vertical < -.001)
                return List.of(to.center().subtract(from.up().scale(vertical)), to.center());
        }
        // Every other move, including concave transfers between different blocks, is one straight
        // leg.
        return List.of(to.center());
    }

    /**
     * faces excludes the start and runs from the first step onward; expanded counts the faces
     * taken off the frontier; reachesTarget is set only when the goal predicate matched.
     */
    public record Route(List<Face> faces, int expanded, boolean reachesTarget) {
    }

    /**
     * cost is the accumulated path cost; priority adds the straight distance to the target.
     */
    private record Open(Face face, double cost, double priority) {
    }

    private static boolean clearBlocks(Level level, AABB box) {
        // A null entity is passed, and any non-empty collision shape in the box fails it.
        for (VoxelShape collision : level.getBlockCollisions(null, box))
            if (!collision.isEmpty())
                return false;
        return true;
    }

    /**
     * Best-first standing-face search. Repeated visits are penalised instead of
     * banned, leaving a deterministic fallback exploration direction when a
     * route around a wall must revisit recent cells.
     */
    public static Route route(
            Level level,
            Face start,
            Vec3 target,
            Map<Face, Integer> recent,
            Set<Edge> blockedSegments) {
        // The default goal is any face whose center lies within 1.6 blocks of the target.
        return route(level, start, target, recent, blockedSegments, false, null,
                face -> face.center().distanceTo(target) < 1.6);
    }

    /** A* to an arbitrary destination predicate. */
    public static Route route(
            Level level,
            Face start,
            Vec3 target,
            Map<Face, Integer> recent,
            Set<Edge> blockedSegments,
            Predicate<Face> goal) {
        return route(level, start, target, recent, blockedSegments, false, null, goal);
    }

    /**
     * A* that may also pass through openings made by breaking blocks, charging
     * the cost of each block not already broken on the way there.
     */
    public static Route route(
            Level level,
            Face start,
            Vec3 target,
            Map<Face, Integer> recent,
            Set<Edge> blockedSegments,
            Predicate<Face> goal,
            BreakableSurfaces surfaces) {
        return route(level, start, target, recent, blockedSegments, false, null, goal, surfaces);
    }

    /**
     * Explores along {@code heading} while staying within six blocks of
     * {@code anchor}, and returns the path to the most exploratory face found.
     */
    public static Route patrol(
            Level level,
            Face start,
            Vec3 heading,
            Vec3 anchor,
            Map<Face, Integer> recent,
            Set<Edge> blockedSegments) {
        // The goal never matches, so the search runs until a limit or an empty frontier, and the
        // result falls back to the best exploratory face. The synthetic target only biases the
        // priority toward the heading.
        return route(level, start, start.center().add(heading.scale(12)), recent, blockedSegments, true, anchor,
                ignored -> false);
    }

    private static Route route(
            Level level,
            Face start,
            Vec3 target,
            Map<Face, Integer> recent,
            Set<Edge> blockedSegments,
            boolean patrol,
            Vec3 anchor,
            Predicate<Face> goal) {
        // A null surfaces disables every block-breaking branch.
        return route(level, start, target, recent, blockedSegments, patrol, anchor, goal, null);
    }

    private static Route route(
            Level level,
            Face start,
            Vec3 target,
            Map<Face, Integer> recent,
            Set<Edge> blockedSegments,
            boolean patrol,
            Vec3 anchor,
            Predicate<Face> goal,
            BreakableSurfaces surfaces) {
        var frontier = new PriorityQueue<Open>(Comparator.comparingDouble(Open::priority));
        // Holds the lowest known cost per face; its size also caps the search at 2304 faces.
        var bestCost = new HashMap<Face, Double>();
        var parent = new HashMap<Face, Face>();
        // Caches are shared across every expansion in this search; digValidity holds results of
        // surfaces.resolve separately.
        var validity = new HashMap<Face, Optional<Face>>();
        var digValidity = new HashMap<Face, Optional<Face>>();
        // Maps each face to the blocks broken along its current best path; the start has none.
        var passageBlocks = new HashMap<Face, Set<BlockPos>>();
        passageBlocks.put(start, Set.of());
        var closed = new HashSet<Face>();
        frontier.add(new Open(start, 0, start.center().distanceTo(target)));
        bestCost.put(start, 0.0);
        var best = start;
        // Two fallbacks: best is the face nearest the target, and bestExplore is the face with the
        // highest exploration score.
        var bestExplore = start;
        var bestRemaining = start.center().distanceTo(target);
        var bestExplorationScore = -Double.MAX_VALUE;
        int expanded = 0;
        boolean reachesTarget = false;
        // Patrol expands at most 256 faces, and other searches expand at most 768.
        int expansionLimit = patrol ? 256 : 768;
        while (!frontier.isEmpty()
                && expanded < expansionLimit
                && bestCost.size() < 2304) {
            var currentOpen = frontier.remove();
            var face = currentOpen.face();
            // Lazy deletion: a queue entry whose cost is higher than the best known cost, or whose
            // face is already expanded, is skipped.
            if (currentOpen.cost() > bestCost.getOrDefault(face, Double.MAX_VALUE)
                    || !closed.add(face))
                continue;
            expanded++;
            var remaining = face.center().distanceTo(target);
            // Needs an improvement of more than 0.01, so near ties keep the earlier face.
            if (remaining < bestRemaining - .01) {
                bestRemaining = remaining;
                best = face;
            }
            // Distance from start, minus 4 per recent visit, plus 2 for a different orientation. A
            // face 5 blocks away, visited twice, on a wall when the search started on a floor: 5 -
            // 8 + 2 = -1.
            var explorationScore = face.center().distanceTo(start.center())
                    - recent.getOrDefault(face, 0) * 4
                    + (face.normal() != start.normal() ? 2 : 0);
            if (explorationScore > bestExplorationScore) {
                bestExplorationScore = explorationScore;
                bestExplore = face;
            }
            if (!patrol && goal.test(face)) {
                best = face;
                reachesTarget = true;
                break;
            }
            // Merging into a LinkedHashSet lets breakable passages join the ordinary neighbors
            // without duplicates and in stable order.
            var neighbors = new LinkedHashSet<>(neighbors(level, face, validity));
            if (surfaces != null) {
                // Uses raw candidates, so surfaces.resolve picks their clearance; a face is added
                // only if a passage from the current face exists.
                for (var candidate : candidates(face)) {
                    var through = digValidity.computeIfAbsent(candidate,
                            value -> Optional.ofNullable(surfaces.resolve(value))).orElse(null);
                    if (through != null && surfaces.passage(face, through) != null)
                        neighbors.add(through);
                }
            }
            for (var next : neighbors) {
                // Skips faces more than 24 blocks from the start and blocked edges. In patrol it
                // also skips a face whose center or any waypoint lies more than 6 blocks from the
                // anchor.
                if (closed.contains(next)
                        || next.center().distanceToSqr(start.center()) > 24 * 24
                        || blockedSegments.contains(new Edge(face, next))
                        || patrol && (next.center().distanceToSqr(anchor) > 36
                        || waypoints(level, face, next).stream()
                                .anyMatch(point -> point.distanceToSqr(anchor) > 36)))
                    continue;
                // Cost is the polyline length, so a one-block step up costs 1 + 1 = 2 rather than
                // about 1.41.
                double transition = 0;
                var cursor = face.center();
                for (var waypoint : waypoints(level, face, next)) {
                    transition += cursor.distanceTo(waypoint);
                    cursor = waypoint;
                }
                var inherited = passageBlocks.getOrDefault(face, Set.of());
                double blockPenalty = 0;
                if (surfaces != null) {
                    var passage = surfaces.passage(face, next);
                    // With surfaces, every edge needs a passage, ordinary ones included. An edge
                    // is rejected if next's block was already broken on this path, or if the
                    // passage would break the block under either face.
                    if (passage == null
                            || inherited.contains(next.block())
                            || passage.blocks().contains(face.block())
                            || passage.blocks().contains(next.block()))
                        continue;
                    var combined = new HashSet<>(inherited);
                    combined.addAll(passage.blocks());
                    // Charges only blocks not already broken earlier on this path; the passage
                    // distance then replaces the waypoint length.
                    for (var broken : passage.blocks())
                        if (!inherited.contains(broken))
                            blockPenalty += surfaces.cost(broken);
                    inherited = Set.copyOf(combined);
                    transition = passage.distance();
                }
                // Each recorded recent visit adds 0.25, so revisits are discouraged but still
                // allowed.
                double penalty = recent.getOrDefault(next, 0) * .25;
                double cost = currentOpen.cost() + transition + blockPenalty + penalty;
                // Only a strictly cheaper path replaces the parent and the broken-block set.
                if (cost >= bestCost.getOrDefault(next, Double.MAX_VALUE))
                    continue;
                bestCost.put(next, cost);
                parent.put(next, face);
                passageBlocks.put(next, inherited);
                frontier.add(new Open(next, cost, cost
                        + next.center().distanceTo(target)));
            }
        }
        // Patrol always uses the exploratory face; otherwise it is used only when no face came
        // closer than the start and the goal was never hit.
        if (patrol || best.equals(start) && !reachesTarget)
            best = bestExplore;
        var path = new ArrayList<Face>();
        // Follows parents back from the chosen face, leaving out the start; the path is empty when
        // the chosen face is the start.
        for (var face = best; face != null && !face.equals(start); face = parent.get(face))
            path.add(face);
        Collections.reverse(path);
        return new Route(List.copyOf(path), expanded, reachesTarget);
    }

    public static Face nextTowards(Level level, Face start, Vec3 target) {
        var route = route(level, start, target, Map.of(), Set.of()).faces();
        // Returns null when the search found no step, using no recent visits and no blocked edges.
        return route.isEmpty() ? null : route.getFirst();
    }
}
