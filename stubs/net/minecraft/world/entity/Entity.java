// Stand-in for Minecraft's Entity: plain state for the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;

public class Entity implements SyncedDataHolder, CommandSource {
    private static int nextId;

    private final EntityType<?> type;
    private Level level;
    private int id = ++nextId;
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    public float yRotO, xRotO;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;
    protected boolean onGround;
    public boolean hurtMarked;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public int tickCount;
    public boolean noPhysics;
    public float fallDistance;
    public int invulnerableTime;
    private boolean invulnerable;
    private boolean noGravity;
    private boolean silent;
    private boolean invisible;
    private int remainingFireTicks;
    private Component customName;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    protected Vec3 stuckSpeedMultiplier = Vec3.ZERO;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public EntityType<?> getType() { return type; }

    /** On the client's side an entity's level is the client's view of it (the host shares entities; see ClientLevel.runOn). */
    public Level level() {
        return level != null && net.minecraft.client.multiplayer.ClientLevel.clientSide() ? net.minecraft.client.multiplayer.ClientLevel.viewOf(level) : level;
    }

    public void setLevel(Level level) { this.level = level; }

    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }

    public RegistryAccess registryAccess() { return level.registryAccess(); }

    public DamageSources damageSources() { return level.damageSources(); }

    public RandomSource getRandom() { return random; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    // ---- position and rotation
    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public int getBlockX() { return (int) Math.floor(x); }

    public int getBlockY() { return (int) Math.floor(y); }

    public int getBlockZ() { return (int) Math.floor(z); }

    public double getEyeY() { return y + getEyeHeight(); }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }

    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    /**
     * Ignores partialTick here; Minecraft interpolates the eye position between the previous and
     * current tick.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.xo = this.xOld = x;
        this.yo = this.yOld = y;
        this.zo = this.zOld = z;
        setYRot(yRot);
        setXRot(xRot);
    }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }

    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }

    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    /**
     * Returns the body yaw here, and setYHeadRot stores nothing. Minecraft's base Entity returns
     * 0, and living entities keep a separate head yaw.
     */
    public float getYHeadRot() { return yRot; }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    /**
     * Both view rotations ignore partialTick here, where Minecraft blends from the previous
     * rotation.
     */
    public float getViewYRot(float partialTick) { return getYRot(); }

    public float getViewXRot(float partialTick) { return getXRot(); }

    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.getX(), other.getY(), other.getZ()); }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    // ---- motion
    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public void setDeltaMovement(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }

    public void addDeltaMovement(Vec3 motion) { this.deltaMovement = deltaMovement.add(motion); }

    public void push(double x, double y, double z) { addDeltaMovement(new Vec3(x, y, z)); }

    /**
     * Unlike Minecraft, this makes no same-vehicle or noPhysics check and does not cap the
     * 1/sqrt(d) factor at 1, so close entities push harder. With a gap of 0.25 on x and 0 on z,
     * each moves 0.05 here but 0.025 in Minecraft.
     */
    public void push(Entity other) {
        double dx = other.getX() - x, dz = other.getZ() - z;
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d >= 0.01) {
            d = Math.sqrt(d);
            dx = dx / d * 0.05 / d;
            dz = dz / d * 0.05 / d;
            if (!other.isVehicle() && other.isPushable()) other.push(dx, 0, dz);
            if (!isVehicle() && isPushable()) push(-dx, 0, -dz);
        }
    }

    /**
     * A blocked axis is zeroed whole instead of moved up to the obstacle as in Minecraft, and
     * stuckSpeedMultiplier is never applied.
     */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics || level == null) {
            setPos(x + movement.x, y + movement.y, z + movement.z);
            return;
        }
        double dy = movement.y;
        if (dy != 0 && !level.noCollision(this, bb.move(0, dy, 0))) dy = 0;
        verticalCollision = dy != movement.y;
        onGround = verticalCollision && movement.y < 0;
        setPos(x, y + dy, z);
        double dx = movement.x, dz = movement.z;
        if ((dx != 0 || dz != 0) && !level.noCollision(this, bb.move(dx, 0, dz))) {
            float step = maxUpStep();
            if (onGround && step > 0 && level.noCollision(this, bb.move(dx, step, dz)) && level.noCollision(this, bb.move(0, step, 0))) {
                setPos(x, y + step, z);
            } else {
                if (!level.noCollision(this, bb.move(dx, 0, 0))) dx = 0;
                if (!level.noCollision(this, bb.move(dx, 0, dz))) dz = 0;
            }
        }
        horizontalCollision = dx != movement.x || dz != movement.z;
        setPos(x + dx, y, z + dz);
        if (verticalCollision || horizontalCollision)
            deltaMovement = new Vec3(dx != movement.x ? 0 : deltaMovement.x, verticalCollision ? 0 : deltaMovement.y, dz != movement.z ? 0 : deltaMovement.z);
    }

    public float maxUpStep() { return 0.0F; }

    public void makeStuckInBlock(BlockState state, Vec3 motionMultiplier) {
        this.fallDistance = 0;
        this.stuckSpeedMultiplier = motionMultiplier;
    }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public boolean isNoGravity() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    protected double getDefaultGravity() { return 0.0; }

    public double getGravity() { return noGravity ? 0.0 : getDefaultGravity(); }

    public void tick() { baseTick(); }

    /**
     * Fire only counts down here and never deals burn damage; Minecraft's baseTick also handles
     * burning, lava and water.
     */
    public void baseTick() {
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (invulnerableTime > 0) invulnerableTime--;
    }

    // ---- box and dimensions
    public AABB getBoundingBox() { return bb; }

    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }

    public float getBbWidth() { return dimensions.width(); }

    public float getBbHeight() { return dimensions.height(); }

    public float getEyeHeight() { return dimensions.eyeHeight(); }

    public void refreshDimensions() {
        // NeoForge lets EntityEvent.Size change the new size.
        this.dimensions = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.EntityEvent.Size(this, pose, getDimensions(pose))).getNewSize();
        setPos(x, y, z);
    }

    public Pose getPose() { return pose; }

    /**
     * Only stores the pose. In Minecraft a pose change refreshes the dimensions, so here
     * refreshDimensions must be called to resize the box.
     */
    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public boolean hasPose(Pose pose) { return this.pose == pose; }

    public boolean isShiftKeyDown() { return false; }

    // ---- state checks
    public boolean isAlive() { return !isRemoved(); }

    public boolean isSpectator() { return false; }

    public boolean isPickable() { return false; }

    public boolean isPushable() { return false; }

    public boolean canCollideWith(Entity entity) { return entity.canBeCollidedWith() && !isPassengerOfSameVehicle(entity); }

    public boolean canBeCollidedWith() { return false; }

    public boolean isPassengerOfSameVehicle(Entity entity) { return vehicle != null && vehicle == entity.vehicle; }

    /**
     * The fluid checks always return false here, while Minecraft reports the contact it tracks
     * each tick.
     */
    public boolean isInWater() { return false; }

    public boolean isInWaterOrBubble() { return isInWater(); }

    public boolean isInLava() { return false; }

    public boolean isOnFire() { return remainingFireTicks > 0; }

    public void clearFire() { remainingFireTicks = 0; }

    public boolean isInvulnerable() { return invulnerable; }

    /**
     * Checks the generic_kill key where Minecraft checks a bypasses-invulnerability tag, and has
     * no fire or fall immunity cases.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        boolean invulnerableTo = isRemoved() || invulnerable && !source.is(DamageTypes.GENERIC_KILL) && !source.isCreativePlayer();
        return NeoForge.EVENT_BUS.post(new EntityInvulnerabilityCheckEvent(this, source, invulnerableTo)).isInvulnerable();
    }

    public boolean isSilent() { return silent; }

    public void setSilent(boolean silent) { this.silent = silent; }

    public boolean isInvisible() { return invisible; }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    public boolean isAlliedTo(Entity other) { return false; }

    // ---- names
    public Component getName() { return customName != null ? customName : getTypeName(); }

    protected Component getTypeName() { return type.getDescription(); }

    public Component getDisplayName() { return getName(); }

    public String getScoreboardName() { return uuid.toString(); }

    public boolean hasCustomName() { return customName != null; }

    public void setCustomName(Component name) { this.customName = name; }

    public void setCustomNameVisible(boolean visible) {}

    // ---- tags and data
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /**
     * Writes the position as separate X, Y and Z doubles rather than Minecraft's Pos list, and
     * saves no motion or rotation.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putUUID("UUID", uuid);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    // ---- interaction and damage
    public boolean hurt(DamageSource source, float amount) { return !isInvulnerableTo(source); }

    public void kill() { remove(RemovalReason.KILLED); }

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public boolean isAttackable() { return true; }

    public boolean skipAttackInteraction(Entity attacker) { return false; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!silent && level != null) level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    public net.minecraft.sounds.SoundSource getSoundSource() { return net.minecraft.sounds.SoundSource.NEUTRAL; }

    protected MovementEmission getMovementEmission() { return MovementEmission.ALL; }

    // ---- commands
    @Override
    public void sendSystemMessage(Component message) {
    }

    @Override
    public boolean acceptsSuccess() { return level != null && !level.isClientSide; }

    @Override
    public boolean acceptsFailure() { return true; }

    @Override
    public boolean shouldInformAdmins() { return true; }

    protected int getPermissionLevel() { return 0; }

    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }

    public Vec2 getRotationVector() { return new Vec2(getXRot(), getYRot()); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), getRotationVector(), level instanceof ServerLevel server ? server : null,
                getPermissionLevel(), getName().getString(), getDisplayName(), getServer(), this);
    }

    // ---- riding
    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false); }

    /**
     * force is ignored, and there is no canRide, passenger-limit or ride-cycle check as in
     * Minecraft, so any entity but this one or its current vehicle is accepted.
     */
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this || this.vehicle == vehicle) return false;
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : new ArrayList<>(passengers)) passenger.stopRiding();
    }

    public boolean isPassenger() { return vehicle != null; }

    public boolean isVehicle() { return !passengers.isEmpty(); }

    public Entity getVehicle() { return vehicle; }

    // ---- removal
    public boolean isRemoved() { return removalReason != null; }

    public RemovalReason getRemovalReason() { return removalReason; }

    public void remove(RemovalReason reason) { setRemoved(reason); }

    public void discard() { remove(RemovalReason.DISCARDED); }

    protected void unsetRemoved() { removalReason = null; }

    /** The first removal also takes the entity out of its level, as the host's level callback does. */
    public void setRemoved(RemovalReason reason) {
        // The vehicle is left for every reason here, whereas Minecraft leaves it only for reasons
        // that destroy the entity.
        boolean first = removalReason == null;
        if (first) removalReason = reason;
        ejectPassengers();
        stopRiding();
        if (first && level != null) level.onEntityRemoved(this);
    }

    public void onAddedToLevel() {
    }

    public void setChanged() {
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;

        /**
         * The save flag is dropped, so there is no shouldSave as in Minecraft.
         */
        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() { return destroy; }
    }

    public enum MovementEmission {
        NONE(false, false),
        SOUNDS(true, false),
        EVENTS(false, true),
        ALL(true, true);

        final boolean sounds;
        final boolean events;

        MovementEmission(boolean sounds, boolean events) {
            this.sounds = sounds;
            this.events = events;
        }
    }
}
