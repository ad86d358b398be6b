/*
 * Supplies a ground navigation whose walk evaluator can pass doors and whose clearance height is
 * the mob's bounding-box height rounded up.
 */
package dev.nightfall.monster.enderghost;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/**
 * Ground navigation whose node evaluator uses the mob's rounded-up bounding-box
 * height and can pass doors.
 */
final class EnderGhostNavigation extends GroundPathNavigation {
    EnderGhostNavigation(Mob mob, Level level) { super(mob, level); }

    @Override protected PathFinder createPathFinder(int budget) {
        this.nodeEvaluator = new WalkNodeEvaluator() {
            @Override public void prepare(PathNavigationRegion region, Mob actor) {
                super.prepare(region, actor);
                // Replaces the height set by the parent's prepare, so a box 2.9 tall is treated as
                // needing 3 blocks of headroom.
                this.entityHeight = Mth.ceil(actor.getBbHeight());
            }
        };
        this.nodeEvaluator.setCanPassDoors(true);
        return new PathFinder(this.nodeEvaluator, budget);
    }
}
