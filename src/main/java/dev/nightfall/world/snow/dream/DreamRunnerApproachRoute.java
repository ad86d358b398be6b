/*
 * Builds a walking route for a DreamRunner by searching outward from the target player's block,
 * cheapest position first, over standable positions within 32 blocks sideways and 12 up or down.
 * find stops after collecting up to 12 positions that meet the spawn rules, and fromMob stops once
 * the search reaches the mob's own block. feet decides where the mob would stand in a block, and
 * edge or ladderEdge check that it can move between two such spots. The route is rebuilt by
 * following links back to the start, so its points run from the chosen position toward the target.
 */
package dev.nightfall.world.snow.dream;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class DreamRunnerApproachRoute {
    /**
     * room is passed through unchanged; points are the standing and turning positions in walking
     * order.
     */
    record Plan(int room, List<Vec3> points) {
    }
    private record Node(BlockPos at, double cost) {
    }
    /**
     * next is the neighbour nearer the start, and forward holds the points for moving from this
     * block onto next.
     */
    private record Link(BlockPos next, List<Vec3> forward) {
    }

    /**
     * room < 0 widens the required clearances: at least 8 blocks from the target and 6 from each
     * run member, instead of 3 and 3.
     */
    static Plan find(ServerLevel level, DreamState dream, DreamRunner mob, ServerPlayer target, int room) {
        return search(level, dream, mob, target, room, false);
    }

    /**
     * Succeeds only if the search reaches the mob's current block; room is the room the target
     * stands in.
     */
    static Plan fromMob(ServerLevel level, DreamState dream, DreamRunner mob, ServerPlayer target) {
        return search(level, dream, mob, target, dream.roomAt(target.blockPosition()), true);
    }

    private static Plan search(ServerLevel level, DreamState dream, DreamRunner mob, ServerPlayer target, int room, boolean tracked) {
        BlockPos start = target.blockPosition();
        HashMap<BlockPos, Vec3> positions = new HashMap<>();
        HashSet<BlockPos> rejected = new HashSet<>();
        HashMap<BlockPos, Double> costs = new HashMap<>();
        HashMap<BlockPos, Link> links = new HashMap<>();
        // Entries are never updated in place, so a block can sit in the queue more than once;
        // stale copies are skipped after polling.
        PriorityQueue<Node> open = new PriorityQueue<>(Comparator.comparingDouble(Node::cost));
        Vec3 startFeet = feet(level, mob, start, true);
        if (startFeet == null) return null;
        positions.put(start, startFeet);
        costs.put(start, 0.0);
        open.add(new Node(start, 0));

        // Inside this fixed coordinate box, a spawn spot must also satisfy
        // DreamRunner.spawnCorridor.
        boolean insideManor = start.getX() > -26 && start.getX() < 34 && start.getZ() >= 192 && start.getZ() < 227;
        int checked = 0;
        ArrayList<Node> sufficient = new ArrayList<>();
        // The counter rises on every poll, stale ones included, which caps the search at 1536
        // nodes.
        while (!open.isEmpty() && checked++ < 1536) {
            Node current = open.poll();
            if (current.cost() > costs.getOrDefault(current.at(), Double.MAX_VALUE)) continue;
            Vec3 feet = positions.get(current.at());
            // The ternary binds looser than &&, so the whole chain is the untracked test: outside
            // any room, on a floor, 3 (or 8) to 48 blocks from the target, under a motion-blocking
            // block, clear of members and free of living non-spectator entities.
            boolean success = tracked
                    ? current.at().equals(mob.blockPosition())
                    : (!insideManor || DreamRunner.spawnCorridor(level, dream, feet))
                    && dream.roomAt(current.at()) < 0 && supported(level, current.at())
                    && feet.distanceToSqr(target.position()) >= (room < 0 ? 64 : 9)
                    && target.position().distanceToSqr(feet) <= 48 * 48
                    && level.getHeight(Heightmap.Types.MOTION_BLOCKING, current.at().getX(), current.at().getZ()) > feet.y
                    && DreamRun.members(level, dream).stream().noneMatch(player -> player.distanceToSqr(feet) < (room < 0 ? 36 : 9))
                    && level.getEntities(mob, mob.getDimensions(mob.getPose()).makeBoundingBox(feet), entity -> entity.isAlive() && !entity.isSpectator()).isEmpty();
            if (success) {
                sufficient.add(current);
                // Tracked searches need only one hit; candidates are polled in rising cost, so the
                // first is the cheapest.
                if (tracked || sufficient.size() >= 12) break;
            }
            for (Direction direction : Direction.values()) {
                // Sideways moves try the neighbour column from 1 below to 12 above; up and down
                // try only the block directly above or below.
                for (int y = -1; y <= 12; ++y) {
                    if (direction.getAxis().isVertical() && y != 0) continue;
                    BlockPos next = current.at().relative(direction).above(y);
                    if (Math.abs(next.getX() - start.getX()) > 32 || Math.abs(next.getZ() - start.getZ()) > 32
                            || next.getY() < start.getY() - 12 || next.getY() > start.getY() + 12
                            || rejected.contains(next)) continue;
                    Vec3 nextFeet = positions.get(next);
                    // Feet positions are cached, and unstandable blocks are remembered so they are
                    // not tested again.
                    if (nextFeet == null) {
                        nextFeet = feet(level, mob, next, true);
                        if (nextFeet == null) { rejected.add(next); continue; }
                        positions.put(next, nextFeet);
                    }
                    // The link is built from next toward current, the direction the route is
                    // walked in.
                    List<Vec3> link = direction.getAxis().isVertical() ? ladderEdge(level, mob, nextFeet, feet) : edge(level, mob, nextFeet, feet);
                    if (link == null) continue;
                    double vertical = Math.abs(nextFeet.y - feet.y);
                    // A sideways step onto a block 3 higher costs 1 + 3 × 0.35 = 2.05; a ladder
                    // climb of 1 block costs 0.8.
                    double nextCost = current.cost() + (direction.getAxis().isVertical() ? vertical * .8 : 1 + vertical * .35);
                    // Horizontal steps that pass ladder blocks on the way down cost extra per ladder block.
                    if (!direction.getAxis().isVertical() && nextFeet.y > feet.y + 0.2) for (int ladderY = (int)Math.floor(feet.y); ladderY < nextFeet.y; ++ladderY) if (ladder(level, new BlockPos((int)Math.floor(feet.x), ladderY, (int)Math.floor(feet.z)))) nextCost += 1;
                    // Only a strictly cheaper cost replaces the recorded one, so ties keep the
                    // first link found.
                    if (nextCost >= costs.getOrDefault(next, Double.MAX_VALUE)) continue;
                    costs.put(next, nextCost);
                    links.put(next, new Link(current.at(), link));
                    open.add(new Node(next, nextCost));
                }
            }
        }
        // The loop returns on its first pass, so only the cheapest candidate is turned into a
        // route.
        for (Node destination : sufficient) {
            ArrayList<Vec3> reversed = new ArrayList<>();
            reversed.add(positions.get(destination.at()));
            // Follows links back to the target's block; a missing link gives no plan.
            for (BlockPos cursor = destination.at(); !cursor.equals(start);) {
                Link link = links.get(cursor);
                if (link == null) return null;
                reversed.addAll(link.forward());
                cursor = link.next();
            }
            ArrayList<Vec3> route = new ArrayList<>();
            // A repeated point cuts the route back to its first occurrence, so A, B, C, B becomes
            // A, B.
            for (Vec3 point : reversed) {
                int loop = route.indexOf(point);
                if (loop >= 0) {
                    while (route.size() > loop + 1) route.removeLast();
                } else {
                    route.add(point);
                }
            }
            return new Plan(room, route);
        }
        return null;
    }

    /**
     * Unloaded chunks count as no ladder, so the check does not load them.
     */
    static boolean ladder(ServerLevel level, BlockPos pos) {
        return level.hasChunkAt(pos) && level.getBlockState(pos).getBlock() instanceof LadderBlock;
    }

    /**
     * A floor must have collision reaching at least half a block up; a bottom slab counts, a
     * carpet does not.
     */
    private static boolean supported(ServerLevel level, BlockPos pos) {
        var floor = level.getBlockState(pos.below()).getCollisionShape(level, pos.below());
        return !floor.isEmpty() && floor.max(Direction.Axis.Y) >= .5;
    }

    /**
     * Either argument may be the higher one; the lower of the two picks the ladder block. The
     * mob's box is swept from lower toward upper, and only upper is returned as a point.
     */
    private static List<Vec3> ladderEdge(ServerLevel level, DreamRunner mob, Vec3 lower, Vec3 upper) {
        BlockPos low = BlockPos.containing(lower.y < upper.y ? lower : upper);
        BlockPos high = low.above();
        if (!ladder(level, low) || !(ladder(level, high) || ladder(level, high.below()))) return null;
        AABB move = mob.getDimensions(mob.getPose()).makeBoundingBox(lower).expandTowards(upper.subtract(lower));
        return blocked(level, mob, move) ? null : List.of(upper);
    }

    private static List<Vec3> edge(ServerLevel level, DreamRunner mob, Vec3 from, Vec3 to) {
        double rise = to.y - from.y;
        // Allows climbing at most about one block and dropping at most 12.
        if (rise > 1.01 || rise < -12) return null;
        AABB box = mob.getDimensions(mob.getPose()).makeBoundingBox(from);
        if (rise < -.2) {
            // Step down: walk out to the lip at the current height, then drop straight down.
            Vec3 lip = new Vec3(to.x, from.y, to.z);
            if (blocked(level, mob, box.expandTowards(lip.subtract(from)))) return null;
            AABB drop = mob.getDimensions(mob.getPose()).makeBoundingBox(to).expandTowards(0, from.y - to.y, 0);
            if (blocked(level, mob, drop)) return null;
            return List.of(lip, to);
        }
        if (rise > .2) {
            // Step up: rise in place, then move across at the new height.
            Vec3 ledge = from.add(0, rise, 0);
            if (blocked(level, mob, box.expandTowards(0, rise, 0)) || blocked(level, mob, mob.getDimensions(mob.getPose()).makeBoundingBox(ledge).expandTowards(to.subtract(ledge)))) return null;
        } else if (blocked(level, mob, box.expandTowards(to.subtract(from)))) {
            return null;
        }
        return List.of(to);
    }

    /**
     * Any liquid inside the box counts as blocked, as do block collisions.
     */
    private static boolean blocked(ServerLevel level, DreamRunner mob, AABB box) {
        return level.containsAnyLiquid(box) || level.getBlockCollisions(mob, box).iterator().hasNext();
    }

    /**
     * Gives the bottom centre of pos, raised by the top of a low collision shape, or null if the
     * mob cannot stand there. With requireSupport, a ladder in pos or below it can stand in for a
     * floor. A bottom slab in pos gives feet at pos.y + 0.5.
     */
    static Vec3 feet(ServerLevel level, DreamRunner mob, BlockPos pos, boolean requireSupport) {
        if (!level.hasChunkAt(pos) || !level.hasChunkAt(pos.above()) || !level.getWorldBorder().isWithinBounds(pos)) return null;
        var support = level.getBlockState(pos.below()).getCollisionShape(level, pos.below());
        if (requireSupport && (support.isEmpty() || support.max(Direction.Axis.Y) < .5)
                && !ladder(level, pos) && !ladder(level, pos.below())) return null;
        Vec3 feet = Vec3.atBottomCenterOf(pos);
        var state = level.getBlockState(pos);
        var shape = state.getCollisionShape(level, pos);
        // Closed doors are rejected; open doors and ladders do not raise the feet.
        if (state.getBlock() instanceof net.minecraft.world.level.block.DoorBlock && !state.getValue(net.minecraft.world.level.block.DoorBlock.OPEN)) return null;
        if (!shape.isEmpty() && !(state.getBlock() instanceof net.minecraft.world.level.block.DoorBlock) && !(state.getBlock() instanceof LadderBlock)) {
            double top = shape.max(Direction.Axis.Y);
            if (top > .5) return null; // too tall to stand on
            feet = feet.add(0, top, 0);
        }
        AABB box = mob.getDimensions(mob.getPose()).makeBoundingBox(feet);
        return blocked(level, mob, box) ? null : feet;
    }

    private DreamRunnerApproachRoute() {}
}
