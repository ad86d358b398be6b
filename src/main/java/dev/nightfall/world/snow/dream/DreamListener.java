/*
 * A Warden variant that chases players only for a short while after hearing them. Vibrations go
 * through a wrapper user that raises a flag, and anger raised while that flag is up is stored as
 * evidence expiring QUIET_TICKS later. Anger raised at any other time is ignored, and targets
 * without fresh evidence are forgotten on each AI step. A heard sound also starts an
 * investigation. A close sound caused by a run player begins the listener jump scare; otherwise
 * the listener paths to the sound, or emerges from the ground near it when it cannot reach it or
 * gets stuck. While investigating or emerging, soundMovement replaces the vanilla brain. On the
 * server, the listener discards itself outside the snow level and whenever the dream run is not
 * running, is below stage 2, or is not the run tagged on this entity.
 */
package dev.nightfall.world.snow.dream;

import dev.nightfall.world.snow.SnowWorldgen;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.level.gameevent.vibrations.VibrationSystem;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DreamListener extends Warden {
    /**
     * How long evidence lasts: 120 ticks, which is 6 seconds at 20 ticks per second.
     */
    public static final int QUIET_TICKS = 120;
    /**
     * Reported as the listener radius by the wrapped vibration user.
     */
    public static final int HEARING_RADIUS = 24;

    /**
     * Fixed id of the transient chase speed modifier, which lets hasModifier tell whether the
     * boost is already applied.
     */
    private static final ResourceLocation CHASE_SPEED = ResourceLocation.fromNamespaceAndPath("nightfall",
            "listener_chase");
    /**
     * Maps each entity UUID to the game time at which its evidence expires.
     */
    private final Map<UUID, Long> evidence = new HashMap<>();
    /**
     * True only while the wrapper's onReceiveVibration is running.
     */
    private boolean receivingEvidence;
    /**
     * Null when idle. A non-null value makes customServerAiStep use soundMovement instead of the
     * vanilla brain.
     */
    private BlockPos soundGoal;
    private int investigationTicks;
    private int repathTicks;
    private int stuckTicks;
    /**
     * Steps left in the emerge pose. Counts down only in soundMovement.
     */
    private int emergeTicks;
    /**
     * The position last counted as progress. Moving more than 0.5 blocks from it resets
     * stuckTicks.
     */
    private Vec3 progressPosition;
    /**
     * Built on the first receiveVibrations call, wrapping the user passed at that time, and reused
     * afterwards.
     */
    private VibrationSystem.User deliveryUser;

    public DreamListener(EntityType<? extends Warden> type, Level level) {
        super(type, level);
    }

    // Wraps the vibration user so every delivered vibration also reaches heardSound.
    public void receiveVibrations(ServerLevel level, VibrationSystem.Data data,
                                  VibrationSystem.User user) {
        if (deliveryUser == null) {
            deliveryUser = new VibrationSystem.User() {
                @Override
                public int getListenerRadius() {
                    return HEARING_RADIUS;
                }

                @Override
                public PositionSource getPositionSource() {
                    return user.getPositionSource();
                }

                @Override
                public boolean canReceiveVibration(ServerLevel level, BlockPos pos,
                                                   Holder<GameEvent> event,
                                                   GameEvent.Context context) {
                    return user.canReceiveVibration(level, pos, event, context);
                }

                @Override
                public boolean requiresAdjacentChunksToBeTicking() {
                    return user.requiresAdjacentChunksToBeTicking();
                }

                @Override
                public int calculateTravelTimeInTicks(float distance) {
                    return user.calculateTravelTimeInTicks(distance);
                }

                @Override
                public void onDataChanged() {
                    user.onDataChanged();
                }

                @Override
                public void onReceiveVibration(ServerLevel level, BlockPos pos,
                                               Holder<GameEvent> event, @Nullable Entity source,
                                               @Nullable Entity owner, float distance) {
                    // Anger raised during this delivery counts as evidence.
                    receivingEvidence = true;
                    // Vanilla handling runs first, then heardSound. The finally block lowers the
                    // flag even if either call throws.
                    try {
                        user.onReceiveVibration(level, pos, event, source, owner, distance);
                        heardSound(pos, source, owner);
                    } finally {
                        receivingEvidence = false;
                    }
                }
            };
        }
        // Ticks the vibration system with the wrapper in place of the given user, so the radius
        // override and the delivery hook both apply.
        VibrationSystem.Ticker.tick(level, data, deliveryUser);
    }

    @Override
    public void increaseAngerAt(Entity entity, int amount, boolean listen) {
        // Anger from any path other than vibration delivery is ignored.
        if (!receivingEvidence) {
            return;
        }
        if (!canTargetEntity(entity)) return;
        // Caps evidence at 64 entries. With 64 stored, a new entity is not recorded, but an
        // existing one still has its expiry refreshed, and the vanilla anger is raised either way.
        if (evidence.size() < 64 || evidence.containsKey(entity.getUUID())) {
            evidence.put(entity.getUUID(), level().getGameTime() + QUIET_TICKS);
        }
        super.increaseAngerAt(entity, amount, listen);
    }

    private boolean fresh(@Nullable Entity entity) {
        // An entity with no entry gets Long.MIN_VALUE, which is never later than the game time, so
        // it is not fresh.
        return entity != null
                && evidence.getOrDefault(entity.getUUID(), Long.MIN_VALUE) > level().getGameTime();
    }

    @Override
    public boolean canTargetEntity(Entity entity) {
        // Only players in the snow level who are listed among the dream run's players can be
        // targeted.
        return entity instanceof ServerPlayer player && super.canTargetEntity(entity)
                && SnowWorldgen.isSnow(player.level())
                && DreamState.get(player.serverLevel()).players.contains(player.getUUID());
    }

    @Override
    public void setAttackTarget(LivingEntity entity) {
        // Targets without unexpired evidence are ignored.
        if (fresh(entity) && canTargetEntity(entity)) {
            super.setAttackTarget(entity);
        }
    }

    @Override
    protected void doPush(Entity entity) {
        // Skips the superclass method, so being bumped only performs the physical push.
        entity.push(this);
    }

    /**
     * Erases every targeting and walking memory and stops navigation. It also drops a roaring pose
     * so an unfinished roar does not keep playing.
     */
    private void forgetTarget() {
        Brain<Warden> brain = getBrain();
        brain.eraseMemory(MemoryModuleType.ATTACK_TARGET);
        brain.eraseMemory(MemoryModuleType.ROAR_TARGET);
        brain.eraseMemory(MemoryModuleType.WALK_TARGET);
        brain.eraseMemory(MemoryModuleType.LOOK_TARGET);
        brain.eraseMemory(MemoryModuleType.DISTURBANCE_LOCATION);
        brain.eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        getNavigation().stop();
        if (hasPose(Pose.ROARING)) {
            setPose(Pose.STANDING);
        }
    }

    @Override
    protected void customServerAiStep() {
        ServerLevel level = (ServerLevel) level();
        // The sonic boom behaviour waits for this cooldown memory to be absent. Setting it on
        // every step means the ranged attack never starts.
        getBrain().setMemory(MemoryModuleType.SONIC_BOOM_COOLDOWN, Unit.INSTANCE);
        LivingEntity target = getTarget();
        LivingEntity roar = getBrain().getMemory(MemoryModuleType.ROAR_TARGET).orElse(null);
        if ((target != null && !fresh(target)) || (roar != null && !fresh(roar))) {
            forgetTarget();
        }
        // Anger at players without fresh evidence is cleared each step, so vanilla anger cannot
        // outlast the evidence.
        for (ServerPlayer player : level.players()) {
            if (!fresh(player)) clearAnger(player);
        }
        // Uses <=, the complement of fresh's strict >, so an entry that expires at this exact tick
        // counts as stale in both places.
        evidence.entrySet().removeIf(entry -> entry.getValue() <= level.getGameTime());
        // The vanilla brain runs only when the listener is neither investigating nor emerging.
        // Even then, the speed boost applies only while chasing a fresh target.
        if (soundGoal == null && emergeTicks <= 0) {
            super.customServerAiStep();
            updateSpeed(getTarget() != null && fresh(getTarget()));
            return;
        }
        soundMovement(level);
        updateSpeed(true);
    }

    private void updateSpeed(boolean fast) {
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (fast && !speed.hasModifier(CHASE_SPEED)) {
            // ADD_MULTIPLIED_BASE with 0.80 adds 80% of base speed. For example, a base of 0.3
            // becomes 0.3 + 0.24 = 0.54.
            speed.addTransientModifier(new AttributeModifier(CHASE_SPEED, 0.80D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        } else if (!fast) {
            speed.removeModifier(CHASE_SPEED);
        }
    }

    /**
     * With no source entity, sourcePlayer returns null, so this overload can move the listener but
     * never start a scare.
     */
    public void heardSound(BlockPos at) {
        heardSound(at, null, null);
    }

    public void heardPlayerSound(BlockPos at, ServerPlayer player) {
        heardSound(at, player, player);
    }

    /**
     * Unlike heardSound, this skips the distance check and always tries to emerge at the spot. It
     * only acts when no scare is pending, the run is running and this entity is tagged with the
     * run's id.
     */
    public void carpetAlarm(BlockPos at) {
        if (!(level() instanceof ServerLevel level) || isDeadOrDying() || DreamJumpScare.pending(level)) {
            return;
        }
        DreamState run = DreamState.get(level);
        if (!run.running() || !run.id.equals(getPersistentData().getString("NightfallDreamActor"))) {
            return;
        }
        // soundGoal is set before emergeAtSound, which offsets its search from it.
        soundGoal = at.immutable();
        investigationTicks = 200;
        repathTicks = 0;
        emergeAtSound(level);
    }

    // Close sounds from a player start the jump scare, distant ones make the listener emerge nearby.
    private void heardSound(BlockPos at, @Nullable Entity source, @Nullable Entity owner) {
        if (!(level() instanceof ServerLevel level) || isNoAi() || isDeadOrDying() || emergeTicks > 0) {
            return;
        }
        // The first sound of an investigation stops every running brain behaviour and clears
        // targets. Later sounds during the same investigation skip this step.
        if (soundGoal == null) {
            getBrain().stopAll(level, this);
            forgetTarget();
            setPose(Pose.STANDING);
        }
        // A sound at a different block discards the current path, and repathTicks 0 makes the next
        // soundMovement step path again at once.
        if (!at.equals(soundGoal)) {
            soundGoal = at.immutable();
            repathTicks = 0;
            getNavigation().stop();
        }
        investigationTicks = 200;
        // Compared squared: within 6 blocks (36) before stage 5, or 9 blocks (81) from stage 5 on,
        // measured to the block's center.
        int attackRadius = DreamState.get(level).stage >= 5 ? 9 : 6;
        if (distanceToSqr(Vec3.atCenterOf(soundGoal)) <= attackRadius * attackRadius) {
            ServerPlayer player = sourcePlayer(source, owner);
            if (player != null) {
                DreamJumpScare.begin(level, player, DreamScareKind.LISTENER);
            }
            // Within range, the listener stays put even without a player source; soundMovement
            // then continues the investigation.
            return;
        }
        emergeAtSound(level);
    }

    @Nullable
    private ServerPlayer sourcePlayer(@Nullable Entity source, @Nullable Entity owner) {
        // The owner is checked before the direct source. Either must pass canTargetEntity.
        if (owner instanceof ServerPlayer player && canTargetEntity(player)) {
            return player;
        }
        if (source instanceof ServerPlayer player && canTargetEntity(player)) {
            return player;
        }
        return null;
    }

    /**
     * Ends an investigation: clears anger at every player in the level and all evidence, then
     * forgets targets.
     */
    private void endInvestigation() {
        if (level() instanceof ServerLevel level) {
            for (ServerPlayer player : level.players()) {
                clearAnger(player);
            }
        }
        evidence.clear();
        soundGoal = null;
        stuckTicks = 0;
        progressPosition = null;
        forgetTarget();
    }

    private void soundMovement(ServerLevel level) {
        // While emerging, the listener is held still. When the countdown reaches 0, the
        // investigation ends rather than resuming the walk to the sound.
        if (emergeTicks > 0) {
            getNavigation().stop();
            setDeltaMovement(0.0D, 0.0D, 0.0D);
            if (--emergeTicks == 0) {
                setPose(Pose.STANDING);
                endInvestigation();
            }
            return;
        }
        // Gives up after 200 steps of investigation, a budget that each new sound resets.
        if (--investigationTicks <= 0) {
            endInvestigation();
            return;
        }
        Vec3 goal = Vec3.atBottomCenterOf(soundGoal);
        // 2.25 is 1.5 squared, so being within 1.5 blocks of the sound's block counts as arriving.
        if (distanceToSqr(goal) < 2.25D) {
            endInvestigation();
            return;
        }
        // 0.25 is 0.5 squared. Each step without 0.5 blocks of movement from the last progress
        // point adds to stuckTicks.
        if (progressPosition == null || position().distanceToSqr(progressPosition) > 0.25D) {
            progressPosition = position();
            stuckTicks = 0;
        } else {
            stuckTicks++;
        }
        // No repathing or stuck check while in the air and out of water, though stuckTicks still
        // counts.
        if (!onGround() && !isInWater()) {
            return;
        }
        // Paths again every 10 steps. An unreachable goal makes the listener emerge near the sound
        // instead.
        if (--repathTicks <= 0) {
            repathTicks = 10;
            Path path = getNavigation().createPath(BlockPos.containing(goal), 1);
            if (path == null || !path.canReach()) {
                if (soundGoal != null) {
                    emergeAtSound(level);
                }
                return;
            }
            getNavigation().moveTo(path, 1.40D);
        }
        // 40 steps without half a block of progress also trigger an emerge.
        if (stuckTicks >= 40 && soundGoal != null) {
            emergeAtSound(level);
        }
    }

    // Searches growing rings around the sound for a free, solid spot and emerges there.
    private void emergeAtSound(ServerLevel level) {
        // These resets apply even when no spot is found. The next repath then waits 20 steps while
        // the investigation continues.
        repathTicks = 20;
        stuckTicks = 0;
        // Rings use the larger of the x and z offsets, so r = 0 is the sound's own column and r =
        // 4 is the edge of a 9 × 9 square. Each ring tries heights -2 to 2, lowest first, for up
        // to 405 candidates.
        for (int r = 0; r <= 4; r++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                        BlockPos p = soundGoal.offset(dx, dy, dz);
                        Vec3 at = Vec3.atBottomCenterOf(p);
                        AABB box = getDimensions(Pose.STANDING).makeBoundingBox(at);
                        // A spot is used only if its chunks are loaded, its box is inside the
                        // world border, the block below has a sturdy top face, and the box is free
                        // of liquid, collisions and other entities.
                        if (!level.hasChunksAt(
                                BlockPos.containing(box.minX, p.getY() - 1, box.minZ),
                                BlockPos.containing(box.maxX, box.maxY, box.maxZ))
                                || !level.getWorldBorder().isWithinBounds(box)
                                || !level.getBlockState(p.below())
                                .isFaceSturdy(level, p.below(), Direction.UP)
                                || level.containsAnyLiquid(box)
                                || !level.noCollision(this, box)
                                || !level.getEntities(this, box).isEmpty()) {
                            continue;
                        }
                        getBrain().stopAll(level, this);
                        forgetTarget();
                        getNavigation().stop();
                        teleportTo(at.x, at.y, at.z);
                        setDeltaMovement(0.0D, 0.0D, 0.0D);
                        setPose(Pose.EMERGING);
                        playSound(SoundEvents.WARDEN_EMERGE, 5.0F, 1.0F);
                        // The emerge pose is held for 134 steps; soundMovement counts them down.
                        emergeTicks = 134;
                        investigationTicks = 200;
                        progressPosition = null;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Evidence ticks left, 0 for an unknown or expired entity.
     */
    public long quietTicksRemaining(Entity entity) {
        return Math.max(0L, evidence.getOrDefault(entity.getUUID(), 0L) - level().getGameTime());
    }

    public int hearingRadius() {
        return HEARING_RADIUS;
    }

    // Saved anger is dropped so the listener never resumes a chase after loading.
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Anger is removed from a copy, so the caller's tag is left unchanged.
        CompoundTag clean = tag.copy();
        clean.remove("anger");
        super.readAdditionalSaveData(clean);
        evidence.clear();
        endInvestigation();
        emergeTicks = 0;
    }

    @Override
    public void tick() {
        // The removal checks run only on the server side.
        if (level() instanceof ServerLevel level) {
            if (!SnowWorldgen.isSnow(level)) {
                discard();
                return;
            }
            DreamState run = DreamState.get(level);
            if (!run.running() || run.stage < 2
                    || !run.id.equals(getPersistentData().getString("NightfallDreamActor"))) {
                discard();
                return;
            }
        }
        super.tick();
    }
}
