/*
 * Binds a ghost to one owner player by UUID and, on the server only, repositions it each tick 0.7
 * blocks behind the owner's body facing while copying the owner's pose and rotation. It is
 * discarded when the owner is missing, dead, a spectator or on fire, after 100 consecutive bright
 * ticks, or when StoryPolicy rejects the owner. While attached it advances a
 * RearGhostTorches.Search every tick and, every 100 attached ticks, may remove one light behind
 * the owner's camera. The attached age is counted on the server and reaches clients through the
 * synced AGE value; owner and age survive saving through NBT.
 */
package dev.nightfall.monster.rearghost;

import dev.nightfall.NightConfig;
import dev.nightfall.monster.HorrorSounds;
import dev.nightfall.monster.NightMonster;
import dev.nightfall.story.StoryPolicy;
import dev.nightfall.world.mine.MineDimension;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A ghost that rides just behind its owner and puts out lights behind the camera. */
public final class RearGhostEntity extends NightMonster {
    /**
     * Empty until attach or a load with an "Owner" tag, so ownerId and owner return null before
     * then.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(RearGhostEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * Client-side copy of attachedTicks; the server never reads it back.
     */
    private static final EntityDataAccessor<Integer> AGE =
            SynchedEntityData.defineId(RearGhostEntity.class, EntityDataSerializers.INT);

    private int attachedTicks;
    private int brightTicks; // consecutive ticks with the owner's exposure at or above the cure level
    /**
     * Set by onAddedToLevel, so only a ghost that entered a level plays the vanish sound.
     */
    private boolean joined;

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        this.joined = true;
    }

    @Override
    public void remove(RemovalReason reason) {
        // The isRemoved check stops a second call from replaying the sound; shouldDestroy skips
        // non-destructive removals such as unloading; the owner must still resolve to a player in
        // this level.
        if (this.joined && !isRemoved() && reason.shouldDestroy()
                && !this.level().isClientSide && owner() != null) {
            this.level().playSound(null, getX(), getY(), getZ(), HorrorSounds.GHOST_VANISH.get(),
                    SoundSource.HOSTILE, 1.0F, 1.0F);
        }
        super.remove(reason);
    }

    public int brightTicks() {
        return this.brightTicks;
    }

    private final RearGhostTorches.Search lights = new RearGhostTorches.Search();

    public RearGhostEntity(EntityType<? extends RearGhostEntity> type, Level level) {
        super(type, level);
        // Position is assigned directly every tick, so physics and gravity are switched off;
        // persistence keeps it from despawning by distance.
        this.noPhysics = true;
        setNoGravity(true);
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder attributes() {
        return createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ATTACK_DAMAGE, 0.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0);
    }

    @Override
    public boolean isMechanicEnabled() {
        return NightConfig.REARGHOST_ACTIVE.get() && MineDimension.isMine(level());
    }

    @Override
    protected void registerGoals() {
        // No AI goals.
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(OWNER, Optional.empty());
        builder.define(AGE, 0);
    }

    public UUID ownerId() {
        return this.entityData.get(OWNER).orElse(null);
    }

    public Player owner() {
        UUID id = ownerId();
        return id == null ? null : this.level().getPlayerByUUID(id);
    }

    public void attach(Player player) {
        this.entityData.set(OWNER, Optional.of(player.getUUID()));
        // Placing it at once avoids one tick at the spawn point before tick repositions it.
        setPos(behind(player));
    }

    /** True once the ghost has been attached long enough to darken its owner's head. */
    public boolean blackensOwnerHead() {
        // On a client this compares the synced age, which can trail the server by up to 19 ticks.
        return !isRemoved() && age() >= 6000;
    }

    public int age() {
        // The server answers from its own counter; clients only see the value last pushed through
        // AGE.
        return this.level().isClientSide ? this.entityData.get(AGE) : this.attachedTicks;
    }

    /** Sets the attached age, clamped at zero, and syncs it to clients. */
    public void setAge(int ticks) {
        this.attachedTicks = Math.max(0, ticks);
        this.entityData.set(AGE, this.attachedTicks);
    }

    /** Where she stands: behind the host's body facing, not the camera. */
    public static Vec3 behind(Player player) {
        // Example: yBodyRot 0 gives an offset of (0, 0, -0.7); yBodyRot 90 gives about (0.7, 0,
        // 0).
        double yaw = Math.toRadians(player.yBodyRot);
        return player.position().add(Math.sin(yaw) * 0.7, 0, -Math.cos(yaw) * 0.7);
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canCollideWith(Entity entity) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean startRiding(Entity entity, boolean force) {
        return false;
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        return false;
    }

    @Override
    protected MovementEmission getMovementEmission() {
        return MovementEmission.NONE;
    }

    @Override
    public void travel(Vec3 input) {
        // Motion input is discarded because tick sets the position itself.
        setDeltaMovement(Vec3.ZERO);
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below runs only on the server.
        if (isRemoved() || this.level().isClientSide) return;

        Player owner = owner();
        if (owner == null || !owner.isAlive() || owner.isSpectator()) {
            discard();
            return;
        }
        // A burning owner sheds the ghost at once.
        if (owner.isOnFire()) {
            discard();
            return;
        }
        // Bright light at the feet or the eyes, held long enough, clears the ghost.
        this.brightTicks = RearGhostLight.exposure(owner) >= RearGhostLight.CURE_LEVEL
                ? brightTicks + 1 : 0;
        if (this.brightTicks >= 100) {
            discard();
            return;
        }

        // Follow just behind the owner, mirroring pose and rotation.
        setPos(behind(owner));
        setDeltaMovement(Vec3.ZERO);
        setPose(owner.getPose());
        setYRot(owner.getYRot());
        setXRot(owner.getXRot());
        this.yBodyRot = owner.yBodyRot;
        this.yHeadRot = owner.yHeadRot;

        this.attachedTicks++;
        // Syncing every 20 ticks keeps network traffic low; clients see the age in steps of 20.
        if (this.attachedTicks % 20 == 0 || this.attachedTicks == 2400) {
            this.entityData.set(AGE, this.attachedTicks);
        }
        // The story may end the haunting.
        if (!StoryPolicy.rearghost(owner)) {
            discard();
            return;
        }
        // Runs every tick so the candidate scan keeps progressing between removal attempts.
        this.lights.tick(owner);
        // Every five seconds there is a configured chance she puts out a light behind the camera.
        if (this.attachedTicks % 100 == 0
                && this.random.nextDouble() < NightConfig.REARGHOST_TORCH_CHANCE.get()) {
            lights.removeOne(owner, this.random);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Written only when an owner is set; readAdditionalSaveData restores it only if the tag
        // exists.
        if (ownerId() != null) tag.putUUID("Owner", ownerId());
        tag.putInt("AttachedTicks", this.attachedTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) this.entityData.set(OWNER, Optional.of(tag.getUUID("Owner")));
        // A missing tag reads as 0; setAge also pushes the restored value to clients.
        setAge(tag.getInt("AttachedTicks"));
    }
}
