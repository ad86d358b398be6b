/*
 * Ground navigation that can open and pass through doors and advances along its path only when the
 * mob's centre lies within 0.16 of the next node on X and Z and within 0.6 on Y. Stuck detection
 * then runs on the same position.
 */
package dev.nightfall.world.snow.dream;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

final class DreamRunnerNavigation extends GroundPathNavigation {
    DreamRunnerNavigation(Mob mob, Level level) {
        super(mob, level);
        setCanOpenDoors(true);
        setCanPassDoors(true);
    }

    @Override
    protected void followThePath() {
        Vec3 position = getTempMobPos();
        if (path == null || path.isDone()) return;
        Vec3 node = path.getNextEntityPos(mob);
        // The mob's centre must come close to the node's centre before the path advances.
        if (Math.abs(mob.getX() - node.x) < .16 && Math.abs(mob.getZ() - node.z) < .16
                && Math.abs(position.y - node.y) < .6) path.advance();
        doStuckDetection(position);
    }
}
