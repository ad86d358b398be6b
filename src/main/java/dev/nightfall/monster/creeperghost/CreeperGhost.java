/*
 * Runs a server-side loop each tick that picks the nearest eligible player within three blocks in
 * line of sight. While such a player is present, the creeper freezes, faces them and counts up a
 * synchronized fuse; when no player is present, the fuse clears and idle ticks build toward a
 * relocation request to MineCreeperEncounter. Player damage is routed through hurt, which counts
 * hits instead of lowering health. bind stores the run id that isMechanicEnabled compares with the
 * live MineRun. Hit count, recovery and idle timers persist through NBT, while the fuse and
 * current target restart after loading.
 */
package dev.nightfall.monster.creeperghost;

import dev.nightfall.monster.NightMonster;
import dev.nightfall.world.mine.MineCreeperBlast;
import dev.nightfall.world.mine.MineCreeperEncounter;
import dev.nightfall.world.mine.MineDimension;
import dev.nightfall.world.mine.MineRun;

import java.util.Comparator;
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
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

/**
 * A persistent creeper variant in the mine that never attacks. It primes when
 * an eligible player within three blocks is in line of sight and detonates
 * after {@link #FUSE_TICKS} ticks. Each accepted player hit restores full
 * health; the third hit removes it. After {@link #RELOCATE_TICKS} idle ticks
 * the encounter tries to relocate it.
 */
public final class CreeperGhost extends NightMonster {
    /**
     * The fuse grows by one on each tick that finds a target and drops to zero on any tick without
     * one, so detonation needs 16 consecutive sighted ticks.
     */
    public static final int FUSE_TICKS = 16;
    public static final int RELOCATE_TICKS = 600;
    /**
     * hurt sets the recovery timer to this value and tick counts it down, so three hits must each
     * land less than 100 ticks after the previous one or the count resets.
     */
    public static final int HIT_RECOVERY_TICKS = 100;
    /**
     * relocateRetry is a cooldown between relocation attempts; idleTicks counts consecutive ticks
     * with no target.
     */
    private int hitRecovery, idleTicks, relocateRetry;

    /** Clears the player-hit sequence. */
    public void resetHits() {
        hits = 0;
        hitRecovery = 0;
    }

