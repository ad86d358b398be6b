/*
 * A server-side chaser for the dream sequence. Each AI step it targets the nearest dream run
 * member and re-plans vanilla ground pathing toward them. When that path cannot reach the target,
 * or the target is more than two blocks higher or lower, it switches to a point route from
 * DreamRunnerApproachRoute and walks it by hand. The custom move control, followFallbackRoute and
 * tick share fallbackRoute and ladderMotion so ladder climbing stays vertical. prepareSpawn
 * chooses a start point, and tick removes the mob when the dream state no longer matches, plays
 * footsteps and starts the jump scare once canCatch holds.
 */
package dev.nightfall.world.snow.dream;

import dev.nightfall.world.snow.SnowWorldgen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class DreamRunner extends PathfinderMob {
    /**
     * Tick count before which ground-path re-planning is skipped; set ten ticks ahead on each
     * re-plan and zeroed whenever a route is dropped, so re-planning happens at once.
     */
    private int nextPlan;
    /**
     * Tick gate for footstep sounds, spaced three ticks apart.
     */
    private int nextStep;
    /**
     * Tick gate for door knock sounds, spaced twelve ticks apart.
     */
    private int nextKnock;
    /**
     * Consecutive AI steps in which the mob stayed within 0.2 blocks of progressPosition (squared
     * distance 0.04); 20 means stuck.
     */
    private int stillTicks;
    private Vec3 progressPosition;
    /**
     * Target block at the last re-plan; a different target block forces a new path.
     */
    private BlockPos plannedTarget;
    /**
     * Closed door on the next few path nodes, recomputed each AI step and exposed through
     * knockingDoor().
     */
    private BlockPos knockingDoor;
    /**
     * When non-null, followFallbackRoute steers the mob and ground navigation is stopped; the move
     * control also checks it to suppress jumps on ladders.
     */
    private DreamRunnerApproachRoute.Plan fallbackRoute;
    /**
     * Index of the route point currently aimed at.
     */
    private int routeStep;
    /**
     * AI steps spent on the current route; past 240 the route is abandoned.
     */
    private int routeTicks;
    /**
     * Tick gate for asking DreamRunnerApproachRoute for a route, 100 ticks apart.
     */
    private int nextLadderPlan;

    /**
     * Vertical speed tick forces after vanilla movement; zeroed at the start of each AI step, so
     * it lasts only for steps that set it again.
     */
    private double ladderMotion;

    /**
     * The constructor casts this result to GroundPathNavigation, so DreamRunnerNavigation must
     * extend that class.
     */
    @Override
    protected PathNavigation createNavigation(Level level) {
        return new DreamRunnerNavigation(this, level);
    }

    public DreamRunner(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // On a ladder while following a route: turn and set speed, but never jump.
        this.moveControl = new MoveControl(this) {
            @Override public void tick() {
                // Applies only while a route is active and the mob's block or the one below it is
                // a ladder.
                if (DreamRunner.this.fallbackRoute != null
                    && DreamRunner.this.level() instanceof ServerLevel l
                    && (DreamRunnerApproachRoute.ladder(l, DreamRunner.this.blockPosition())
                    || DreamRunnerApproachRoute.ladder(l, DreamRunner.this.blockPosition().below()))) {
                    DreamRunner.this.setJumping(false);
                    // A pending move or jump is consumed into WAIT, so each setWantedPosition call
                    // drives at most one tick of motion.
                    if (this.operation == MoveControl.Operation.MOVE_TO
                        || this.operation == MoveControl.Operation.JUMPING) {
                        this.operation = MoveControl.Operation.WAIT;
                        double dx = this.wantedX - DreamRunner.this.getX();
                        double dz = this.wantedZ - DreamRunner.this.getZ();
                        // Turns and walks only when the wanted point is more than 0.01 blocks away
                        // horizontally; yaw comes from atan2 minus 90 degrees and changes by at
                        // most 90 degrees per tick.
                        if (dx * dx + dz * dz > 1.0E-4) {
                            DreamRunner.this.setYRot(this.rotlerp(DreamRunner.this.getYRot(),
                                (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F, 90.0F));
                            DreamRunner.this.setSpeed((float) (this.speedModifier
                                * DreamRunner.this.getAttributeValue(Attributes.MOVEMENT_SPEED)));
                        } else {
                            DreamRunner.this.setSpeed(0.0F);
                            DreamRunner.this.setZza(0.0F);
                        }
                    } else {
                        DreamRunner.this.setSpeed(0.0F);
                        DreamRunner.this.setZza(0.0F);
                    }
                    return;
                }
                // Off ladders, or with no route, the vanilla control runs, including its jumps.
                super.tick();
            }
        };
        // Both door flags let planned paths run through doorways instead of treating doors as
        // walls.
        GroundPathNavigation nav = (GroundPathNavigation) this.getNavigation();
        nav.setCanOpenDoors(true);
        nav.setCanPassDoors(true);
    }

    /**
     * Follow range 96 bounds path searches; step height 0.6 handles small ledges, while full-block
     * rises on a route use the jump logic in followFallbackRoute.
     */
    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 40D)
            .add(Attributes.MOVEMENT_SPEED, 0.55D)
            .add(Attributes.FOLLOW_RANGE, 96D)
            .add(Attributes.STEP_HEIGHT, 0.6D);
    }

    /**
     * No goals are registered; all movement decisions come from customServerAiStep.
     */
    @Override
    protected void registerGoals() {
    }

    @Override
    protected void customServerAiStep() {
        // Cleared first so a stale ladder speed from an earlier step is never reapplied by tick.
        this.ladderMotion = 0;
        ServerLevel l = (ServerLevel) this.level();
        DreamState d = DreamState.get(l);
        // Nearest dream run member by squared distance; null when the run has no members, which
        // stops all chasing.
        ServerPlayer target = DreamRun.members(l, d).stream()
            .min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
        this.setTarget(target);
        if (target == null) {
            this.getNavigation().stop();
            this.knockingDoor = null;
            this.fallbackRoute = null;
            return;
        }

        // An active route takes over the step; a false return means it was dropped, and normal
        // pathing continues in the same step.
        if (this.fallbackRoute != null && this.followFallbackRoute(l, d, target)) return;
        this.getLookControl().setLookAt(target, 30F, 30F);
        // Moving more than 0.2 blocks from the saved position resets the stuck counter.
        if (this.progressPosition == null || this.position().distanceToSqr(this.progressPosition) > 0.04D) {
            this.progressPosition = this.position();
            this.stillTicks = 0;
        } else this.stillTicks++;
        boolean stuck = this.stillTicks >= 20;
        // Re-plans at most every 10 ticks, and only when the path is done, the target changed
        // block, or the mob was still for 20 steps; a stuck mob stops its path first so moveTo
        // builds a fresh one.
        if (this.tickCount >= this.nextPlan
            && (this.getNavigation().isDone() || !target.blockPosition().equals(this.plannedTarget) || stuck)) {
            this.nextPlan = this.tickCount + 10;
            if (stuck) this.getNavigation().stop();
            this.getNavigation().moveTo(target, 1.0D);
            this.plannedTarget = target.blockPosition();
            this.stillTicks = 0;
            this.progressPosition = this.position();
        }
        Path currentPath = this.getNavigation().getPath();
        // Every 100 ticks, asks for a route when there is no path, the path cannot reach the
        // target, or the height gap exceeds two blocks.
        if (this.tickCount >= this.nextLadderPlan
            && (currentPath == null || !currentPath.canReach() || Math.abs(target.getY() - this.getY()) > 2D)) {
            this.nextLadderPlan = this.tickCount + 100;
            DreamRunnerApproachRoute.Plan route = DreamRunnerApproachRoute.fromMob(l, d, this, target);
            if (route != null) {
                this.fallbackRoute = route;
                this.routeStep = 0;
                this.routeTicks = 0;
                // Starts at point 0 here, unlike followPlannedRoute, which skips the first point
                // because the mob is spawned on it.
                if (this.followFallbackRoute(l, d, target)) return;
            }
        }
        // Recomputed every step, so it becomes null once no closed door lies on the nearby path.
        this.knockingDoor = this.findBlockingDoor();
        if (this.knockingDoor != null && this.tickCount >= this.nextKnock) {
            // Knock pitch varies between 0.95 and 1.05.
            this.nextKnock = this.tickCount + 12;
            l.playSound(null, this.knockingDoor, SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, SoundSource.HOSTILE,
                1.0F, 0.95F + l.random.nextFloat() * 0.1F);
        }
    }

    /**
     * Tries members in an order shuffled from the level random. The first pass takes a route whose
     * first point is corridor space; the second falls back to a cell outside the target's room
     * door. Returns null when neither works.
     */
    Vec3 prepareSpawn(ServerLevel l, DreamState d) {
        ArrayList<ServerPlayer> players = new ArrayList<>(DreamRun.members(l, d));
        Collections.shuffle(players, new Random(l.random.nextLong()));
        for (ServerPlayer target : players) {
            DreamRunnerApproachRoute.Plan route = DreamRunnerApproachRoute.find(l, d, this, target,
                d.roomAt(target.blockPosition()));
            if (route != null && spawnCorridor(l, d, route.points().getFirst())) {
                this.followPlannedRoute(route);
                return route.points().getFirst();
            }
        }
        for (ServerPlayer target : players) {
            Vec3 pos = this.doorSpawn(l, d, target);
            if (pos != null) return pos;
        }
        return null;
    }

    /**
     * Starts at step 1 because point 0 is the spawn position returned by prepareSpawn.
     */
    void followPlannedRoute(DreamRunnerApproachRoute.Plan route) {
        this.fallbackRoute = route;
        this.routeStep = 1;
        this.routeTicks = 0;
    }

    // Loaded, covered corridor space outside every room.
    static boolean spawnCorridor(ServerLevel l, DreamState d, Vec3 pos) {
        // Accepts blocks with x from -25 to 33, z from 192 to 226 and y from 74 to 89; a negative
        // roomAt result means the position is outside every room.
        BlockPos at = BlockPos.containing(pos);
        return at.getX() > -26 && at.getX() < 34 && at.getZ() >= 192 && at.getZ() < 227
            && at.getY() >= 74 && at.getY() < 90 && d.roomAt(at) < 0 && l.hasChunkAt(at)
            && l.getHeight(Heightmap.Types.MOTION_BLOCKING, at.getX(), at.getZ()) > pos.y;
    }

    /**
     * Returns null when the target is not in a room.
     */
    private Vec3 doorSpawn(ServerLevel l, DreamState d, ServerPlayer target) {
        int room = d.roomAt(target.blockPosition());
        if (room < 0) return null;
        BoundingBox b = d.rooms.get(room).box();
        ArrayList<Vec3> candidates = new ArrayList<>();
        for (int x = b.minX() - 1; x <= b.maxX() + 1; x++) {
            for (int z = b.minZ() - 1; z <= b.maxZ() + 1; z++) {
                // Skips the room interior, leaving a band three columns wide around the box edge
                // (one outside, the edge, one inside) where doors can sit.
                if (x > b.minX() + 1 && x < b.maxX() - 1 && z > b.minZ() + 1 && z < b.maxZ() - 1) {
                    continue;
                }
                for (int y = target.getBlockY() - 1; y <= target.getBlockY() + 1; y++) {
                    BlockPos door = new BlockPos(x, y, z);
                    if (!l.hasChunkAt(door)) continue;
                    BlockState state = l.getBlockState(door);
                    // Only lower door halves are used, so each door is considered once.
                    if (!(state.getBlock() instanceof DoorBlock)
                        || state.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER) {
                        continue;
                    }
                    Direction facing = state.getValue(DoorBlock.FACING);
                    for (Direction out : new Direction[]{facing, facing.getOpposite()}) {
                        // Keeps only the side whose point two blocks back lies inside the box, so
                        // out always leads away from the room.
                        if (!b.isInside(door.relative(out.getOpposite(), 2))) continue;
                        // Walks 1 to 3 blocks outward and keeps the first usable cell on that
                        // side.
                        for (int distance = 1; distance <= 3; distance++) {
                            BlockPos cell = door.relative(out, distance);
                            // Rejects cells in a room, unloaded, outside the world border, or
                            // without a motion-blocking block above them.
                            if (b.isInside(cell) || d.roomAt(cell) >= 0 || !l.hasChunkAt(cell)
                                || !l.hasChunkAt(cell.above())
                                || !l.getWorldBorder().isWithinBounds(cell)
                                || l.getHeight(Heightmap.Types.MOTION_BLOCKING, cell.getX(), cell.getZ())
                                    <= cell.getY()) {
                                continue;
                            }
                            if (!l.getFluidState(cell).isEmpty() || !l.getFluidState(cell.above()).isEmpty()) continue;
                            var floor = l.getBlockState(cell.below()).getCollisionShape(l, cell.below());
                            if (floor.isEmpty()) continue;
                            Vec3 pos = new Vec3(cell.getX() + 0.5D, cell.getY(), cell.getZ() + 0.5D);
                            var shape = l.getBlockState(cell).getCollisionShape(l, cell);
                            // Low top shapes up to 0.125 tall are stood on by raising the spawn
                            // point; taller ones reject the cell.
                            if (!shape.isEmpty()) {
                                double height = shape.max(Direction.Axis.Y);
                                if (height > 0.125D) continue;
                                pos = pos.add(0D, height, 0D);
                            }
                            var box = this.getBoundingBox().move(pos.subtract(this.position()));
                            // The mob's box moved to the cell must be free of blocks and living
                            // non-spectator entities, and no member may be within 3 blocks
                            // (squared 9) of its center.
                            if (!l.noCollision(this, box)
                                || !l.getEntities(this, box, e -> e.isAlive() && !e.isSpectator()).isEmpty()
                                || DreamRun.members(l, d).stream()
                                .anyMatch(p -> p.position().distanceToSqr(box.getCenter()) < 9D)) {
                                continue;
                            }
                            // Needs a clear line from 0.5 above the cell to a point 0.65 past the
                            // door center on the outer side, so the cell really connects to that
                            // doorway.
                            Vec3 edge = Vec3.atCenterOf(door)
                                .add(out.getStepX() * 0.65D, 0D, out.getStepZ() * 0.65D);
                            if (l.clip(new net.minecraft.world.level.ClipContext(
                                pos.add(0D, 0.5D, 0D), edge,
                                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                                net.minecraft.world.level.ClipContext.Fluid.NONE,
                                this)).getType() != HitResult.Type.MISS) continue;
                            candidates.add(pos);
                            break;
                        }
                    }
                }
            }
        }
        // Candidates must also pass spawnCorridor; the one nearest the target wins.
        return candidates.stream().filter(pos -> spawnCorridor(l, d, pos))
            .min(Comparator.comparingDouble(target.position()::distanceToSqr)).orElse(null);
    }

    /**
     * Returns true when it steered the mob this step; false means the route was dropped or
     * finished and the caller falls back to pathing.
     */
    private boolean followFallbackRoute(ServerLevel l, DreamState d, ServerPlayer target) {
        // Drops the route after 240 steps or once the target leaves the room the route was built
        // for.
        if (++this.routeTicks > 240 || d.roomAt(target.blockPosition()) != this.fallbackRoute.room()) {
            this.fallbackRoute = null;
            this.getNavigation().stop();
            this.plannedTarget = null;
            this.nextPlan = 0;
            return false;
        }

        // Ground navigation is stopped each step so it cannot overwrite the wanted position set
        // below.
        this.getNavigation().stop();
        this.getLookControl().setLookAt(target, 30F, 30F);
        if (this.routeStep >= this.fallbackRoute.points().size()) {
            this.setSpeed(0F);
            this.setZza(0F);
            this.setXxa(0F);
            this.fallbackRoute = null;
            this.plannedTarget = null;
            this.nextPlan = 0;
            return false;
        }
        Vec3 next = this.fallbackRoute.points().get(this.routeStep);
        boolean climbing = DreamRunnerApproachRoute.ladder(l, this.blockPosition())
            || DreamRunnerApproachRoute.ladder(l, this.blockPosition().below());
        // A following point more than 0.2 lower marks a drop-off; descending also holds when the
        // previous point was more than 0.2 higher.
        boolean fallingLip = this.routeStep + 1 < this.fallbackRoute.points().size()
            && this.fallbackRoute.points().get(this.routeStep + 1).y < next.y - 0.2D;
        boolean descending = fallingLip
            || this.routeStep > 0 && this.fallbackRoute.points().get(this.routeStep - 1).y > next.y + 0.2D;

        // A flat segment counts as passed once the mob is beyond its end and close to its line.
        boolean passed = false;
        if (this.routeStep > 0) {
            Vec3 previous = this.fallbackRoute.points().get(this.routeStep - 1);
            Vec3 edge = next.subtract(previous);
            Vec3 offset = this.position().subtract(previous);
            double length = edge.horizontalDistanceSqr();
            // dot at or above length means the mob's projection lies beyond the segment end; cross
            // squared over length is the squared sideways distance, so 0.0144 means within 0.12
            // blocks. Example: segment (0,0) to (2,0), mob at (2.1,0.05): dot 4.2 ≥ 4, cross −0.1,
            // 0.01/4 = 0.0025, so passed.
            if (length > 0.01D && Math.abs(edge.y) < 0.01D) {
                double dot = offset.x * edge.x + offset.z * edge.z;
                double cross = offset.x * edge.z - offset.z * edge.x;
                passed = dot >= length && cross * cross / length < 0.0144D;
            }
        }
        // Arrival needs 0.12 blocks horizontally (or passed) and a height match within 0.13 on
        // ladders or 0.5 elsewhere; when descending, being no more than 0.13 above is enough.
        if ((this.position().subtract(next).horizontalDistanceSqr() < 0.0144D || passed)
            && (Math.abs(this.getY() - next.y) < (climbing ? 0.13D : 0.5D)
                || (descending && this.getY() < next.y + 0.13D))) {
            // A turn is a change of direction where the cosine drops below 0.99, about eight
            // degrees.
            boolean turn = this.routeStep > 0 && this.routeStep + 1 < this.fallbackRoute.points().size()
                && next.subtract(this.fallbackRoute.points().get(this.routeStep - 1)).normalize()
                    .dot(this.fallbackRoute.points().get(this.routeStep + 1).subtract(next).normalize())
                    < 0.99D;
            if (climbing || turn) {
                // Horizontal momentum is killed at corners and on ladders so the mob does not
                // overshoot the new segment.
                this.setDeltaMovement(this.getDeltaMovement().multiply(0D, 1D, 0D));
                this.setSpeed(0F);
                this.setZza(0F);
                this.setXxa(0F);
            }
            this.setJumping(false);
            if (climbing) {
                this.getMoveControl().setWantedPosition(this.getX(), this.getY(), this.getZ(), 0D);
                if (descending) {
                    // Starts a 0.15 per tick slide down, which tick applies after vanilla
                    // movement.
                    this.ladderMotion = -0.15D;
                }
            }
            this.routeStep++;
            // On ladders the step ends here; otherwise the next point is handled at once, and
            // because routeStep grows each call the recursion is bounded by the point count.
            return climbing || this.followFallbackRoute(l, d, target);
        }
        // Move straight up or down the ladder when the way is clear.
        if (climbing
            && (!descending && next.y > this.getY() + 0.001D
                || next.y < this.getY() - 0.12D
                && this.position().subtract(next).horizontalDistanceSqr() < 0.09D)) {
            // Vertical step capped at 0.2 per tick: a point 0.5 above gives 0.2, one 0.1 above
            // gives 0.1. Downward moves need the point more than 0.12 below and within 0.3 blocks
            // horizontally.
            double dy = Math.copySign(Math.min(0.2D, Math.abs(next.y - this.getY())), next.y - this.getY());
            // Only when the box swept by dy hits no block; otherwise horizontal steering below is
            // used.
            if (!l.getBlockCollisions(this, this.getBoundingBox().expandTowards(0D, dy, 0D)).iterator().hasNext()) {
                this.ladderMotion = dy;
                this.setDeltaMovement(0D, dy, 0D);
                this.setSpeed(0F);
                this.setZza(0F);
                this.setXxa(0F);
                this.setJumping(false);
                this.getMoveControl().setWantedPosition(this.getX(), this.getY(), this.getZ(), 0D);
                this.fallDistance = 0F;
                return true;
            }
        }
        Vec3 delta = next.subtract(this.position());
        Vec3 horizontal = new Vec3(delta.x, 0D, delta.z);
        // Capped at length 1, so the sweep below looks at most one block ahead.
        if (horizontal.lengthSqr() > 1D) horizontal = horizontal.normalize();
        double rise = next.y - this.getY();
        // Rises from 0.6 to 1.01 blocks are above step height, so the mob jumps if the space above
        // it and the raised box moving forward are both clear.
        if (!climbing && this.onGround() && rise > 0.6D && rise <= 1.01D) {
            AABB raised = this.getBoundingBox().move(0D, rise + 0.25D, 0D);
            if (!l.getBlockCollisions(this, this.getBoundingBox().expandTowards(0D, rise + 0.25D, 0D)).iterator().hasNext()
                && !l.getBlockCollisions(this, raised.expandTowards(horizontal)).iterator().hasNext()) {
                this.getMoveControl().setWantedPosition(next.x, next.y, next.z, 1D);
                this.getJumpControl().jump();
                return true;
            }
        }
        AABB swept = this.getBoundingBox().expandTowards(horizontal);
        // A blocked sweep still allows steering while rising mid-jump toward a point up to a block
        // higher; otherwise the route is dropped.
        if (l.getBlockCollisions(this, swept).iterator().hasNext()) {
            if (!climbing && !this.onGround() && this.getDeltaMovement().y > 0D
                && rise > 0D && rise <= 1.01D) {
                this.getMoveControl().setWantedPosition(next.x, next.y, next.z, 1D);
                return true;
            }
            this.fallbackRoute = null;
            this.plannedTarget = null;
            this.nextPlan = 0;
            return false;
        }
        // Aim at the farthest of the next few points that lie straight ahead on the same level.
        Vec3 steer = next;
        if (!climbing && Math.abs(next.y - this.getY()) < 0.5D) {
            Vec3 direction = next.subtract(this.position());
            direction = new Vec3(direction.x, 0D, direction.z).normalize();
            // Looks at up to four further points, stopping at a level change or a bend whose
            // cosine is below 0.99.
            for (int i = this.routeStep + 1;
                 i < Math.min(this.routeStep + 5, this.fallbackRoute.points().size()); i++) {
                Vec3 candidate = this.fallbackRoute.points().get(i);
                Vec3 segment = candidate.subtract(steer);
                if (Math.abs(candidate.y - next.y) > 0.01D
                    || segment.normalize().dot(direction) < 0.99D) break;
                steer = candidate;
            }
        }
        double remaining = this.position().subtract(steer).horizontalDistance();
        // 0.7 on ladders; within 0.45 blocks speed scales down linearly with a floor of 0.35, so
        // 0.3 blocks gives about 0.67.
        double speed = climbing ? 0.7D
            : remaining < 0.45D ? Math.max(0.35D, remaining / 0.45D) : 1.0D;
        // On a descending ladder the aim never rises above the current height.
        this.getMoveControl().setWantedPosition(steer.x, climbing && descending
            ? Math.min(this.getY(), steer.y) : steer.y, steer.z, speed);
        return true;
    }

    /**
     * Checks path nodes from one before the next node to two after it, at node height and one
     * above, for a closed door whose collision box lies within 0.35 blocks horizontally and 0.1
     * vertically of the mob.
     */
    private BlockPos findBlockingDoor() {
        Path path = this.getNavigation().getPath();
        if (path == null) return null;
        for (int i = Math.max(0, path.getNextNodeIndex() - 1);
             i < Math.min(path.getNodeCount(), path.getNextNodeIndex() + 3); i++) {
            Node node = path.getNode(i);
            BlockPos at = new BlockPos(node.x, node.y, node.z);
            for (int dy = 0; dy <= 1; dy++) {
                BlockPos pos = at.above(dy);
                BlockState state = this.level().getBlockState(pos);
                if (state.getBlock() instanceof DoorBlock
                    && !state.getValue(DoorBlock.OPEN)
                    && this.getBoundingBox().inflate(0.35D, 0.1D, 0.35D)
                        .intersects(state.getCollisionShape(this.level(), pos).bounds().move(pos))) {
                    return pos;
                }
            }
        }
        return null;
    }

    public BlockPos knockingDoor() {
        return this.knockingDoor;
    }

    /**
     * Catch range is 1.15 blocks sideways and 1.05 vertically beyond the mob's box, and the
     * eye-to-eye line must hit no collider block; fluids are ignored.
     */
    public boolean canCatch(ServerPlayer player) {
        return this.getBoundingBox().inflate(1.15D, 1.05D, 1.15D)
                .intersects(player.getBoundingBox())
                && this.level().clip(new net.minecraft.world.level.ClipContext(
                this.getEyePosition(), player.getEyePosition(),
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    @Override
    public void tick() {
        if (this.level() instanceof ServerLevel l) {
            if (!SnowWorldgen.isSnow(l)) {
                this.discard();
                return;
            }
            DreamState d = DreamState.get(l);
            // The mob is removed unless the dream is running, flash is between 1 and 200, and its
            // NightfallDreamActor tag equals the current dream id.
            if (!d.running() || d.flash <= 0 || d.flash > 200
                    || !d.id.equals(this.getPersistentData().getString("NightfallDreamActor"))) {
                this.discard();
                return;
            }
        }
        // Saved to measure this tick's horizontal movement for footsteps.
        Vec3 before = this.position();
        super.tick();
        // Replaces the velocity left by vanilla physics, so the next move on the ladder is purely
        // vertical and builds no fall distance.
        if (this.level() instanceof ServerLevel ladderLevel
            && this.ladderMotion != 0
            && (DreamRunnerApproachRoute.ladder(ladderLevel, this.blockPosition())
            || DreamRunnerApproachRoute.ladder(ladderLevel, this.blockPosition().below()))) {
            this.setDeltaMovement(0D, this.ladderMotion, 0D);
            this.fallDistance = 0F;
        }

        if (this.level() instanceof ServerLevel serverLevel && !this.isNoAi()) {
            double moved = this.position().subtract(before).horizontalDistanceSqr();
            // Counts as supported when on the ground or a block lies within 0.08 below.
            boolean supported = this.onGround()
                || serverLevel.getBlockCollisions(this, this.getBoundingBox().move(0D, -0.08D, 0D)).iterator().hasNext();
            // Footsteps need horizontal movement between 0.02 and 2 blocks (squared 0.0004 and 4)
            // and are spaced three ticks apart.
            if (supported && moved > 0.0004D && moved < 4D && this.tickCount >= this.nextStep) {
                this.nextStep = this.tickCount + 3;
                serverLevel.playSound(null, this.blockPosition(), SoundEvents.WOOD_STEP, SoundSource.HOSTILE,
                        0.75F, 1.05F + serverLevel.random.nextFloat() * 0.12F);
            }
            // The jump scare is started for the targeted player whenever canCatch holds after
            // movement.
            if (this.getTarget() instanceof ServerPlayer player && this.canCatch(player)) {
                DreamJumpScare.begin(serverLevel, player);
            }
        }
    }

    /**
     * Vanilla step sounds are silenced; footsteps come only from tick.
     */
    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
    }
}
