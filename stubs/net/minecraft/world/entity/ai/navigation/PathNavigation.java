// Stand-in for Minecraft's PathNavigation: a one-node path straight to the target, followed through the move control.
package net.minecraft.world.entity.ai.navigation;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;
    protected int tick;
    protected NodeEvaluator nodeEvaluator;
    private final PathFinder pathFinder;
    private Vec3 lastStuckCheckPos = Vec3.ZERO;
    private int lastStuckCheck;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
        this.pathFinder = createPathFinder(768);
    }

    protected abstract PathFinder createPathFinder(int maxVisitedNodes);

    public Path createPath(double x, double y, double z, int accuracy) { return createPath(BlockPos.containing(x, y, z), accuracy); }

    public Path createPath(BlockPos target, int accuracy) {
        // The path is one node at the target with no search, so walls are not routed around;
        // Minecraft searches with its path finder.
        return new Path(List.of(new Node(target.getX(), target.getY(), target.getZ())), target, true);
    }

    public Path createPath(Entity entity, int accuracy) { return createPath(entity.blockPosition(), accuracy); }

    public boolean moveTo(double x, double y, double z, double speed) { return moveTo(createPath(x, y, z, 1), speed); }

    public boolean moveTo(Entity entity, double speed) { return moveTo(createPath(entity, 1), speed); }

    public boolean moveTo(Path path, double speed) {
        if (path == null) {
            this.path = null;
            return false;
        }
        this.path = path;
        this.speedModifier = speed;
        this.lastStuckCheck = tick;
        this.lastStuckCheckPos = getTempMobPos();
        return true;
    }

    public Path getPath() { return path; }

    public boolean isDone() { return path == null || path.isDone(); }

    public void stop() { path = null; }

    public void tick() {
        tick++;
        if (isDone()) return;
        followThePath();
        if (!isDone()) {
            Vec3 next = path.getNextEntityPos(mob);
            mob.getMoveControl().setWantedPosition(next.x, next.y, next.z, speedModifier);
        }
    }

    protected void followThePath() {
        Vec3 position = getTempMobPos();
        Vec3 next = path.getNextEntityPos(mob);
        // Reach is at least half a block here; Minecraft uses 0.75 minus half the width for mobs
        // up to 0.75 wide.
        double reach = Math.max(0.5, mob.getBbWidth() / 2.0);
        if (Math.abs(mob.getX() - next.x) < reach && Math.abs(mob.getZ() - next.z) < reach && Math.abs(position.y - next.y) < 1.0) {
            path.advance();
        }
        doStuckDetection(position);
    }

    protected void doStuckDetection(Vec3 position) {
        if (tick - lastStuckCheck > 100) {
            if (position.distanceToSqr(lastStuckCheckPos) < 2.25) stop();
            lastStuckCheck = tick;
            lastStuckCheckPos = position;
        }
    }

    protected Vec3 getTempMobPos() { return mob.position(); }
}
