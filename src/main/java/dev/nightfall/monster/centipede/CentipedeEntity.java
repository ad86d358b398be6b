/*
 * Runs a server-driven hunting mob that does not walk with gravity or vanilla pathing; it moves
 * its head centre from block face to block face, using faces, routes and waypoints from
 * SurfaceCrawler. Each server tick it validates guardian and mine-run state and picks a sensed
 * target and a visible target. It then renews an idle deadline and a population claim, and
 * reattaches to a nearby face if it has lost its surface. After that it either rests, attacks, or
 * plans a face route and spends a per-tick distance budget on its waypoints. The fields face,
 * next, points, route, blocked and visits are shared by tick, failEdge, reanchorFlat and attach.
 * Synced flags carry the surface normal, sound volume, attack counter, rest, chase and guardian
 * state to clients, and the save methods persist the face and the idle deadline.
 */
package dev.nightfall.monster.centipede;

import dev.nightfall.NightConfig;
import dev.nightfall.i18n.Text;
import dev.nightfall.monster.NightMonster;
import dev.nightfall.monster.centipede.SurfaceCrawler.Edge;
import dev.nightfall.monster.centipede.SurfaceCrawler.Face;
import dev.nightfall.monster.centipede.SurfaceCrawler.Route;
import dev.nightfall.reward.GuardianCentipede;
import dev.nightfall.story.StoryPolicy;
import dev.nightfall.world.NightRules;
import dev.nightfall.world.mine.MineCartTrap;
import dev.nightfall.world.mine.MineDimension;
import dev.nightfall.world.mine.MineEncounter;
import dev.nightfall.world.mine.MineObstacleBreaking;
import dev.nightfall.world.mine.MinePlayerBlocks;
import dev.nightfall.world.mine.MineRoomApproach;
import dev.nightfall.world.mine.MineRun;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Hunter that crawls across the block surface graph. */
public final class CentipedeEntity extends NightMonster {
    /**
     * Holds the Direction 3D data value of the face being crawled, so clients can orient the body
     * through surfaceNormal; the default is UP.
     */
    private static final EntityDataAccessor<Integer> NORMAL = SynchedEntityData.defineId(CentipedeEntity.class, EntityDataSerializers.INT);
    /**
     * Rewritten every server tick from config, and 0 whenever centipede sound is switched off.
     */
    private static final EntityDataAccessor<Float> AUDIO_VOLUME = SynchedEntityData.defineId(CentipedeEntity.class, EntityDataSerializers.FLOAT);

    public float audioVolume() {
        return entityData.get(AUDIO_VOLUME);
    }

    /**
     * Increases by one for each attack attempt in tick, whether or not damage lands, so a change
     * in the value marks a new swing.
     */
    private static final EntityDataAccessor<Integer> ATTACK_SEQUENCE = SynchedEntityData.defineId(CentipedeEntity.class, EntityDataSerializers.INT);

    public int attackSequence() {
        return entityData.get(ATTACK_SEQUENCE);
    }