    /**
     * Synchronized so clients can read the fuse and moss stage; only the server writes them.
     */
    private static final EntityDataAccessor<Integer> FUSE = SynchedEntityData.defineId(CreeperGhost.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MOSS = SynchedEntityData.defineId(CreeperGhost.class, EntityDataSerializers.INT);
    private String run = "";
    private int hits;
    private UUID trigger;

    public CreeperGhost(EntityType<? extends CreeperGhost> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        this.setPersistenceRequired();
        if (!level.isClientSide) {
            // Picks a stage from 1 to 3 on the server only; clients receive it through the
            // synchronized data.
            this.entityData.set(MOSS, 1 + this.random.nextInt(3));
        }
    }

    public static AttributeSupplier.Builder attributes() {
        return createMonsterAttributes().add(Attributes.MAX_HEALTH, 20).add(Attributes.MOVEMENT_SPEED, 0.13).add(Attributes.FOLLOW_RANGE, 8);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(FUSE, 0);
        b.define(MOSS, 1);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 1.0, 30.0F));
        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
    }

    /** Moss stage 1-3. */
    public int mossStage() { return this.entityData.get(MOSS); }
    /**
     * Out-of-range values are clamped, so 5 becomes 3 and 0 becomes 1.
     */
    public void setMossStage(int value) { this.entityData.set(MOSS, Math.clamp(value, 1, 3)); }
    public int fuse() { return this.entityData.get(FUSE); }
    /** Accepted player hits since the last reset. */
    public int hits() { return this.hits; }

    public void bind(ServerLevel l) { this.run = MineRun.get(l).id; }

    @Override
    public boolean isMechanicEnabled() {
        // Every condition must hold: the level is a mine, the encounter is enabled, the run is
        // running at stage 3 or later, and the run id matches the one stored by bind.
        return this.level() instanceof ServerLevel l && MineDimension.isMine(l)
                && MineCreeperEncounter.get(l).enabled && MineRun.get(l).running()
                && MineRun.get(l).stage >= 3 && run.equals(MineRun.get(l).id);
    }

    /** Living, non-creative, non-spectator players in this level on the run's roster. */
    public boolean eligible(ServerPlayer p) {
        return p.isAlive() && !p.isCreative() && !p.isSpectator()
                && p.level() == level() && MineRun.get(p.serverLevel()).players.contains(p.getUUID());
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || isRemoved()) return;
        if (this.hasCustomName()) setCustomName(null);
        // The counter is decremented only while positive; the tick on which it reaches zero clears
        // the hit sequence.
        if (hitRecovery > 0 && --hitRecovery == 0) resetHits();
        ServerLevel l = (ServerLevel) level();
        // Requires a squared distance of at most 9, meaning within 3 blocks. If several players
        // qualify, the closest one is chosen.
        ServerPlayer v = l.players().stream().filter(this::eligible)
                .filter(p -> distanceToSqr(p) <= 9 && hasLineOfSight(p))
                .min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
        if (v == null) {
            this.entityData.set(FUSE, 0);
            trigger = null;
            // The idle count is capped at RELOCATE_TICKS, so once the creeper has been idle long
            // enough it stays eligible for relocation until an attempt succeeds.
            idleTicks = Math.min(RELOCATE_TICKS, idleTicks + 1);
            if (relocateRetry > 0) relocateRetry--;
            // If relocation fails, idleTicks stays at 600 and the 40-tick cooldown counts down
            // before the next attempt. If it succeeds, the full 600-tick wait starts again.
            if (idleTicks >= RELOCATE_TICKS && relocateRetry == 0) {
                // Wait two seconds before trying to relocate again rather than
                // retrying every tick.
                relocateRetry = 40;
                if (MineCreeperEncounter.relocate(l, this)) idleTicks = 0;
            }
            return;
        }
        // Any sighting cancels both the idle count and a pending relocation cooldown.
        idleTicks = 0;
        relocateRetry = 0;
        trigger = v.getUUID();
        this.getNavigation().stop();
        // Clears only horizontal motion, so gravity still acts while the creeper is primed.
        this.setDeltaMovement(0, this.getDeltaMovement().y, 0);
        this.getLookControl().setLookAt(v);
        // The primed sound plays only on the first tick of a new fuse.
        if (fuse() == 0) this.playSound(SoundEvents.CREEPER_PRIMED, 1.0F, 0.75F);
        this.entityData.set(FUSE, fuse() + 1);
        // detonate can return without exploding; in that case the fuse keeps rising past
        // FUSE_TICKS and detonate is called again on every later sighted tick.
        if (fuse() >= FUSE_TICKS) detonate(v);
    }

    public void detonate(ServerPlayer player) {
        // Both guards are checked again here because the method is public and can be called
        // outside tick.
        if (!isMechanicEnabled() || !eligible(player)) return;
        MineCreeperBlast.explode(this, player);
        this.discard();
    }

    /**
     * Only positive damage from eligible players while the mechanic is enabled
     * counts as a hit. Each accepted hit resets the fuse, restores full health
     * and restarts the hit-recovery timer; the third hit removes the creeper.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Non-player sources such as fire or falls, ineligible players, and zero damage are all
        // rejected before anything changes.
        if (!(source.getEntity() instanceof ServerPlayer player) || !eligible(player)
                || amount <= 0 || !isMechanicEnabled()) return false;
        // A token amount is passed to the parent so its normal hurt handling runs. If the parent
        // rejects the hit, nothing is counted.
        if (!super.hurt(source, 0.001F)) return false;
        this.entityData.set(FUSE, 0);
        idleTicks = 0;
        relocateRetry = 0;
        hits++;
        hitRecovery = HIT_RECOVERY_TICKS;
        this.setHealth(getMaxHealth());
        if (hits >= 3) {
            this.playSound(SoundEvents.CREEPER_DEATH, 1.0F, 0.8F);
            this.discard();
        }
        return true;
    }

    /**
     * The creeper never deals melee damage; harm comes only from the blast.
     */
    @Override
    public boolean doHurtTarget(Entity target) { return false; }

    @Override
    protected boolean shouldDropLoot() { return false; }

    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.CREEPER_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.CREEPER_DEATH; }

    @Override
    public void addAdditionalSaveData(CompoundTag t) {
        super.addAdditionalSaveData(t);
        t.putString("MineRun", run); t.putInt("MossStage", mossStage());
        t.putInt("Hits", hits); t.putInt("HitRecovery", hitRecovery); t.putInt("IdleTicks", idleTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag t) {
        super.readAdditionalSaveData(t);
        this.run = t.getString("MineRun");
        setMossStage(t.contains("MossStage") ? t.getInt("MossStage") : 1);
        // A stored count of 3 or more is cut to 2, because a third hit would already have removed
        // the creeper.
        hits = Math.clamp(t.getInt("Hits"), 0, 2);
        // For example, Hits 2 with no HitRecovery key gives a full 100-tick window, while Hits 1
        // with HitRecovery 0 gives zero and the line after resets hits.
        hitRecovery = hits == 0 ? 0 : t.contains("HitRecovery")
                ? Math.clamp(t.getInt("HitRecovery"), 0, HIT_RECOVERY_TICKS) : HIT_RECOVERY_TICKS;
        if (hitRecovery == 0) hits = 0;
        idleTicks = Math.clamp(t.getInt("IdleTicks"), 0, RELOCATE_TICKS);
        // The fuse, target and retry cooldown are not saved, so a reloaded creeper must sight a
        // player again from zero.
        relocateRetry = 0;
        this.entityData.set(FUSE, 0);
        trigger = null;
    }
}
