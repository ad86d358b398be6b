// Stand-in for Minecraft's WalkNodeEvaluator: the walking mob's evaluator (no node search is rebuilt).
package net.minecraft.world.level.pathfinder;

public class WalkNodeEvaluator extends NodeEvaluator {
}