    /**
     * RESTING flips on the idle timer, CHASING mirrors the per-tick pursue flag, and GUARDIAN
     * mirrors GuardianCentipede.guardian.
     */
    private static final EntityDataAccessor<Boolean> RESTING = SynchedEntityData.defineId(CentipedeEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> CHASING = SynchedEntityData.defineId(CentipedeEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> GUARDIAN = SynchedEntityData.defineId(CentipedeEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * While this is non-null, tick senses no one and plans routes toward this point, and
     * doHurtTarget refuses to deal damage.
     */
    private Vec3 retreatGoal;

    public boolean isGuardian() { return entityData.get(GUARDIAN); }

    public void setGuardianVisual(boolean value) { entityData.set(GUARDIAN, value); }

    /**
     * A guardian's server-side move can be vetoed outright; the call then returns without moving,
     * so tick's stall check sees too little displacement and fails the edge.
     */
    @Override
    public void move(MoverType type, Vec3 movement) {
        if (!level().isClientSide && GuardianCentipede.guardian(this) && !GuardianCentipede.permitsMove(this, movement))
            return;
        super.move(type, movement);
    }
    /**
     * Breaking helper for this entity; it is cancelled on removal and whenever a step proceeds
     * without needing to dig.
     */
    private final MineObstacleBreaking obstacleBreaking = new MineObstacleBreaking(this);
    /**
     * Last MinePlayerBlocks revision that tick has seen; a different revision wipes the route
     * state.
     */
    private long placementRevision = -1;

    public MineObstacleBreaking obstacleBreaking() { return obstacleBreaking; }
    public Vec3 retreatGoal() { return retreatGoal; }
    /**
     * A new goal drops the route and the search delay so the next tick replans at once; passing
     * the same goal again changes nothing, so callers can repeat it every tick without losing
     * progress.
     */
    public void retreatTo(Vec3 goal) { if (!Objects.equals(retreatGoal, goal)) { retreatGoal = goal; route.clear(); routeTarget = null; searchAfter = 0; } }
    private final MineRoomApproach roomApproach = new MineRoomApproach();
    /**
     * Point that patrol routes are steered around; it is reset to the head centre whenever the
     * mode changes into not pursuing.
     */
    private Vec3 patrolAnchor;
    private boolean chasing;
    private boolean approaching;
    public boolean isChasing() { return entityData.get(CHASING); }
    public boolean isApproaching() { return approaching; }
    /**
     * Countdown of the idle rest cycle: awake for 40–60 ticks, resting for 60–120.
     */
    private int idleTicks = 40;
    /**
     * Overworld game time at which tick discards the entity; 0 means it has not been set yet.
     */
    private long idleDeadline;
    private boolean commandSpawned;
    /**
     * Only admitted entities produce a debug report when removed.
     */
    private boolean admitted;
    /**
     * Set by tick just before discard, so remove reports that cause instead of a derived one.
     */
    private String removalDetail;
    /**
     * face is the surface the head rests on; next is the face being moved toward, whose waypoints
     * fill points, and it is null between transitions.
     */
    private Face face, next;
    public void markCommandSpawned() { commandSpawned = true; }

    public boolean isCommandSpawned() { return commandSpawned; }

    /**
     * Lazily opens a 2400-tick idle window (at now = 1000 the deadline becomes 3400), then admits
     * only while that deadline lies in the future. Command-spawned entities skip the population
     * claim; all others must win the claim and are then remembered.
     */
    public boolean admit(ServerLevel level) {
        long now = level.getServer().overworld().getGameTime();
        if (idleDeadline == 0L) idleDeadline = now + 2400L;
        admitted = idleDeadline > now && (commandSpawned || CentipedePopulation.get(level).claim(getUUID(), idleDeadline, now));
        if (admitted && !commandSpawned) CentipedePopulation.get(level).remember(this);
        return admitted;
    }

    /**
     * Cobwebs never slow the crawler.
     */
    @Override
    public void makeStuckInBlock(BlockState state, Vec3 motionMultiplier) {
        if (state.is(Blocks.COBWEB)) return;
        super.makeStuckInBlock(state, motionMultiplier);
    }

    /**
     * Never despawns by distance inside the mine dimension; elsewhere the inherited rule applies.
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return !MineDimension.isMine(level()) && super.removeWhenFarAway(distanceToClosestPlayer);
    }

    /**
     * Rides only an empty minecart that MineCartTrap accepts, and reports the capture only if
     * vanilla mounting succeeded; every other mount is refused.
     */
    @Override
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle instanceof Minecart cart && !cart.isVehicle() && MineCartTrap.eligible(this)
                && super.startRiding(vehicle, force)) {
            MineCartTrap.captured(this, cart);
            return true;
        }
        return false;
    }
    /**
     * Minecarts, boats and other vehicles do not block the body.
     */
    @Override
    public boolean canCollideWith(Entity entity) { return !(entity instanceof VehicleEntity) && super.canCollideWith(entity); }

    /**
     * Breaking is cancelled for every reason, but run and population bookkeeping runs only for
     * destroying reasons. The isRemoved guard stops a repeated removal from reporting or releasing
     * twice. The detail is the first match in this order: explicit removalDetail, mechanic
     * disabled, not night, killed, peaceful, then a generic fallback.
     */
    @Override
    public void remove(RemovalReason reason) {
        obstacleBreaking.cancel();
        if (reason.shouldDestroy()) MineRun.removed(this);
        if (!isRemoved() && reason.shouldDestroy() && level() instanceof ServerLevel server) {
            if (admitted) {
                String detail = removalDetail != null ? removalDetail
                        : !isMechanicEnabled() ? Text.key("text.nightfall.centipede_debug.366")
                        : !NightRules.isNight(level()) ? Text.key("text.nightfall.centipede_entity.382")
                        : reason == RemovalReason.KILLED ? Text.key("text.nightfall.centipede_entity.383")
                        : level().getDifficulty() == Difficulty.PEACEFUL ? Text.key("text.nightfall.centipede_entity.384")
                        : Text.key("text.nightfall.centipede_entity.385");
                CentipedeDebug.report(this, Text.key("text.nightfall.centipede_entity.386") + detail);
            }
            CentipedePopulation.get(server).release(getUUID());
        }
        super.remove(reason);
    }
    /**
     * Guardians strike only living entities that GuardianCentipede calls enemies, and
     * non-guardians strike only at night. With the attribute at 15, the damage is 7.5 +
     * nextInt(15), so 7.5 to 21.5. A value that truncates to 0 is used flat, which keeps nextInt
     * away from a zero bound.
     */
    @Override public boolean doHurtTarget(Entity victim) {
        boolean guardian = GuardianCentipede.guardian(this);
        if (guardian && (!(victim instanceof LivingEntity target) || !GuardianCentipede.enemy(this, target)))
            return false;
        if (retreatGoal != null || !isMechanicEnabled() || (!guardian && !NightRules.isNight(level()))) return false;
        float damage=(float)getAttributeValue(Attributes.ATTACK_DAMAGE);
        return victim.hurt(damageSources().mobAttack(this),((int)damage)>0?damage/2+random.nextInt((int)damage):damage);
    }
    /**
     * FIFO queue of world-space targets for the head centre during the current face transition.
     */
    private final ArrayDeque<Vec3> points = new ArrayDeque<>();
    private final ArrayDeque<Face> route = new ArrayDeque<>();
    /**
     * Arrival counts in insertion order, capped at 96 by evicting the earliest-inserted face and
     * passed to every planner call.
     */
    private final LinkedHashMap<Face, Integer> visits = new LinkedHashMap<>();
    /**
     * Failed edges, each mapped to the tickCount at which it expires (160 ticks after the
     * failure); expired entries are purged each tick before moving.
     */
    private final Map<Edge, Integer> blocked = new HashMap<>();
    /**
     * Goal the current route was planned for; any shift of the desired goal beyond 1e-6 blocks
     * discards the route.
     */
    private Vec3 routeTarget;
    /**
     * These three counters only feed navigationStatus.
     */
    private int replans;
    private int blockedMoves;
    private int lastExpanded;

    /**
     * Builds a debug line from translated labels: the mode, the ticks left before the idle
     * deadline (clamped to 0, and 0 off the server), the idle timer, route length, last search
     * expansion, replans, failed moves, and the face normal and clearance.
     */
    public String navigationStatus() {
        return Text.key("text.nightfall.centipede_entity.387") + (chasing ? Text.key("text.nightfall.centipede_entity.388")
                : approaching ? entityData.get(RESTING) ? Text.key("text.nightfall.centipede_entity.389")
                : Text.key("text.nightfall.centipede_entity.390") : entityData.get(RESTING) ? Text.key("text.nightfall.centipede_entity.391")
                : Text.key("text.nightfall.centipede_entity.392")) + Text.key("text.nightfall.centipede_entity.393")
                + (level() instanceof ServerLevel sl ? Math.max(0L, idleDeadline - sl.getServer().overworld().getGameTime()) : 0L)
                + Text.key("text.nightfall.centipede_entity.394") + idleTicks + Text.key("text.nightfall.centipede_entity.395") + route.size() + Text.key("text.nightfall.centipede_entity.396") + lastExpanded + Text.key("text.nightfall.centipede_entity.397") + replans
                + Text.key("text.nightfall.centipede_entity.398") + blockedMoves + Text.key("text.nightfall.centipede_entity.399") + (face == null ? Text.key("text.nightfall.night_commands.038") : face.normal().getName()) + Text.key("text.nightfall.centipede_entity.400") + (face == null ? 0.0 : face.clearance());
    }
    /**
     * Direction of the last non-trivial step, normalized; a patrol aims 12 blocks ahead along it.
     */
    private Vec3 heading = new Vec3(0, 0, 1);
    private int cooldown;
    /**
     * No new route is planned before this tickCount: planning pushes it 20 ticks ahead, failEdge
     * 10, and a value of 0 allows planning at once.
     */
    private int searchAfter;
    /**
     * Base distance budget for the head centre per tick, before the scaling in movementSpeed.
     */
    public static final double MOVE_SPEED=0.847665;

    /**
     * Gravity stays off because the crawler holds itself to faces; tick re-enables it only while
     * no face can be found.
     */
    public CentipedeEntity(EntityType<? extends CentipedeEntity> type, Level level) { super(type, level); setNoGravity(true); }

    /**
     * Guardians ignore daylight and so are not despawned in peaceful.
     */
    @Override protected boolean daylightIndependent() { return GuardianCentipede.guardian(this); }
    @Override protected boolean shouldDespawnInPeaceful() { return !daylightIndependent() && super.shouldDespawnInPeaceful(); }

    /**
     * Guardians are always active; others need both the config switch and StoryPolicy.
     */
    @Override

    public boolean isMechanicEnabled() { return daylightIndependent() || NightConfig.CENTIPEDE_ACTIVE.get() && StoryPolicy.centipede(level()); }

    /**
     * Scales the base speed by encounter and approach multipliers, then caps it at 0.28 while any
     * living non-creative, non-spectator player's centre is within 4 blocks (squared distance 16).
     * For example, an unscaled 0.847665 near a player 3 blocks away becomes 0.28. Results already
     * at or below the cap skip the player scan.
     */
    public double movementSpeed() {
        double speed = MOVE_SPEED * MineEncounter.speed(this) * (approaching ? MineEncounter.approachSpeed(this) : 1);
        if (speed <= 0.28) return speed;
        Vec3 head = getBoundingBox().getCenter();
        for (Player player : level().players())
            if (player.isAlive() && !player.isCreative() && !player.isSpectator()
                    && head.distanceToSqr(player.getBoundingBox().getCenter()) <= 16)
                return 0.28;
        return speed;
    }
    /**
     * readAdditionalSaveData re-applies the same 100 health and 15 damage to saves without a
     * combat profile.
     */
    public static AttributeSupplier.Builder attributes() { return createMonsterAttributes().add(Attributes.MAX_HEALTH, 100).add(Attributes.ATTACK_DAMAGE, 15).add(Attributes.MOVEMENT_SPEED, 0.30).add(Attributes.FOLLOW_RANGE, 24); }
    /**
     * No AI goals are registered; all behaviour runs in tick.
     */
    protected void registerGoals() {}
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); builder.define(NORMAL, Direction.UP.get3DDataValue()); builder.define(AUDIO_VOLUME, 0F); builder.define(ATTACK_SEQUENCE, 0); builder.define(RESTING, false); builder.define(CHASING, false); builder.define(GUARDIAN, false); }
    /**
     * Locomotion is reported off while no-AI or resting.
     */
    public boolean isLocomotionEnabled() { return !isNoAi() && !entityData.get(RESTING); }

    public Vec3 surfaceNormal() { return Vec3.atLowerCornerOf(Direction.from3DDataValue(entityData.get(NORMAL)).getNormal()); }

    /**
     * Snaps onto a face by dropping the pending transition, waypoints and route, and by placing
     * the entity so its head centre (position plus HALF_HEAD) sits on the face centre.
     */
    public void attach(Face surface) {
        face = surface;
        next = null;
        points.clear();
        route.clear();
        setPos(surface.center().subtract(0, CentipedeSize.HALF_HEAD, 0));
        entityData.set(NORMAL, surface.normal().get3DDataValue());
    }

    public Face surface() { return face; }
    /**
     * Velocity is zeroed; the only movement comes from explicit move calls in tick.
     */
    public void travel(Vec3 movement) { setDeltaMovement(Vec3.ZERO); }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide || isRemoved()) return;
        boolean guardian = GuardianCentipede.guardian(this);
        // A guardian that fails validation is discarded at once.
        if (guardian && !GuardianCentipede.valid(this)) { discard(); return; }
        setGuardianVisual(guardian);
        if (guardian) {
            // keepNearOwner can remove the entity, hence the check that follows.
            GuardianCentipede.keepNearOwner(this);
            if (isRemoved()) return;
        }
        if (!MineRun.actorValid(this)) { discard(); return; }
        // Boolean.TRUE.equals treats a missing config value as disabled.
        entityData.set(AUDIO_VOLUME, Boolean.TRUE.equals(NightConfig.CENTIPEDE_SOUND_ENABLED.get()) ? NightConfig.CENTIPEDE_SOUND_VOLUME.get().floatValue() : 0F);
        // Leaves any vehicle every server tick.
        if (isPassenger()) stopRiding();
        ServerLevel server = (ServerLevel) level();
        long now = server.getServer().overworld().getGameTime();
        boolean retreating = retreatGoal != null;
        LivingEntity guardedEnemy = guardian ? GuardianCentipede.target(this) : null;
        // Wide-range awareness: nothing while retreating or no-AI. A guardian senses its enemy or
        // else its owner, so it follows the owner when idle; others sense the nearest eligible
        // player within 192 blocks in the mine, or 128 elsewhere.
        LivingEntity sensed = isNoAi() || retreating ? null : guardian ? guardedEnemy != null ? guardedEnemy : GuardianCentipede.owner(this)
                : level().getNearestPlayer(getX(), getY(), getZ(), MineDimension.isMine(server) ? 192 : 128,
                target -> target instanceof Player player && player.isAlive() && !player.isCreative() && !player.isSpectator());
        // Breaking stays alive only for a non-guardian that senses someone; otherwise digging is
        // null, and neither planning nor movement digs.
        obstacleBreaking.maintain(!guardian && sensed != null);
        BreakableSurfaces digging = guardian || sensed == null ? null : obstacleBreaking.navigation();
        if (MineDimension.isMine(server)) {
            long revision = MinePlayerBlocks.get(server).revision();
            // Any player block change in the mine invalidates the route, the route goal and the
            // blocked edges, and re-anchors onto flat ground.
            if (revision != placementRevision) {
                placementRevision = revision;
                route.clear();
                routeTarget = null;
                blocked.clear();
                searchAfter = 0;
                reanchorFlat();
            }
        }
        // Close-range target: within 24 blocks (squared 576) with line of sight to the body;
        // guardians only see their current enemy.
        LivingEntity visible = isNoAi() || retreating ? null : guardian
                ? guardedEnemy != null && canSeeBody(guardedEnemy) ? guardedEnemy : null
                : level().getNearestPlayer(getX(), getY(), getZ(), 24,
                target -> target instanceof Player player && player.distanceToSqr(this) <= 576.0
                        && player.isAlive() && !player.isCreative() && !player.isSpectator() && canSeeBody(player));
        boolean pursue = !isNoAi() && visible != null;
        entityData.set(CHASING, pursue);
        // The idle deadline slides 2400 ticks ahead while pursuing, retreating or in a continuous
        // encounter; otherwise it counts down to discard.
        if (idleDeadline == 0L || pursue || retreating
                || MineEncounter.continuous(this)) idleDeadline = now + 2400L;
        if (now >= idleDeadline) { removalDetail = Text.key("text.nightfall.centipede_entity.401"); discard(); return; }
        // The population claim is renewed every tick, and losing it discards the entity.
        if (!commandSpawned && !CentipedePopulation.get(server).claim(getUUID(), idleDeadline, now)) { removalDetail = Text.key("text.nightfall.centipede_entity.402"); discard(); return; }

        if (!commandSpawned) CentipedePopulation.get(server).remember(this);
        if (isNoAi()) return;
        // Gravity is switched off again here because a failed face search on the previous tick
        // switched it on.
        setNoGravity(true);
        setDeltaMovement(Vec3.ZERO);
        if (!guardian) CentipedeLights.clear(this, position().add(0, CentipedeSize.HALF_HEAD, 0));

        // Reattachment: if digging and the head sits inside a breakable block, that block is
        // broken first. Otherwise the nearest valid face within 2 blocks (squared distance below
        // 4) that is reachable in a straight line is chosen, checking all six normals of each
        // block in a 5×5×5 cube. With none found, the body falls 0.15 per tick.
        if (face == null || !SurfaceCrawler.valid(level(), face)) {
            if (digging != null) {
                Vec3 center = getBoundingBox().getCenter();
                Set<BlockPos> overlap = digging.blockers(center, center);
                if (overlap != null && !overlap.isEmpty() && obstacleBreaking.work(overlap.iterator().next()))
                    return;
            }
            Face found = null;
            double distance = 4;
            for (BlockPos p : BlockPos.betweenClosed(blockPosition().offset(-2, -2, -2), blockPosition().offset(2, 2, 2)))
                for (Direction normal : Direction.values()) {
                    Face f = SurfaceCrawler.resolve(level(), new Face(p.immutable(), normal)); if (f==null) continue;
                    double d = f.center().distanceToSqr(position().add(0, CentipedeSize.HALF_HEAD, 0));
                    if (d < distance && SurfaceCrawler.valid(level(), f) && SurfaceCrawler.clearSegment(level(), position().add(0, CentipedeSize.HALF_HEAD, 0), f.center())) {
                        found = f;
                        distance = d;
                    }
                }
            if (found == null) { setNoGravity(false); move(MoverType.SELF, new Vec3(0, -0.15, 0)); return; }
            attach(found);
        }

        // The visible target takes priority; approach means a target is sensed but not seen.
        LivingEntity target = visible != null ? visible : sensed;
        boolean approach = !pursue && target != null;
        // When the chase or approach mode flips, the route is reset, the centipede wakes with a
        // fresh 40–60 tick timer, and the patrol anchors at the current head position unless
        // pursuing.
        if (pursue != chasing || approach != approaching) { chasing = pursue; approaching = approach; route.clear(); routeTarget = null; searchAfter = 0; entityData.set(RESTING, false); idleTicks = 40 + random.nextInt(21); if (!pursue) patrolAnchor = position().add(0, CentipedeSize.HALF_HEAD, 0); }
        if (patrolAnchor == null) patrolAnchor = position().add(0, CentipedeSize.HALF_HEAD, 0);
        if (retreating || approach) entityData.set(RESTING, false);
        // Pure idling alternates waking and resting, but never while a break is in progress; a
        // resting centipede returns before moving.
        if (!pursue && !approach && !retreating && obstacleBreaking.target() == null) {
            if (--idleTicks <= 0) { boolean rest = !entityData.get(RESTING); entityData.set(RESTING, rest); idleTicks = rest ? 60 + random.nextInt(61) : 40 + random.nextInt(21); }
            if (entityData.get(RESTING)) return;
        }

        if (cooldown > 0) cooldown--;
        // In reach means the head box inflated by 0.65 touches the target and a line of sight
        // exists; the centipede stops moving there and swings every 20 ticks.
        if (chasing && target != null && canAttackFrom(getBoundingBox().getCenter(), target)) {

            if (cooldown == 0) { entityData.set(ATTACK_SEQUENCE, attackSequence() + 1); doHurtTarget(target); cooldown = 20; }
            return;
        }

        blocked.entrySet().removeIf(entry -> entry.getValue() <= tickCount);
        Vec3 coarse = null;
        // Room-level waypoints are used only when approaching in the mine; otherwise they are
        // cleared so no stale one lingers.
        if (approach && MineDimension.isMine(server))
            coarse = roomApproach.waypoint(server, getBoundingBox().getCenter(),
                    target.position().add(0, 0.35, 0), tickCount, movementSpeed());
        else roomApproach.clear();
        Vec3 roomGoal = coarse;

        // Priority of the goal: room waypoint, then target eyes, then null for patrol or retreat.
        Vec3 desired = roomGoal != null ? roomGoal : target == null ? null : target.getEyePosition();
        // A squared threshold of 1e-12 means a goal shift of more than 1e-6 blocks.
        if (desired != null && routeTarget != null && desired.distanceToSqr(routeTarget) > 1.0e-12) {
            route.clear();
            searchAfter = 0;
            reanchorFlat();
        }
        // The budget loop allows up to 16 face transitions per tick, each consuming part of the
        // remaining distance.
        double remaining = movementSpeed();
        boolean planned = false;
        for (int transition = 0; transition < 16 && remaining > 1.0e-6; transition++) {

            // Stops as soon as an attack position is reached, even partway through the budget.
            if (chasing && target != null && canAttackFrom(getBoundingBox().getCenter(), target)) return;
            drainArrivedPoints();
            // Once the waypoints are used up, next becomes the face and its visit is counted.
            if (points.isEmpty()) {
                if (next != null) {
                    face = next; next = null;
                    entityData.set(NORMAL, face.normal().get3DDataValue());
                    visits.merge(face, 1, Integer::sum);
                    if (visits.size() > 96) visits.remove(visits.keySet().iterator().next());
                }
                if (route.isEmpty()) {
                    // At most one search per tick, and none before searchAfter.
                    if (tickCount < searchAfter || planned) return;
                    planned = true;
                    // A patrol aims at a point 12 blocks ahead along heading from the face centre.
                    routeTarget = retreating ? retreatGoal : target == null ? face.center().add(heading.scale(12)) : desired;
                    // For chase or approach, a face ends the search if its centre is within 1.2
                    // blocks (squared 1.44) of the room waypoint, or if it is an attack position
                    // when no waypoint exists.
                    Route result = retreating ? SurfaceCrawler.route(level(), face, retreatGoal, visits, blocked.keySet())
                            : target == null ? SurfaceCrawler.patrol(level(), face, heading, patrolAnchor, visits, blocked.keySet())
                            : SurfaceCrawler.route(level(), face, routeTarget, visits, blocked.keySet(),
                            candidate -> roomGoal != null ? candidate.center().distanceToSqr(roomGoal) < 1.44
                                    : canAttackFrom(candidate.center(), target), digging);
                    route.addAll(result.faces());
                    lastExpanded = result.expanded();
                    replans++;
                    searchAfter = tickCount + 20;
                    if (route.isEmpty()) return;
                }
                next = route.removeFirst();
                // Only when chasing or approaching are up to four more faces skipped, stopping at
                // a blocked edge or where no shortcut exists.
                if (chasing || approach) for (int look = 0; look < 4 && !route.isEmpty(); look++) {
                    Face candidate = route.peekFirst();
                    if (blocked.containsKey(new Edge(face, candidate)) || !SurfaceCrawler.canShortcut(level(), face, next, candidate)) break;
                    next = route.removeFirst(); // skip faces reachable by a direct shortcut
                }
                // A digging passage is preferred when one exists and digging accepts next;
                // otherwise the normal validity and traversal checks decide, and a failure
                // blacklists the edge.
                BreakableSurfaces.Passage passage = digging == null ? null : digging.passage(face, next);
                if (passage != null && digging.valid(next)) points.addAll(passage.points());
                else if (!SurfaceCrawler.valid(level(), next) || !SurfaceCrawler.traversable(level(), face, next)) { failEdge(); return; }
                else points.addAll(SurfaceCrawler.waypoints(level(), face, next));
            }

        drainArrivedPoints();

            if (!points.isEmpty()) {
                // next may have become invalid since it was queued.
                if (next != null && !SurfaceCrawler.valid(level(), next) && (digging == null || !digging.valid(next))) { failEdge(); return; }
                // The step is clipped to the budget: with 0.28 left and a waypoint 1 block away,
                // the head moves 0.28 toward it.
                Vec3 center = position().add(0, CentipedeSize.HALF_HEAD, 0), delta = points.peek().subtract(center);
                double length = delta.length();
                Vec3 step = length <= remaining ? delta : delta.scale(remaining / length);
                // With a visible target not yet overlapped, the step is cut in twelfths to the
                // last fraction before the box, inflated by 0.1, touches the target; under 0.001
                // blocks left ends the tick.
                if (target != null && canSeeBody(target) && !getBoundingBox().intersects(target.getBoundingBox())) {
                    for (int i = 1; i <= 12; i++)
                        if (getBoundingBox().move(step.scale(i / 12.0)).inflate(0.1).intersects(target.getBoundingBox())) { step = step.scale((i - 1) / 12.0); break; }
                    if (step.lengthSqr() < 1.0e-6) return;
                }
                AABB destination = getBoundingBox().move(step);
                // Every block under the destination box must be loaded and inside the world
                // border.
                for (BlockPos boundary : BlockPos.betweenClosed(BlockPos.containing(destination.minX, destination.minY, destination.minZ),
                        BlockPos.containing(destination.maxX, destination.maxY, destination.maxZ)))
                    if (!level().hasChunkAt(boundary) || !level().getWorldBorder().isWithinBounds(boundary)) { failEdge(); return; }
                // When the straight segment is obstructed, the obstructing block nearest the head
                // is broken; work returning true keeps at it this tick, otherwise the edge fails.
                if (!SurfaceCrawler.clearSegment(level(), center, center.add(step))) {
                    Set<BlockPos> obstacles = digging == null ? null : digging.blockers(center, center.add(step));
                    if (obstacles != null && !obstacles.isEmpty()) {
                        BlockPos first = obstacles.stream().min(Comparator.comparingDouble(pos -> pos.distToCenterSqr(center))).orElseThrow();
                        if (obstacleBreaking.work(first)) return;
                    }
                    obstacleBreaking.cancel(); failEdge(); return;
                }
                if (!level().noCollision(this, getBoundingBox().move(step))) { obstacleBreaking.cancel(); failEdge(); return; }
                obstacleBreaking.cancel();
                Vec3 before = position();
                move(MoverType.SELF, step);
                // Stall check: a move shorter than about 71% of the step (squared ratio 0.5) fails
                // the edge.
                if (step.lengthSqr() > 1.0e-4 && position().distanceToSqr(before) < step.lengthSqr() * 0.5) { failEdge(); return; }
                // Only the distance actually travelled is charged against the budget.
                remaining -= position().distanceTo(before);
                if (step.lengthSqr() > 1.0e-5) heading = step.normalize();
                if (!guardian) CentipedeLights.clear(this, position().add(0, CentipedeSize.HALF_HEAD, 0));
                // A waypoint counts as reached within 0.001 blocks.
                if (position().add(0, CentipedeSize.HALF_HEAD, 0).distanceToSqr(points.peek()) < 1.0e-6) points.remove();
                // The synced normal turns to next on the last waypoint, so clients rotate before
                // arrival.
                if (next!=null && points.size()<=1) entityData.set(NORMAL, next.normal().get3DDataValue());
                // With the route finished, planning may run again on this very tick.
                if (points.isEmpty() && route.isEmpty()) searchAfter = tickCount;
            }
        }
    }


    /**
     * Acts only when face and next share a normal, a clearance and a plane, that is, plain flat
     * crawling. It then rebases face on the block directly under the head (clearance plus 0.05
     * against face.up); if that face is valid and reachable, the pending transition is dropped so
     * the next plan starts from the real position.
     */
    private void reanchorFlat() {
        if (face == null || next == null || face.normal() != next.normal()
                || Math.abs(face.clearance() - next.clearance()) >= 0.001
                || Math.abs(next.center().subtract(face.center()).dot(face.up())) >= 0.001) return;
        Vec3 center = getBoundingBox().getCenter();
        BlockPos support = BlockPos.containing(center.subtract(face.up().scale(face.clearance() + 0.05)));
        Face anchor = new Face(support, face.normal(), face.clearance());
        if (SurfaceCrawler.valid(level(), anchor) && SurfaceCrawler.clearSegment(level(), center, anchor.center())) {
            face = anchor;
            next = null;
            points.clear();
        }
    }

    /**
     * Removes leading waypoints within 0.001 blocks of the head centre.
     */
    private void drainArrivedPoints() {
        Vec3 center = position().add(0, CentipedeSize.HALF_HEAD, 0);
        while (!points.isEmpty() && points.peek().distanceToSqr(center) < 1.0e-6) points.removeFirst();
    }

    private boolean canAttackFrom(Vec3 center, LivingEntity player) {
        return SurfaceCrawler.headBox(center).inflate(0.65).intersects(player.getBoundingBox())
                && canSeeBodyFrom(center, player);
    }

    private boolean canSeeBody(LivingEntity player) {
        return canSeeBodyFrom(getBoundingBox().getCenter(), player);
    }

    /**
     * Tries three points on the target: the box point closest to from, the box centre and the
     * eyes. A ray is cast only if every chunk in the x/z rectangle it spans is loaded (>> 4 turns
     * block coordinates into chunk coordinates, so x 15.5 to 33.0 covers chunks 0 to 2). Any ray
     * that misses returns true.
     */
    private boolean canSeeBodyFrom(Vec3 from, LivingEntity player) {
        AABB box = player.getBoundingBox();
        Vec3 nearest = new Vec3(Math.clamp(from.x, box.minX, box.maxX), Math.clamp(from.y, box.minY, box.maxY),
                Math.clamp(from.z, box.minZ, box.maxZ));
        for (Vec3 to : List.of(nearest, box.getCenter(), player.getEyePosition())) {
            boolean loaded = true;
            for (int x = Mth.floor(Math.min(from.x, to.x)) >> 4; x <= Mth.floor(Math.max(from.x, to.x)) >> 4; x++)
                for (int z = Mth.floor(Math.min(from.z, to.z)) >> 4; z <= Mth.floor(Math.max(from.z, to.z)) >> 4; z++)
                    if (!level().hasChunk(x, z)) loaded = false;
            if (loaded && level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS) return true;
        }
        return false;
    }

    /**
     * Blacklists the edge for 160 ticks and retries planning after 10. The head returns to the
     * current face centre if it is still reachable; otherwise face is dropped so tick searches for
     * a new surface.
     */
    private void failEdge() {
        if (next != null && face != null) blocked.put(new Edge(face, next), tickCount + 160);
        blockedMoves++;
        points.clear();
        route.clear();
        next = null;
        searchAfter = tickCount + 10;
        Vec3 center = position().add(0, CentipedeSize.HALF_HEAD, 0);
        if (face != null && SurfaceCrawler.valid(level(), face) && SurfaceCrawler.clearSegment(level(), center, face.center()))
            points.add(face.center());
        else face = null;
    }

    /**
     * CombatProfile and CollisionProfile are written as 1 so readAdditionalSaveData knows the
     * stats and clearance follow the current format.
     */
    @Override public void addAdditionalSaveData(CompoundTag tag) {

        super.addAdditionalSaveData(tag);
        tag.putBoolean("CommandSpawned", commandSpawned);
        tag.putInt("CombatProfile", 1);
        tag.putLong("IdleDeadline", idleDeadline);
        tag.putInt("CollisionProfile", 1);
        if (face != null) {
            tag.putLong("Surface", face.block().asLong());
            tag.putInt("Normal", face.normal().get3DDataValue());
            tag.putDouble("Clearance", face.clearance());
        }
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {

        super.readAdditionalSaveData(tag);
        setGuardianVisual(GuardianCentipede.guardian(this));
        commandSpawned = tag.getBoolean("CommandSpawned");
        idleDeadline = tag.getLong("IdleDeadline");
        // A missing CombatProfile reads as 0; stats are then reset to 100 and 15 while keeping the
        // health fraction, so 20/40 becomes 50/100.
        if (tag.getInt("CombatProfile") == 0) {
            float ratio = getHealth() / getMaxHealth();
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
            getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(15);
            setHealth(Math.min(100, ratio * 100));
        }
        // Clearance is taken from the tag, clamped to CLEARANCE..1.5, only when CollisionProfile
        // is 1 and the tag holds it; otherwise the default is used, and attach repositions the
        // body onto the face.
        if (tag.contains("Surface")) {
            face=new Face(BlockPos.of(tag.getLong("Surface")),Direction.from3DDataValue(tag.getInt("Normal")),
                    tag.getInt("CollisionProfile")==1&&tag.contains("Clearance")?Math.clamp(tag.getDouble("Clearance"),SurfaceCrawler.CLEARANCE,1.5):SurfaceCrawler.CLEARANCE);
            attach(face);
        }
    }

}
