/*
 * On each unpaused client tick, scatters white ash particles around the first four living
 * centipedes found within 40 blocks of the camera. For each one it samples random points in a
 * 6-block sphere around the bounding-box centre. A point is kept only if it lies in loaded air and
 * the straight line from the centre reaches it without hitting a block, so ash never appears
 * inside or behind walls.
 */
package dev.nightfall.client;

import dev.nightfall.monster.centipede.CentipedeEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Continuous ash drifting around nearby living centipedes. */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class CentipedeAsh {
    private static final double RADIUS = 6.0;

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null || minecraft.isPaused()) return;
        var level = minecraft.level;
        Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
        int sources = 0;
        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof CentipedeEntity centipede) || !centipede.isAlive()) continue;
            Vec3 c = centipede.getBoundingBox().getCenter();
            // Compares squared distances; 1600 is 40 squared.
            if (c.distanceToSqr(camera) > 40.0 * 40.0) continue;
            // The post-increment lets the first four qualifying centipedes through, in
            // entitiesForRendering order, and the fifth ends the loop.
            if (sources++ >= 4) break;
            int emitted = 0;
            // Emits at most 4 particles from at most 24 tries, so cramped spots produce fewer.
            for (int attempt = 0; attempt < 24 && emitted < 4; attempt++) {
                var offset = new Vec3((level.random.nextDouble() * 2 - 1) * RADIUS,
                        (level.random.nextDouble() * 2 - 1) * RADIUS,
                        (level.random.nextDouble() * 2 - 1) * RADIUS);
                // Discarding cube samples outside the radius leaves points spread evenly through
                // the sphere.
                if (offset.lengthSqr() > RADIUS * RADIUS) continue;
                Vec3 p = c.add(offset);
                var pos = BlockPos.containing(p);
                if (!level.hasChunkAt(pos) || !level.getBlockState(pos).isAir()) continue;
                // COLLIDER with no fluids means only solid collision shapes block the line; the
                // centipede is passed as the context entity.
                if (level.clip(new ClipContext(c, p, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, centipede)).getType() != HitResult.Type.MISS) continue;
                level.addParticle(ParticleTypes.WHITE_ASH, p.x, p.y, p.z, 0, 0, 0);
                emitted++;
            }
        }
    }

    private CentipedeAsh() {}
}
