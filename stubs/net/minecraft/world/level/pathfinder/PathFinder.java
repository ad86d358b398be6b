// Stand-in for Minecraft's PathFinder: returns a straight path to the nearest target (pathfinding is not rebuilt).
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

public class PathFinder {
    private final NodeEvaluator nodeEvaluator;
    private final int maxVisitedNodes;

    public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) {
        this.nodeEvaluator = nodeEvaluator;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    public NodeEvaluator getNodeEvaluator() {
        return nodeEvaluator;
    }

    public Path findPath(PathNavigationRegion region, Mob mob, Set<BlockPos> targets, float maxRange, int accuracy,
            float searchDepthMultiplier) {
        if (targets.isEmpty()) return null;
        nodeEvaluator.prepare(region, mob);
        BlockPos from = mob.blockPosition();
        BlockPos best = null;
        double bestSq = Double.MAX_VALUE;
        for (BlockPos t : targets) {
            double d = t.distSqr(from);
            if (d < bestSq) {
                best = t;
                bestSq = d;
            }
        }
        List<Node> nodes = new ArrayList<>();
        int steps = Math.max(Math.abs(best.getX() - from.getX()), Math.max(Math.abs(best.getY() - from.getY()), Math.abs(best.getZ() - from.getZ())));
        for (int i = 1; i <= steps; i++) {
            double f = (double) i / steps;
            nodes.add(new Node((int) Math.round(from.getX() + (best.getX() - from.getX()) * f),
                    (int) Math.round(from.getY() + (best.getY() - from.getY()) * f),
                    (int) Math.round(from.getZ() + (best.getZ() - from.getZ()) * f)));
        }
        if (nodes.isEmpty()) nodes.add(new Node(from.getX(), from.getY(), from.getZ()));
        nodeEvaluator.done();
        return new Path(nodes, best, Math.sqrt(bestSq) <= maxRange);
    }
}
