/*
 * Runs after every client tick and stands alone, with no shared state between calls. It returns
 * early unless a level and player exist, the level is a snow world, the game is not paused, and
 * the game time falls on a multiple of four. It then scans nearby window ghosts, skips any that
 * are dead or below stage two, and spawns one tinted smoke particle per remaining ghost.
 */
package dev.nightfall.client;

import dev.nightfall.world.snow.SnowWorldgen;
import dev.nightfall.world.snow.dream.WindowGhost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ParticleTypes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Every fourth tick in the snow world, wraps living window ghosts of stage two
 * and above near the player in a body-sized cloud of dark smoke.
 */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class WindowGhostEffects {

    private WindowGhostEffects() {
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The modulo thins emission to one tick in four: game times 100 and 104 emit, while 101 to
        // 103 return here.
        if (mc.level == null || mc.player == null || !SnowWorldgen.isSnow(mc.level)
                || mc.isPaused() || mc.level.getGameTime() % 4L != 0L) {
            return;
        }
        // The player's bounding box is grown by 64 blocks on every side, so ghosts up to 64 blocks
        // away on each axis are found.
        for (WindowGhost ghost : mc.level.getEntitiesOfClass(WindowGhost.class,
                mc.player.getBoundingBox().inflate(64.0))) {
            if (!ghost.isAlive()) {
                continue;
            }
            if (ghost.stage() < 2) {
                continue;
            }
            // X and z vary by up to ±0.225 around the ghost's feet, and y spans 0.30 to 1.60 above
            // them, roughly a body's height; the 0.008 upward velocity makes the smoke drift
            // slowly.
            Particle particle = mc.particleEngine.createParticle(ParticleTypes.SMOKE,
                    ghost.getX() + (mc.level.random.nextDouble() - 0.5) * 0.45,
                    ghost.getY() + 0.30 + mc.level.random.nextDouble() * 1.30,
                    ghost.getZ() + (mc.level.random.nextDouble() - 0.5) * 0.45,
                    0.0, 0.008, 0.0);
            // createParticle can return null, so colour, scale and the 18-tick lifetime are
            // applied only when a particle was made; the colour is near black with a faint blue
            // lean.
            if (particle != null) {
                particle.setColor(0.018f, 0.014f, 0.026f);
                particle.scale(0.95f);
                particle.setLifetime(18);
            }
        }
    }
}
