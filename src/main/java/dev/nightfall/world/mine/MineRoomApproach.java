/*
 * Plans movement through the mine as a graph of room centres. build lays out one node per grid
 * cell on each of two storeys. It links grid neighbours whose straight line is open in the mine
 * map and not reserved by a stair, and links each stair's foot to its upper end. waypoint rebuilds
 * the graph whenever the run id changes, then runs Dijkstra from the room nearest the caller to
 * the room nearest the target, with edge costs cached until player blocks, speed or the mob
 * griefing rule change. The route is a queue of centres that is popped as the caller comes within
 * 1.5 blocks of its head.
 */
package dev.nightfall.world.mine;

import dev.nightfall.monster.centipede.BreakableSurfaces;
import dev.nightfall.monster.centipede.SurfaceCrawler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;

/** Builds the room graph from the mine map and plans routes between room centres. */
public final class MineRoomApproach {
    /**
     * Run id the graph was built for; waypoint rebuilds whenever it differs from the level's
     * current run id.
     */
    private String run = "";
    /**
     * Room index is floor * MineLayout.NODES + grid index, and edges is a parallel adjacency list
     * holding each undirected link in both rooms' lists.
     */
    private final List<Vec3> rooms = new ArrayList<>();
    private final List<List<Integer>> edges = new ArrayList<>();
    private final ArrayDeque<Vec3> path = new ArrayDeque<>();
    /**
     * targetRoom -1 means no goal yet; retryAt is the tick before which an unchanged route is not
     * replanned.
     */
    private int targetRoom = -1, retryAt;
    /**
     * Snapshot of the inputs the cached edge costs depend on; the initial -1 values make the first
     * waypoint call count as invalidated.
     */
    private long revision = -1L;
    private double lastSpeed = -1.0;
    private boolean lastGriefing;
    private final Map<Long, Double> edgeCosts = new HashMap<>();

    /**
     * Drops only the route state; the graph and cost cache stay.
     */
    public void clear() { path.clear(); targetRoom = -1; retryAt = 0; }

    /** Count rooms reachable from room 0. */
    public int connectedRooms() {
        // Breadth-first search over the last built graph; room 0 counts itself, so a graph with no
        // links returns 1.
        if (rooms.isEmpty()) return 0;
        HashSet<Integer> seen = new HashSet<>(); ArrayDeque<Integer> queue = new ArrayDeque<>();
        seen.add(0); queue.add(0);
        while (!queue.isEmpty()) for (int next : edges.get(queue.removeFirst())) if (seen.add(next)) queue.addLast(next);
        return seen.size();
    }

    private void connect(int a, int b) { edges.get(a).add(b); edges.get(b).add(a); }

    private void build(ServerLevel level) {
        // clear() is needed because the old route and targetRoom hold indexes into the graph being
        // discarded.
        rooms.clear(); edges.clear(); edgeCosts.clear(); lastSpeed = -1.0; clear();
        run = MineRun.get(level).id;
        byte[] cells = MineMap.get(level).cells();
        // A map of the wrong size leaves the graph empty while run is already updated, so waypoint
        // returns null until the run id changes.
        if (cells.length != MineMap.LENGTH) return;
        for (int floor = 0; floor < 2; floor++) for (int n = 0; n < MineLayout.NODES; n++) {
            // Centres sit 8 blocks apart; for n = GRID_WIDTH + 2 this gives x = 16 - GRID_RADIUS +
            // 0.5 and z = 8 - GRID_RADIUS + 0.5, at the storey height plus 0.35.
            rooms.add(new Vec3(n % MineLayout.GRID_WIDTH * 8 - MineLayout.GRID_RADIUS + 0.5, MineChunkGenerator.STOREYS[floor] + 0.35, n / MineLayout.GRID_WIDTH * 8 - MineLayout.GRID_RADIUS + 0.5));
            edges.add(new ArrayList<>());
        }
        // Each room only tries its +1 (x) and +GRID_WIDTH (z) neighbour, so every pair is visited
        // once.
        for (int a = 0; a < rooms.size(); a++) for (int delta : new int[]{1, MineLayout.GRID_WIDTH}) {
            int b = a + delta;
            // Skips pairs past the end, pairs on different floors and a +1 step that would wrap
            // from the last column into the next row.
            if (b >= rooms.size() || a / MineLayout.NODES != b / MineLayout.NODES || delta == 1 && a % MineLayout.GRID_WIDTH == MineLayout.GRID_WIDTH - 1) continue;
            Vec3 from = rooms.get(a), to = rooms.get(b); boolean open = true;
            boolean reserved = false;
            // A stair-reserved line gets no flat link; the stairs get their own links below.
            for (MineLayoutPlan.Stair stair : MineLayoutPlan.get(level).stairs()) if (stair.reserves(
                    (int) Math.floor(from.x), (int) Math.floor(from.z),
                    (int) Math.floor(to.x), (int) Math.floor(to.z))) { reserved = true; break; }
            // Samples the seven interior points at 1/8 steps, one per block at 8-block spacing;
            // any zero cell closes the link.
            if (!reserved) for (int i = 1; i < 8; i++) {
                Vec3 point = from.lerp(to, i / 8D);
                if (cells[MineMap.index(a / MineLayout.NODES, (int) Math.floor(point.x), (int) Math.floor(point.z))] == 0) { open = false; break; }
            }
            if (!reserved && open) connect(a, b);
        }
        // Each staircase links the room at its foot to the room at its upper end.
        for (MineLayoutPlan.Stair stair : MineLayoutPlan.get(level).stairs()) connect(node(stair.x(), stair.z(), 0), node(stair.upper().getX(), stair.upper().getZ(), 1));
    }

