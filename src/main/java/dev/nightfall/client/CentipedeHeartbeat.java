/*
 * Plays a non-positional looping heartbeat whose loudness grows as the nearest non-guardian
 * centipede comes closer to the player. The tick handler searches within 32 blocks and turns the
 * distance into the shared `gain`. A single `Beat` instance copies that gain into its volume on
 * every sound tick. With no candidate, no player or a level change, the gain drops to zero and the
 * sound is stopped.
 */
package dev.nightfall.client;

import dev.nightfall.monster.HorrorSounds;
import dev.nightfall.monster.centipede.CentipedeEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class CentipedeHeartbeat {
    private static Beat beat;
    private static ClientLevel world;
    /**
     * Written by the tick handler and read by `Beat` on each sound tick; reset to zero whenever
     * the heartbeat stops.
     */
    private static float gain;

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (world != mc.level) {
            stop();
            world = mc.level;
        }
        if (mc.level == null || mc.player == null) {
            stop();
            return;
        }
        if (mc.isPaused()) return;
        CentipedeEntity nearest = null;
        // A starting bound of 32 means only centipedes closer than 32 blocks to the player are
        // considered.
        double distance = 32.0;
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity instanceof CentipedeEntity c && !c.isGuardian() && c.isAlive() && !c.isSilent()
                    && c.audioVolume() > 0.0f) {
                double d = c.distanceTo(mc.player);
                if (d < distance) {
                    nearest = c;
                    distance = d;
                }
            }
        }
        if (nearest == null) {
            stop();
            return;
        }
        // Example: at distance 8, proximity is 1 − 8/32 = 0.75, and the gain is (0.65 × 0.75 +
        // 0.35 × 0.5625) ≈ 0.684 times the monster's `audioVolume`.
        double proximity = 1.0 - distance / 32.0;
        // Blend of linear and quadratic falloff, scaled by the monster's own volume.
        gain = (float) (0.65 * proximity + 0.35 * proximity * proximity) * nearest.audioVolume();
        // A beat that the sound manager has finished is replaced rather than reused.
        if (beat == null || beat.isStopped()) {
            beat = new Beat();
            mc.getSoundManager().play(beat);
        }
    }

    private static void stop() {
        gain = 0f;
        if (beat != null) {
            beat.cancel();
            Minecraft.getInstance().getSoundManager().stop(beat);
            beat = null;
        }
    }

    private static final class Beat extends AbstractTickableSoundInstance {
        Beat() {
            super(HorrorSounds.HEARTBEAT.get(), SoundSource.HOSTILE, RandomSource.create());
            looping = true;
            delay = 0;
            // Relative placement with no attenuation plays the sound at the listener, so its
            // loudness comes only from `gain`.
            relative = true;
            attenuation = SoundInstance.Attenuation.NONE;
            volume = gain;
            pitch = 1f;
        }

        void cancel() {
            stop();
        }

        @Override
        public void tick() {
            // Follows the shared gain each sound tick, so the handler never has to reach into the
            // instance.
            volume = gain;
        }
    }

    private CentipedeHeartbeat() {}
}
