/*
 * Drives an ender ghost through three timed phases on the server, using one countdown field,
 * remaining, whose meaning changes by phase. bind sets the dormant countdown from
 * MineEnderEncounter idleTicks. trigger starts the windup, and tick then moves to a chase whose
 * length comes from chaseTicks. Each ending goes through retire, which passes the ghost and a
 * respawn delay to the encounter before discarding it: delay 0 when idle time expires,
 * respawnTicks when the chase ends or the victim is lost. The melee goal and doHurtTarget both
 * check the phase, so attacks happen only in phase 2.
 */
package dev.nightfall.monster.enderghost;

import dev.nightfall.monster.NightMonster;
import dev.nightfall.monster.rearghost.RearGhostView;
import dev.nightfall.world.mine.MineEnderEncounter;
import dev.nightfall.world.mine.MineRun;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * An ender ghost in the mine. Phase 0 waits still until an eligible player
 * touches or looks at it, phase 1 is a short windup, phase 2 chases and
 * attacks that player. State changes run only on the server; clients read the
 * synchronized phase.
 */
public final class EnderGhost extends NightMonster {
    /**
     * The windup lasts this many ticks; it also caps a loaded phase-1 countdown.
     */
    public static final int WINDUP_TICKS = 10;
    @Override
    protected PathNavigation createNavigation(Level level) {
        // Paths are computed by EnderGhostNavigation instead of the default ground navigation.
        return new EnderGhostNavigation(this, level);
    }

    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(EnderGhost.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MOSS = SynchedEntityData.defineId(EnderGhost.class, EntityDataSerializers.INT);
    public int mossStage() { return this.entityData.get(MOSS); }
    public void setMossStage(int stage) { this.entityData.set(MOSS, Math.clamp(stage, 1, 3)); }
    /**
     * In phase 0 this holds ticks until idle retirement, in phase 1 windup ticks, and in phase 2
     * chase ticks.
     */
    private int remaining;
    private String run = "";
    /**
     * The victim is stored by UUID and looked up again each tick, so it survives saving but not
     * the player leaving the level.
     */
    private UUID victim;
    /**
     * Counted only after the phase and eligibility checks pass; the count is not saved.
     */
    private int attackAttempts;
    /** Number of melee attacks attempted during the chase. */
    public int attackAttempts() { return attackAttempts; }

    public EnderGhost(EntityType<? extends EnderGhost> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        if (!level.isClientSide) {
            setMossStage(1 + this.random.nextInt(3));
        }
    }

    public static AttributeSupplier.Builder attributes() {
        return createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.MOVEMENT_SPEED, 0.38)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) { super.defineSynchedData(b); b.define(PHASE, 0); b.define(MOSS, 1); }

    public int phase() { return this.entityData.get(PHASE); }
    public int remaining() { return this.remaining; }

    /** Binds this ghost to the current run and starts its idle timer. */
    public void bind(ServerLevel level) {
        run = MineRun.get(level).id;
        // Unbound ghosts keep remaining at zero, so a dormant one retires on its first server
        // tick.
        remaining = MineEnderEncounter.get(level).idleTicks;
    }