    /**
     * Inverse of the layout formula: adding GRID_RADIUS and dividing by 8 maps a block coordinate
     * to its grid column or row.
     */
    private static int node(int x, int z, int floor) {
        return floor * MineLayout.NODES + (z + MineLayout.GRID_RADIUS) / 8 * MineLayout.GRID_WIDTH + (x + MineLayout.GRID_RADIUS) / 8;
    }

    /**
     * Pass 0 takes the closest room on any floor within 16 blocks with a clear segment; pass 1
     * falls back to the closest room on the point's floor regardless of distance or sight. Returns
     * -1 if neither finds a loaded room.
     */
    private int nearest(ServerLevel level, Vec3 point) {
        int floor = MineMap.floor(point.y, -1); double best = Double.MAX_VALUE; int found = -1;
        for (int pass = 0; pass < 2; pass++) {
            for (int n = 0; n < rooms.size(); n++) {
                if (pass == 1 && n / MineLayout.NODES != floor) continue;
                Vec3 room = rooms.get(n); double d = room.distanceToSqr(point);
                if (d >= best || !level.hasChunkAt(BlockPos.containing(room))
                        || pass == 0 && (d > 256 || !SurfaceCrawler.clearSegment(level, point, room))) continue;
                best = d; found = n;
            }
            if (found >= 0) break;
        }
        return found;
    }

    /** Cost of moving between two room centres, adding the time to break player blocks in the best lane. */
    private static double edgeCost(ServerLevel level, Vec3 a, Vec3 b, double speed) {
        MinePlayerBlocks data = MinePlayerBlocks.get(level);
        // Rooms on one floor share a y, so a larger gap marks a stair link, which is priced by
        // stairPenalty instead of lanes.
        if (Math.abs(a.y - b.y) > 1.0) return a.distanceTo(b) + stairPenalty(level, a, b, speed);
        if (data.size() == 0) return a.distanceTo(b);
        // Horizontal unit vector perpendicular to the link, used to shift the probe one block to
        // either side.
        Vec3 side = new Vec3(b.z - a.z, 0, a.x - b.x).normalize();
        boolean griefing = level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
        BreakableSurfaces projection = new BreakableSurfaces(level, p -> griefing && data.canBreak(level, p), MineObstacleBreaking.BREAK_TICKS * speed);
        double best = Double.POSITIVE_INFINITY;
        // Nine probes: three lanes times three heights. A null result means that probe is blocked
        // outright; if all are null the edge costs infinity. Example: distance 8 with 2 blockers
        // costs 8 + 2 * BREAK_TICKS * speed.
        for (int lane = -1; lane <= 1; lane++) for (double height : new double[]{0.15, 1.15, 2.15}) {
            Vec3 shift = side.scale(lane).add(0, height, 0); var blocks = projection.blockers(a.add(shift), b.add(shift));
            if (blocks == null) continue;
            best = Math.min(best, a.distanceTo(b) + blocks.size() * MineObstacleBreaking.BREAK_TICKS * speed);
        }
        return best;
    }

