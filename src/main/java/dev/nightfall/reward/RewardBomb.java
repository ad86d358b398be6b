/*
 * Thrown projectile whose synced PIT flag selects one of two impact behaviours. throwFrom creates
 * the bomb, sets the flag and the displayed item, and launches it from just below the thrower's
 * eyes. On the server, onHit either mines blocks for a player owner (pit) or runs darkBlast, then
 * emits particles and sound and discards the bomb. The flag is saved under "Pit", and tick removes
 * a bomb still flying after 200 ticks.
 */
package dev.nightfall.reward;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.joml.Vector3f;

/// A gravity-free thrown bomb. The dark variant hurts living entities within
/// three blocks in line of sight; the pit variant mines stone and ores in a
/// 5x5x5 cube around the impact.
public final class RewardBomb extends ThrowableItemProjectile {

    /**
     * Synced so clients can tell the variants apart; it defaults to false, so a bomb whose flag is
     * never set behaves as the dark variant.
     */
    private static final EntityDataAccessor<Boolean> PIT =
            SynchedEntityData.defineId(RewardBomb.class, EntityDataSerializers.BOOLEAN);

    public RewardBomb(EntityType<? extends RewardBomb> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(PIT, false);
    }

    @Override
    protected Item getDefaultItem() {
        return RewardContent.DARK_BOMB.get();
    }

    @Override
    protected double getDefaultGravity() {
        // With zero gravity the bomb flies in a straight line until it hits something or times
        // out.
        return 0;
    }

    public static boolean throwFrom(ServerPlayer player, boolean pit) {
        RewardBomb bomb = RewardContent.BOMB.get().create(player.serverLevel());
        bomb.entityData.set(PIT, pit);
        bomb.setItem(new ItemStack(pit ? RewardContent.PIT_BOMB.get() : RewardContent.DARK_BOMB.get()));
        bomb.setOwner(player);
        // Starts at the player's x and z, 0.1 below eye height.
        bomb.setPos(player.getX(), player.getEyeY() - 0.1, player.getZ());
        // Launch speed 1.5 with zero inaccuracy, along the player's current pitch and yaw.
        bomb.shootFromRotation(player, player.getXRot(), player.getYRot(), 0, 1.5f, 0);
        // The throw sound plays only when the level accepted the entity.
        if (!player.serverLevel().addFreshEntity(bomb)) {
            return false;
        }
        player.level().playSound(null, player.blockPosition(), SoundEvents.WIND_CHARGE_THROW,
                SoundSource.PLAYERS, 0.8f, 1);
        return true;
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        // Client-side hits and bombs already removed do nothing more, so a bomb cannot burst
        // twice.
        if (!(level() instanceof ServerLevel server) || isRemoved()) {
            return;
        }
        Vec3 point = hit.getLocation();
        if (entityData.get(PIT)) {
            // A pit bomb without an online player owner mines nothing but still shows its burst
            // and is discarded.
            if (getOwner() instanceof ServerPlayer owner) {
                mine(server, owner, BlockPos.containing(point));
            }
        } else {
            darkBlast(server, point);
        }
        if (entityData.get(PIT)) {
            server.sendParticles(ParticleTypes.EXPLOSION, point.x, point.y, point.z,
                    1, 0, 0, 0, 0);
        } else {
            // The dark variant bursts into black dust.
            server.sendParticles(new DustParticleOptions(new Vector3f(0, 0, 0), 2),
                    point.x, point.y, point.z, 100, 0.6, 0.6, 0.6, 0.3);
        }
        server.playSound(null, point.x, point.y, point.z, SoundEvents.GENERIC_EXPLODE,
                SoundSource.PLAYERS, 1, 1);
        discard();
    }

    private void darkBlast(ServerLevel server, Vec3 center) {
        // An explosion source naming the bomb and its owner credits the thrower with the damage.
        DamageSource source = server.damageSources().explosion(this, getOwner());
        List<LivingEntity> victims = server.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(3), e -> e.isAlive() && !e.isSpectator());
        for (LivingEntity victim : victims) {
            // The box inflated by 3 is a cube; this squared-distance test cuts it to a 3-block
            // sphere around the feet position: an offset of (2, 2, 1) gives 9 and is hit, while
            // (2, 2, 2) gives 12 and is skipped.
            if (victim.distanceToSqr(center) > 9) {
                continue;
            }
            Vec3 eye = victim.getBoundingBox().getCenter();
            // Line of sight runs from the burst to the victim's bounding-box centre; any collider
            // block in between shields the victim, while fluids never do.
            if (server.clip(new ClipContext(center, eye, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this)).getType() != HitResult.Type.MISS) {
                continue;
            }
            victim.hurt(source, 40);
        }
    }

    /// Only ores, natural stone, cobblestone and cobbled deepslate are mined.
    public static boolean mineable(BlockState state) {
        return state.is(Tags.Blocks.ORES) || state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.BASE_STONE_NETHER) || state.is(Blocks.COBBLESTONE)
                || state.is(Blocks.COBBLED_DEEPSLATE);
    }

    /**
     * Returns how many blocks were removed, and 0 at once when the player may not build.
     */
    public static int mine(ServerLevel server, ServerPlayer player, BlockPos center) {
        if (!player.mayBuild()) {
            return 0;
        }
        int mined = 0;
        // Drops are computed as if a plain netherite pickaxe broke the block, so tier requirements
        // pass but no enchantment bonus applies.
        ItemStack forgedTool = new ItemStack(Items.NETHERITE_PICKAXE);
        // Covers the 5x5x5 cube, 125 positions; betweenClosed hands out one reused mutable
        // position, hence the immutable copy.
        for (BlockPos mutable : BlockPos.betweenClosed(center.offset(-2, -2, -2),
                center.offset(2, 2, 2))) {
            BlockPos pos = mutable.immutable();
            // Skips unloaded chunks, positions outside the world border and positions the player
            // may not interact with.
            if (!server.hasChunkAt(pos) || !server.getWorldBorder().isWithinBounds(pos)
                    || !server.mayInteract(player, pos)) {
                continue;
            }
            BlockState state = server.getBlockState(pos);
            // A negative destroy speed marks an unbreakable block; blocks holding a block entity
            // are left alone as well.
            if (!mineable(state) || state.getDestroySpeed(server, pos) < 0
                    || server.getBlockEntity(pos) != null) {
                continue;
            }
            // Posting the break event lets protection mods cancel the removal.
            BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(server, pos, state, player);
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
                continue;
            }
            // Drops and the count happen only when the block was actually replaced with air.
            if (!server.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL)) {
                continue;
            }
            Block.dropResources(state, server, pos, null, player, forgedTool);
            mined++;
        }
        return mined;
    }

    @Override
    public void tick() {
        super.tick();
        // Server-side lifetime cap: a bomb still flying after 200 ticks is removed without
        // bursting.
        if (!level().isClientSide && tickCount > 200) {
            discard();
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Persisting the flag keeps a saved and reloaded pit bomb from turning back into the dark
        // variant.
        tag.putBoolean("Pit", entityData.get(PIT));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(PIT, tag.getBoolean("Pit"));
    }
}