    @Override public boolean isMechanicEnabled() { return false; }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The true flag lets the goal keep chasing a target it cannot see. Both overrides add the
        // phase-2 check to the parent's checks.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0, true) {
            @Override public boolean canUse() {
                return EnderGhost.this.phase() == 2
                        && super.canUse();
            }
            @Override public boolean canContinueToUse() {
                return EnderGhost.this.phase() == 2
                        && super.canContinueToUse();
            }
        });
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 32.0F, 1.0F));
    }

    private boolean eligible(Player p) {
        return p.isAlive() && !p.isCreative() && !p.isSpectator() && p.level() == level()
                && MineRun.get((ServerLevel) level()).players.contains(p.getUUID());
    }

    /**
     * True if the player's fresh camera ray hits this ghost's bounding box
     * within 64 blocks and no collider block lies between the camera and the
     * hit point. Returns false if any chunk spanned by that segment is not
     * loaded.
     *
     * <p>Occlusion uses {@link ClipContext.Fluid#NONE}, so fluids do not block
     * the view.</p>
     */
    public boolean watchedBy(Player player) {
        // Without a current camera view the ghost counts as unseen.
        RearGhostView camera = RearGhostView.freshCamera(player);
        if (camera == null) return false;
        Vec3 start = camera.position();
        Vec3 end = start.add(camera.look().normalize().scale(64.0));
        // Gives the point where the 64-block look ray enters the bounding box, or nothing if it
        // misses.
        Optional<Vec3> hit = getBoundingBox().clip(start, end);
        if (hit.isEmpty()) return false;
        Vec3 point = hit.get();
        // Covers every chunk column in the x/z rectangle between the camera and the hit point. For
        // example, x from -3.5 to 20.2 floors to -4 and 20, which shifts to chunks -1 through 1.
        for (int x = (int) Math.floor(Math.min(start.x, point.x)) >> 4;
             x <= (int) Math.floor(Math.max(start.x, point.x)) >> 4; x++) {
            for (int z = (int) Math.floor(Math.min(start.z, point.z)) >> 4;
                 z <= (int) Math.floor(Math.max(start.z, point.z)) >> 4; z++) {
                if (!level().hasChunk(x, z)) return false;
            }
        }
        BlockHitResult block = level().clip(new ClipContext(
                start, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The ghost is visible if no block is hit, or if the block hit is no closer than the box
        // entry point. The 1e-4 margin on squared distance treats a block hit at almost the same
        // spot as not blocking.
        return block.getType() == HitResult.Type.MISS
                || block.getLocation().distanceToSqr(start) + 1.0e-4
                >= point.distanceToSqr(start);
    }

    /** Starts the windup against an eligible player while dormant. */
    public void trigger(ServerPlayer player) {
        // Only a dormant ghost reacts, so repeated triggers during the windup or chase are
        // ignored.
        if (phase() != 0 || !eligible(player)) return;
        victim = player.getUUID();
        setTarget(player);
        this.entityData.set(PHASE, 1);
        remaining = WINDUP_TICKS;
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        this.playSound(SoundEvents.ENDERMAN_STARE, 1.6F, 0.7F);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || isRemoved()) return;
        if (this.hasCustomName()) setCustomName(null);
        ServerLevel l = (ServerLevel) level();
        if (phase() == 0) {
            this.getNavigation().stop();
            this.setDeltaMovement(0, this.getDeltaMovement().y, 0);
            // Players are checked in list order rather than by distance, and the first one who
            // touches the slightly inflated box or looks at the ghost becomes the victim.
            for (ServerPlayer sp : l.players()) {
                if (eligible(sp) && (this.getBoundingBox().inflate(0.05).intersects(sp.getBoundingBox())
                        || watchedBy(sp))) { trigger(sp); return; }
            }
            // When dormant time runs out, the ghost retires with no respawn delay.
            if (--remaining <= 0) retire(0);
            return;
        }
        Player v = victim == null ? null : l.getPlayerByUUID(victim);
        // A victim who is offline, gone from this level, or no longer eligible ends the encounter
        // with the configured respawn delay.
        if (v == null || !eligible(v)) { retire(MineEnderEncounter.get(l).respawnTicks); return; }
        setTarget(v); this.getLookControl().setLookAt(v, 90, 90);
        // Phase 1 holds still and then switches to phase 2 with a fresh chase countdown; phase 2
        // retires when that countdown reaches zero.
        if (phase() == 1) {
            this.getNavigation().stop(); this.setDeltaMovement(0, this.getDeltaMovement().y, 0);
            if (--remaining <= 0) {
                this.entityData.set(PHASE, 2); remaining = MineEnderEncounter.get(l).chaseTicks;
                this.playSound(SoundEvents.ENDERMAN_SCREAM, 1.5F, 0.75F);
            }
        } else if (--remaining <= 0) retire(MineEnderEncounter.get(l).respawnTicks);
    }

    /**
     * The delay is passed to the encounter before the ghost discards itself; the sound plays
     * first, while the entity is still in the level.
     */
    private void retire(int delay) {
        MineEnderEncounter.get((ServerLevel) level()).retire(this, delay);
        this.playSound(SoundEvents.ENDERMAN_TELEPORT, 1.0F, 0.7F);
        this.discard();
    }

    @Override public boolean doHurtTarget(Entity target) {
        // Attacks in other phases or on ineligible players are refused and not counted.
        if (phase() != 2 || !(target instanceof Player p) || !eligible(p)) {
            return false;
        }
        attackAttempts++;
        return super.doHurtTarget(target);
    }
    @Override public boolean removeWhenFarAway(double distance) { return false; }
    @Override protected SoundEvent getAmbientSound() { return SoundEvents.ENDERMAN_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.ENDERMAN_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.ENDERMAN_DEATH; }

    @Override public void addAdditionalSaveData(CompoundTag t) {
        super.addAdditionalSaveData(t); t.putInt("MossStage", mossStage()); t.putString("MineRun", run);
        t.putInt("Phase", phase()); t.putInt("Remaining", remaining);
        if (victim != null) t.putUUID("Victim", victim);
    }
    @Override public void readAdditionalSaveData(CompoundTag t) {
        super.readAdditionalSaveData(t);
        if (t.contains("MossStage")) setMossStage(t.getInt("MossStage"));
        run = t.getString("MineRun");
        this.entityData.set(PHASE, Math.clamp(t.getInt("Phase"), 0, 2));
        // A missing or non-positive value becomes 1. In phase 0 this makes the ghost retire on its
        // next tick, and phase 1 is further capped at WINDUP_TICKS.
        remaining = Math.max(1, t.getInt("Remaining"));
        if (phase() == 1) remaining = Math.min(remaining, WINDUP_TICKS);
        victim = t.hasUUID("Victim") ? t.getUUID("Victim") : null;
    }
}