    /**
     * Samples 17 points along the stair line; the set keeps a block seen by several samples from
     * counting twice. An unloaded point, or breakable blocks with griefing off, makes the stair
     * impassable.
     */
    private static double stairPenalty(ServerLevel level, Vec3 a, Vec3 b, double speed) {
        MinePlayerBlocks data = MinePlayerBlocks.get(level); if (data.size() == 0) return 0;
        Set<BlockPos> blocks = new HashSet<>(); boolean griefing = level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
        for (int i = 0; i <= 16; i++) {
            BlockPos p = BlockPos.containing(a.lerp(b, i / 16.0)); if (!level.hasChunkAt(p)) return Double.POSITIVE_INFINITY;
            // Count breakable player blocks at feet and head height along the stair line.
            for (int dy = 0; dy <= 1; dy++) { BlockPos c = p.above(dy); if (data.canBreak(level, c)) blocks.add(c); }
        }
        if (!blocks.isEmpty() && !griefing) return Double.POSITIVE_INFINITY;
        return blocks.size() * MineObstacleBreaking.BREAK_TICKS * speed;
    }

    /** Next centre in the current route, or null. */
    public Vec3 waypoint(ServerLevel level, Vec3 from, Vec3 target, int tick) {
        // Delegates with a fixed default speed.
        return waypoint(level, from, target, tick, 0.20343960000000003);
    }

    public Vec3 waypoint(ServerLevel level, Vec3 from, Vec3 target, int tick, double speed) {
        // Positions outside the ±52 square on x or z get no route.
        if (Math.abs(from.x) > 52 || Math.abs(from.z) > 52
                || Math.abs(target.x) > 52 || Math.abs(target.z) > 52) return null;
        if (!run.equals(MineRun.get(level).id)) build(level); if (rooms.isEmpty()) return null;
        while (!path.isEmpty() && path.peekFirst().distanceToSqr(from) < 2.25) path.removeFirst();
        long currentRevision = MinePlayerBlocks.get(level).revision();
        boolean griefing = level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
        boolean invalidated = currentRevision != revision || Math.abs(speed - lastSpeed) > 1e-06
                || griefing != lastGriefing;
        // Within the 20-tick throttle an unchanged route is reused; its head may be null.
        if (tick < retryAt && !invalidated) return path.peekFirst();
        retryAt = tick + 20; revision = currentRevision; lastSpeed = speed; lastGriefing = griefing;
        int goal = nearest(level, target); if (invalidated) edgeCosts.clear();
        // Replans when the goal room changed, the route ran out or the cached costs were
        // invalidated.
        if (goal != targetRoom || path.isEmpty() || invalidated) {
            targetRoom = goal; path.clear();
            int start = nearest(level, from); if (start < 0 || goal < 0) return null;
            // previous[start] = start marks the start as reached; -1 means unreached.
            int[] previous = new int[rooms.size()]; Arrays.fill(previous, -1); previous[start] = start;
            double[] costs = new double[rooms.size()]; Arrays.fill(costs, Double.POSITIVE_INFINITY); costs[start] = 0;
            var queue = new PriorityQueue<RoomEntry>(Comparator.comparingDouble(RoomEntry::cost)); queue.add(new RoomEntry(start, 0));
            while (!queue.isEmpty()) {
                // Entries whose cost exceeds the recorded best are stale duplicates; stopping at
                // the goal is valid because its popped cost is final.
                var entry = queue.remove(); int a = entry.room(); if (entry.cost() > costs[a]) continue; if (a == goal) break;
                for (int b : edges.get(a)) {
                    if (!level.hasChunkAt(BlockPos.containing(rooms.get(b)))) continue;
                    // Undirected edge key: lower room id in the high half.
                    long key = (long) Math.min(a, b) << 32 | Math.max(a, b);
                    // Cached costs were computed at the speed and rules in the snapshot, which is
                    // why the cache is cleared on invalidation.
                    double cost = costs[a] + edgeCosts.computeIfAbsent(key, k -> edgeCost(level, rooms.get(a), rooms.get(b), speed));
                    // An infinite edge cost fails this test against an unreached infinite cost, so
                    // impassable links are never relaxed.
                    if (cost >= costs[b]) continue;
                    costs[b] = cost; previous[b] = a; queue.add(new RoomEntry(b, cost));
                }
            }
            // With no route the path stays empty, so the next call after retryAt replans.
            if (previous[goal] < 0) return null;
            // Walks previous back from goal; when start equals goal the loop adds nothing.
            for (int at = goal; at != start; at = previous[at]) path.addFirst(rooms.get(at));
            // The route excludes the start room; head there first unless already close to it.
            if (rooms.get(start).distanceToSqr(from) >= 2.25) path.addFirst(rooms.get(start));
        }
        return path.peekFirst();
    }
}
