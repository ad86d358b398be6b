// Stand-in for Minecraft's Explosion: collects the blocks and entities in reach, then removes and hurts them.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final ParticleOptions smallExplosionParticles;
    private final ParticleOptions largeExplosionParticles;
    private final Holder<SoundEvent> explosionSound;
    private final List<BlockPos> toBlow = new ArrayList<>();
    private final Map<Player, Vec3> hitPlayers = new HashMap<>();

    public Explosion(Level level, Entity source, DamageSource damageSource, ExplosionDamageCalculator damageCalculator,
            double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction,
            ParticleOptions smallExplosionParticles, ParticleOptions largeExplosionParticles,
            Holder<SoundEvent> explosionSound) {
        this.level = level;
        this.source = source;
        // Without a given source the host uses an explosion caused by the source entity.
        this.damageSource = damageSource == null ? level.damageSources().explosion(source, source) : damageSource;
        this.damageCalculator = damageCalculator == null ? new ExplosionDamageCalculator() : damageCalculator;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
        this.smallExplosionParticles = smallExplosionParticles;
        this.largeExplosionParticles = largeExplosionParticles;
        this.explosionSound = explosionSound;
    }

    public Explosion(Level level, Entity source, DamageSource damageSource, ExplosionDamageCalculator damageCalculator,
            double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this(level, source, damageSource, damageCalculator, x, y, z, radius, fire, blockInteraction,
                ParticleTypes.EXPLOSION, ParticleTypes.EXPLOSION_EMITTER, SoundEvents.GENERIC_EXPLODE);
    }

    // Blocks in a sphere whose resistance the blast overcomes, and entities within twice the radius.
    public void explode() {
        // Takes each non-air block whose centre lies within the radius and whose strength stays
        // above zero, while Minecraft casts rays from the centre with a random strength per ray,
        // which gives an uneven crater.
        int reach = (int) Math.ceil(radius);
        BlockPos centre = BlockPos.containing(x, y, z);
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dy = -reach; dy <= reach; dy++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    BlockPos pos = centre.offset(dx, dy, dz);
                    double distance = Math.sqrt(pos.getCenter().distanceToSqr(x, y, z));
                    if (distance > radius) continue;
                    BlockState state = level.getBlockState(pos);
                    FluidState fluid = level.getFluidState(pos);
                    if (state.isAir()) continue;
                    float strength = radius * 1.3F - (float) distance;
                    Optional<Float> resistance = damageCalculator.getBlockExplosionResistance(this, level, pos, state, fluid);
                    if (resistance.isPresent()) strength -= (resistance.get() + 0.3F) * 0.3F;
                    if (strength > 0.0F && damageCalculator.shouldBlockExplode(this, level, pos, state, strength)) {
                        toBlow.add(pos);
                    }
                }
            }
        }
        float diameter = radius * 2.0F;
        AABB box = new AABB(x - diameter - 1, y - diameter - 1, z - diameter - 1, x + diameter + 1, y + diameter + 1, z + diameter + 1);
        List<Entity> entities = level.getEntities(source, box);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities));
        Vec3 centreVec = new Vec3(x, y, z);
        for (Entity entity : entities) {
            if (entity.isRemoved()) continue;
            double distance = Math.sqrt(entity.distanceToSqr(centreVec)) / diameter;
            if (distance > 1.0) continue;
            if (damageSource != null && damageCalculator.shouldDamageEntity(this, entity)) {
                entity.hurt(damageSource, damageCalculator.getEntityDamageAmount(this, entity));
            }
            Vec3 away = entity.position().subtract(centreVec).normalize();
            // The push leaves out how much of the entity the blast can see, which Minecraft
            // multiplies in along with blast protection.
            double push = (1.0 - distance) * damageCalculator.getKnockbackMultiplier(entity);
            Vec3 knockback = away.scale(push);
            // Players get no push here and every creative player is skipped, while Minecraft
            // pushes players too and leaves out only creative players who are flying.
            if (entity instanceof Player player) {
                if (!player.isSpectator() && !player.isCreative()) hitPlayers.put(player, knockback);
            } else {
                entity.setDeltaMovement(entity.getDeltaMovement().add(knockback));
            }
        }
    }

    /**
     * Only turns blocks to air and ignores spawnParticles and fire, while Minecraft also shows
     * particles, drops block loot and may place fire.
     */
    public void finalizeExplosion(boolean spawnParticles) {
        if (!interactsWithBlocks()) return;
        for (BlockPos pos : toBlow) {
            if (!level.getBlockState(pos).isAir()) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    public boolean interactsWithBlocks() {
        return blockInteraction != BlockInteraction.KEEP;
    }

    public void clearToBlow() {
        toBlow.clear();
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    public Map<Player, Vec3> getHitPlayers() {
        return hitPlayers;
    }

    public BlockInteraction getBlockInteraction() {
        return blockInteraction;
    }

    public ParticleOptions getSmallExplosionParticles() {
        return smallExplosionParticles;
    }

    public ParticleOptions getLargeExplosionParticles() {
        return largeExplosionParticles;
    }

    public Holder<SoundEvent> getExplosionSound() {
        return explosionSound;
    }

    public Entity getDirectSourceEntity() {
        return source;
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public float radius() {
        return radius;
    }

    public enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY,
        TRIGGER_BLOCK
    }
}
