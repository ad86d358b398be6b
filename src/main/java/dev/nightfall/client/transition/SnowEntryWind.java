/*
 * Keeps one looping wind sound whose loudness follows a shared static gain. `begin()` sets the
 * fade target and starts a sound if none exists, while `fadeOut()` only clears the target. On each
 * unpaused client tick the gain moves 0.025 toward 1 or 0, so a full fade takes 40 ticks. Once the
 * gain reaches 0, or the client disconnects or the player dies, the sound is stopped and dropped.
 * The sound instance copies the gain into its volume on each of its own ticks.
 */
package dev.nightfall.client.transition;

import dev.nightfall.monster.HorrorSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Loops the snow-entry wind as a relative, unattenuated ambient sound whose volume follows a
 * gain that fades in after {@link #begin()} and out after {@link #fadeOut()}.
 */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class SnowEntryWind {

    /**
     * The instance currently handed to the sound manager, or null once stopped; a restart always
     * builds a new instance rather than replaying this one.
     */
    private static Wind voice;
    /**
     * Direction of the fade: true ramps gain up, false ramps it down.
     */
    private static boolean wanted;
    private static float gain;
    /**
     * Only spaces out the restart check; it is never reset.
     */
    private static int ticks;

    public static void begin() {
        wanted = true;
        // If a voice still exists, for example mid fade-out, `begin` keeps it and only reverses
        // the fade, so the sound does not restart from silence.
        if (voice == null) {
            voice = new Wind();
            Minecraft.getInstance().getSoundManager().play(voice);
        }
    }

    public static void fadeOut() {
        wanted = false;
    }

    /** Current fade level, from 0 to 1. */
    public static float gain() {
        return gain;
    }

    public static boolean playing() {
        return voice != null && Minecraft.getInstance().getSoundManager().isActive(voice);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        final var mc = Minecraft.getInstance();
        // Drop the sound and reset the fade when disconnected or dead.
        if (mc.getConnection() == null || mc.player != null && !mc.player.isAlive()) {
            stop();
            wanted = false;
            gain = 0;
            return;
        }
        if (mc.isPaused()) return;
        // From 0 the gain takes 40 ticks to reach 1 (40 × 0.025), and the same 40 ticks to fall
        // back to 0.
        gain = Math.clamp(gain + (wanted ? 0.025f : -0.025f), 0f, 1f);
        // This is where a completed fade-out ends the sound; `begin` sets wanted first, so the
        // gain is already 0.025 on its next tick.
        if (gain <= 0) {
            stop();
            return;
        }
        // Every 10 ticks, restart the loop if the sound manager is no longer playing it.
        if (++ticks % 10 == 0 && (voice == null || !mc.getSoundManager().isActive(voice))) {
            stop();
            voice = new Wind();
            mc.getSoundManager().play(voice);
        }
    }

    private static void stop() {
        if (voice != null) {
            voice.cancel();
            Minecraft.getInstance().getSoundManager().stop(voice);
            voice = null;
        }
    }

    private static final class Wind extends AbstractTickableSoundInstance {

        Wind() {
            // Volume starts at the current gain, so a loop restarted mid-fade resumes at that
            // level instead of jumping.
            super(HorrorSounds.SNOW_ENTRY_WIND.get(), SoundSource.AMBIENT, RandomSource.create());
            relative = true;
            attenuation = SoundInstance.Attenuation.NONE;
            looping = true;
            delay = 0;
            volume = gain;
        }

        /**
         * Exposes the protected `stop()` so the outer class can mark this instance finished before
         * asking the manager to stop it.
         */
        void cancel() {
            stop();
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }

        @Override
        public void tick() {
            volume = gain;
        }
    }

    private SnowEntryWind() {
    }
}
