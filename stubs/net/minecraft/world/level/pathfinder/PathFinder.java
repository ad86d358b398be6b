// Stand-in for Minecraft's PathFinder: returns a straight path to the nearest target (pathfinding is not rebuilt).
package net.minecraft.world.level.pathfinder;

public class PathFinder {
    private final int maxVisitedNodes;

    /**
     * The evaluator is dropped here; the real finder keeps it.
     */
    public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) {
        this.maxVisitedNodes = maxVisitedNodes;
    }
}
