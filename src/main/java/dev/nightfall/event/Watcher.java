/*
 * A mob driven by the server that plays the watcher event against one owner through a four-phase
 * state machine in customServerAiStep: stand far off until stared at, creep forward while watched,
 * teleport behind the player once out of sight, then charge. It relies on client reports fed to
 * observe, which count only for two ticks after arrival. line and ground are shared with the
 * spawner. tick discards it when the owner is gone or ineligible, more than 128 blocks away, on
 * peaceful, or older than 1200 ticks, and it publishes the owner's id to clients; a single hit on
 * contact also ends it.
 */
package dev.nightfall.event;

import dev.nightfall.monster.HorrorSounds;
import dev.nightfall.world.NightRules;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class Watcher extends PathfinderMob {
  /**
   * Synced entity id of the owner, -1 until the first server tick; visualTarget resolves it on
   * either side.
   */
  private static final EntityDataAccessor<Integer> VIEW_TARGET = SynchedEntityData.defineId(Watcher.class, EntityDataSerializers.INT);
  /**
   * Set on each ambush teleport so clients snap to the new block instead of interpolating there.
   */
  private static final EntityDataAccessor<Optional<BlockPos>> RELOCATION = SynchedEntityData.defineId(Watcher.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
  @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
    super.defineSynchedData(builder);
    builder.define(VIEW_TARGET, -1);
    builder.define(RELOCATION, Optional.empty());
  }
  public Entity visualTarget() { return level().getEntity(entityData.get(VIEW_TARGET)); }
  /**
   * A null owner makes the next server tick discard the entity.
   */
  public UUID owner;
  /**
   * 0 waiting, 1 approaching, 2 ambush hold, 3 charge.
   */
  public int phase;
  /**
   * age counts ticks of life and phaseAge ticks in the current phase; seen and unseen count
   * consecutive ticks aimed at and out of sight.
   */
  private int age, phaseAge, seen, unseen;
  /**
   * Game time of the last accepted report; -100 makes the view stale at the start and after each
   * ambush.
   */
  private long report = -100;
  private boolean visible, focused;
  private Vec3 camera, look;
  /**
   * Persistence stops despawning, so the event ends only through discard.
   */
  public Watcher(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); setPersistenceRequired(); }
  public static AttributeSupplier.Builder attributes() { return Mob.createMobAttributes()
    .add(Attributes.MAX_HEALTH, 20).add(Attributes.MOVEMENT_SPEED, .65).add(Attributes.ATTACK_DAMAGE, 4)
    .add(Attributes.FOLLOW_RANGE, 96).add(Attributes.STEP_HEIGHT, 1); }
  /**
   * No goals; movement comes only from advance and ambush.
   */
  @Override protected void registerGoals() {}
  /**
   * A report is dropped unless it is finite, its origin is within 10 blocks of the player's eyes,
   * its direction has a squared length of 0.99–1.01, and it comes from the owner in the same level
   * within 128 blocks.
   */
  public void observe(ServerPlayer p, boolean value, boolean focus, Vec3 origin, Vec3 direction) {
    if (!Double.isFinite(origin.lengthSqr()) || !Double.isFinite(direction.lengthSqr())) return;
    if (origin.distanceToSqr(p.getEyePosition()) > 100 || direction.lengthSqr() < .99 || direction.lengthSqr() > 1.01) {
      return;
    }
    if (!p.getUUID().equals(owner) || p.level() != level() || distanceToSqr(p) >= 128 * 128) return;
    visible = value;
    focused = focus;
    camera = origin;
    look = direction.normalize();
    report = level().getGameTime();
  }
  /**
   * True only when the reported look ray hits this box within 128 blocks, no block lies between
   * camera and hit, and no pickable entity other than the owner crosses that segment nearer than
   * the hit. The entity search box reaches from this entity toward the camera, grown by one block.
   */
  public boolean aimedAt() {
    if (!focused || camera == null || look == null) return false;
    Optional<Vec3> hit = getBoundingBox().clip(camera, camera.add(look.scale(128)));
    if (hit.isEmpty() || !line(level(), camera, hit.get(), this)) return false;
    double distance = camera.distanceToSqr(hit.get());
    for (Entity other : level().getEntities(this,
        getBoundingBox().expandTowards(camera.subtract(position())).inflate(1),
        e -> e.isPickable() && !e.getUUID().equals(owner))) {
      Optional<Vec3> nearer = other.getBoundingBox().clip(camera, hit.get());
      if (nearer.isPresent() && camera.distanceToSqr(nearer.get()) < distance) return false;
    }
    return true;
  }
  public int gazeTicks() { return seen; }
  /**
   * Uses VISUAL block shapes and ignores fluids; true when the segment hits no block.
   */
  public static boolean line(Level level, Vec3 from, Vec3 to, Entity entity) {
    return level.clip(new ClipContext(from, to, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, entity)).getType() == HitResult.Type.MISS;
  }
  /**
   * Scans from 6 blocks above to 8 below, top first, so the highest standing spot wins. A spot
   * needs a loaded chunk, a sturdy top face beneath, no fluid at feet or head, and a 0.6 × 1.8 box
   * inside the border that is free of collision and of living non-spectators; ignored leaves one
   * entity out of those tests.
   */
  public static Vec3 ground(ServerLevel level, Vec3 guess, Entity ignored) {
    BlockPos origin = BlockPos.containing(guess);
    for (int dy = 6; dy >= -8; dy--) {
      BlockPos pos = origin.offset(0, dy, 0);
      if (!level.hasChunkAt(pos)) continue;
      Vec3 at = Vec3.atBottomCenterOf(pos);
      AABB box = new AABB(at.x - .3, at.y, at.z - .3, at.x + .3, at.y + 1.8, at.z + .3);
      if (level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP) &&
          level.getFluidState(pos).isEmpty() && level.getFluidState(pos.above()).isEmpty() &&
          level.getWorldBorder().isWithinBounds(box) && level.noCollision(ignored, box) &&
          level.getEntities(ignored, box, e -> e.isAlive() && !e.isSpectator()).isEmpty()) return at;
    }
    return null;
  }
  /**
   * Eighteen tries behind the player: i % 3 picks -0.5, 0 or 0.5 radians, and the distance 2 + i /
   * 6.0 grows from 2 to about 4.83 blocks; for i = 10 that is straight back at 3.67 blocks. A spot
   * must be within 6 blocks and see the player's eyes.
   */
  private boolean ambush(ServerPlayer p) {
    Vec3 back = p.getLookAngle().multiply(1, 0, 1).normalize().scale(-1);
    if (back.lengthSqr() < .1) back = new Vec3(0, 0, -1);
    for (int i = 0; i < 18; i++) {
      double angle = (i % 3 - 1) * .5;
      Vec3 guess = p.position().add(back.yRot((float) angle).scale(2 + i / 6.0));
      Vec3 at = ground((ServerLevel) level(), guess, this);
      if (at == null || at.distanceToSqr(p.position()) > 36 ||
          !line(level(), at.add(0, 1.4, 0), p.getEyePosition(), this)) continue;
      // Motion is cleared before teleporting so no leftover path or velocity carries it off the
      // spot.
      getNavigation().stop();
      getMoveControl().setWantedPosition(getX(), getY(), getZ(), 0);
      setSpeed(0);
      xxa = 0;
      zza = 0;
      setDeltaMovement(Vec3.ZERO);
      teleportTo(at.x, at.y, at.z);
      entityData.set(RELOCATION, Optional.of(BlockPos.containing(at)));
      phase = 2;
      phaseAge = 0;
      seen = 0;
      // Resetting report throws away the view from before the teleport, so phase 2 waits for a
      // fresh report.
      report = -100;
      visible = false;
      return true;
    }
    return false;
  }
  @Override protected void customServerAiStep() {
    ServerLevel l = (ServerLevel) level();
    // Same end conditions as tick, which has already raised age this tick.
    ServerPlayer p = owner == null ? null : l.getPlayerByUUID(owner) instanceof ServerPlayer sp ? sp : null;
    if (p == null || p.level() != l || !NightRules.eligible(p) || l.getDifficulty() == Difficulty.PEACEFUL || age > 1200 || distanceToSqr(p) > 128 * 128) {
      discard();
      return;
    }
    phaseAge++;
    if (phase == 0 || phase == 2) {
      // atan2 of the offset minus 90 degrees turns it to face the player in Minecraft's yaw
      // convention.
      setYRot((float) (Math.toDegrees(Math.atan2(p.getZ() - getZ(), p.getX() - getX())) - 90));
    }
    setYHeadRot(getYRot());
    setYBodyRot(getYRot());
    setXRot(0);
    boolean fresh = l.getGameTime() - report <= 2; // client reports older than two ticks are stale
    // A clear ray from the reported camera to any of three heights (eyes, mid-body, near the feet)
    // counts as in sight.
    boolean inSight = fresh && visible && camera != null && (line(l, camera, getEyePosition(), this) ||
      line(l, camera, position().add(0, .9, 0), this) || line(l, camera, position().add(0, .2, 0), this));
    boolean aimed = inSight && aimedAt();

    // phase 0: stand still far away until stared at for three seconds straight
    if (phase == 0) {
      getNavigation().stop();
      seen = aimed ? seen + 1 : 0;
      if (seen >= 60) {
        phase = 1;
        phaseAge = 0;
      }
      return;
    }

    // phase 1: approach while watched; three unseen ticks trigger the ambush
    if (phase == 1) {
      // Only fresh reports can count as unseen, so a gap in reports resets the counter instead of
      // triggering the ambush.
      unseen = fresh && !inSight ? unseen + 1 : 0;
      if (unseen >= 3) { if (!ambush(p)) discard(); return; }
      if (attackOnce(p)) return;
      advance(p);
      return;
    }
    // phase 2: ambush teleport; stand hidden at point blank until the player looks
    if (phase == 2) {
      // If the player gets more than 6 blocks away, the ambush is redone, or the event ends when
      // no spot is found.
      if (distanceToSqr(p) > 36) { if (!ambush(p)) discard(); return; }
      getNavigation().stop();
      getMoveControl().setWantedPosition(getX(), getY(), getZ(), 0);
      setSpeed(0);
      xxa = 0;
      zza = 0;
      // Vertical velocity is kept so gravity still applies while it holds.
      setDeltaMovement(0, getDeltaMovement().y, 0);
      if (inSight) {
        phase = 3;
        phaseAge = 0;
        // It steps and may strike in the same tick the player spots it.
        advance(p);
        if (attackOnce(p)) return;
      }
      return;
    }
    // phase 3: charge the player; give up after three seconds
    advance(p);
    if (attackOnce(p)) return;
    // phaseAge counts from the switch to phase 3, so 60 ticks of charging without contact end the
    // event.
    if (phaseAge > 60) discard();
  }
  /**
   * Steps straight toward the player horizontally, at most 1.0625 blocks per tick: 4 blocks away
   * gives a 1.0625 step, 0.5 away a 0.5 step. Navigation and move control are cleared first so
   * only this step moves it, and move applies block collision.
   */
  private void advance(ServerPlayer p) {
    Vec3 offset = p.position().subtract(position());
    Vec3 horizontal = offset.multiply(1, 0, 1);
    double distance = horizontal.length();
    Vec3 step = distance < 1.0E-6 ? Vec3.ZERO : horizontal.scale(Math.min(1.0625, distance) / distance);
    getNavigation().stop();
    getMoveControl().setWantedPosition(getX(), getY(), getZ(), 0);
    setSpeed(0);
    xxa = 0;
    zza = 0;
    setDeltaMovement(0, getDeltaMovement().y, 0);
    AABB destination = getBoundingBox().move(step);
    for (BlockPos corner : new BlockPos[]{
        BlockPos.containing(destination.minX, destination.minY, destination.minZ),
        BlockPos.containing(destination.maxX, destination.minY, destination.maxZ)}) {
      // Two opposite bottom corners of the destination are checked; if either chunk is unloaded,
      // the step is skipped.
      if (!level().hasChunkAt(corner)) return;
    }
    setYRot((float) (Math.toDegrees(Math.atan2(offset.z, offset.x)) - 90));
    move(MoverType.SELF, step);
  }
  private boolean attackOnce(ServerPlayer p) {
    // Contact means its box grown by 0.35 touches the player's box with a clear eye-to-eye line.
    // The sound plays only for that player, and the watcher is then discarded.
    if (isRemoved() || !getBoundingBox().inflate(.35).intersects(p.getBoundingBox()) ||
        !line(level(), getEyePosition(), p.getEyePosition(), this)) return false;
    p.playNotifySound(HorrorSounds.WATCHER_PIANO.get(), SoundSource.HOSTILE, 1, 1);
    p.hurt(damageSources().mobAttack(this), 4);
    discard();
    return true;
  }
  @Override public void tick() {
    if (level() instanceof ServerLevel l) {
      Player p = owner == null ? null : l.getPlayerByUUID(owner);
      // age only rises when the tests before it pass; 1200 ticks is 60 seconds at 20 ticks per
      // second.
      if (!(p instanceof ServerPlayer target) || !NightRules.eligible(target) || l.getDifficulty() == Difficulty.PEACEFUL ||
          ++age > 1200 || distanceToSqr(p) > 128 * 128) {
        discard();
        return;
      }
      entityData.set(VIEW_TARGET, target.getId());
    }
    super.tick();
    // After the base tick, body and head yaw and their previous values are pinned to the entity
    // yaw, so the model never turns its body or head on its own.
    yBodyRot = getYRot();
    yHeadRot = getYRot();
    yBodyRotO = yRotO;
    yHeadRotO = yRotO;
    setXRot(0);
  }
  @Override public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    super.onSyncedDataUpdated(key);
    // On the client the relocation sets the previous position and the interpolation target to the
    // new point as well, so rendering does not slide over from the old spot.
    if (level().isClientSide && key.equals(RELOCATION)) {
      entityData.get(RELOCATION).ifPresent(pos -> {
        Vec3 at = Vec3.atBottomCenterOf(pos);
        moveTo(at.x, at.y, at.z, getYRot(), 0);
        super.lerpTo(at.x, at.y, at.z, getYRot(), 0, 0);
        xo = at.x;
        yo = at.y;
        zo = at.z;
      });
    }
  }
  /**
   * The owner is not restored, so a reloaded watcher is discarded on its first server tick.
   */
  @Override public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); owner = null; }
  @Override public boolean startRiding(Entity e, boolean force) { return false; }
}
