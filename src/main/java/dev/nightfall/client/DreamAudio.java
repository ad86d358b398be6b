/*
 * Plays the layered dream soundtrack on the client each tick and keeps vanilla music silent while
 * a dream runs. The tick handler checks the dream and player state, then starts, stops or
 * re-levels four `Voice` instances held in static fields. A drone loops whenever dreaming. A
 * danger stinger, a window moan and proximity static play only while `DreamPresentation` is
 * active. `clear` cancels every voice and resets the shared state when the level changes or
 * playback stops being allowed, so no voice outlives its level.
 */
package dev.nightfall.client;

import dev.nightfall.monster.HorrorSounds;
import dev.nightfall.world.snow.dream.WindowGhost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;

/** Client-side dream sound layers; static volume follows the distance to the nearest shadow. */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class DreamAudio {
    private static final float STATIC_VOLUME = 0.64F;
    private static final float DANGER_VOLUME = 1.0F;
    private static final double RANGE = 16.0;
    /**
     * Level seen on the previous tick, compared by reference to detect a level switch, including
     * leaving to the menu where it becomes null.
     */
    private static ClientLevel world;
    private static Voice staticVoice;
    private static Voice dangerVoice;
    private static Voice droneVoice;
    private static Voice windowVoice;
    /**
     * Ticks since the last `clear`; only used to space out the drone health check to every 20th
     * tick.
     */
    private static int audioTicks;
    /**
     * Danger state from the previous tick, so the stinger fires only on the false-to-true edge and
     * not every tick while danger lasts.
     */
    private static boolean danger;

    private DreamAudio() {
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && (DreamPresentation.active() || MineHud.dreamActive())) {
            mc.getMusicManager().stopPlaying();
        }
        if (world != mc.level) {
            clear();
            world = mc.level;
        }
        boolean play = !DreamScareScreen.active()
                && mc.player != null
                && mc.player.isAlive()
                && !mc.player.isSpectator()
                && (DreamPresentation.active() || MineHud.dreamActive());
        if (!play) {
            clear();
            return;
        }
        // Pausing returns before any voice is touched, so sounds stay as they are instead of being
        // cleared and restarted.
        if (mc.isPaused()) return;
        // Restart the drone loop if it stopped or, checked once a second, is no longer playing.
        if (droneVoice == null || droneVoice.isStopped() || (++audioTicks % 20 == 0 && !mc.getSoundManager().isActive(
                droneVoice))) {
            cancel(droneVoice);
            droneVoice = new Voice(HorrorSounds.DREAM_DRONE.get(), true, 0.8F, SoundSource.AMBIENT);
            mc.getSoundManager().play(droneVoice);
        }
        boolean nextDanger = DreamPresentation.active() && DreamPresentation.danger();
        if (nextDanger && !danger) {
            // One-shot stinger when danger begins.
            dangerVoice = new Voice(HorrorSounds.DREAM_DANGER.get(), false, DANGER_VOLUME);
            mc.getSoundManager().play(dangerVoice);
        }
        // Ending danger cuts the stinger short even if it has not finished.
        if (!nextDanger) {
            cancel(dangerVoice);
            dangerVoice = null;
        }
        danger = nextDanger;
        // With only the HUD dream active, `nextDanger` is always false and just the drone keeps
        // playing; static and moan stop.
        if (!DreamPresentation.active()) {
            cancel(staticVoice);
            staticVoice = null;
            cancel(windowVoice);
            windowVoice = null;
            return;
        }
        // The moan loops while any living `WindowGhost` is within 96 blocks of the player's box,
        // and stops once none is left.
        if (mc.level.getEntitiesOfClass(WindowGhost.class, mc.player.getBoundingBox().inflate(96.0)).stream()
                .anyMatch(Entity::isAlive)) {
            if (windowVoice == null || windowVoice.isStopped()) {
                windowVoice = new Voice(HorrorSounds.DREAM_WINDOW_MOAN.get(), true, 0.55F, SoundSource.AMBIENT);
                mc.getSoundManager().play(windowVoice);
            }
        } else {
            cancel(windowVoice);
            windowVoice = null;
        }
        // Starting at `RANGE` means no shadow, or only dead or unloaded ones, leaves the distance
        // at 16 and silences the static below.
        double distance = RANGE;
        for (int id : DreamPresentation.shadowIds()) {
            Entity entity = mc.level.getEntity(id);
            if (entity != null && entity.isAlive()) distance = Math.min(distance, mc.player.distanceTo(entity));
        }
        if (distance >= RANGE) {
            cancel(staticVoice);
            staticVoice = null;
            return;
        }
        // Gain rises linearly as a shadow nears: at 4 blocks, proximity is 1 - 4/16 = 0.75 and the
        // gain is 0.64 * 0.75 = 0.48.
        float proximity = (float) (1.0 - distance / RANGE);
        float staticGain = STATIC_VOLUME * proximity;
        // A new voice starts at the current gain; later ticks keep the same voice and only change
        // its volume.
        if (staticVoice == null || staticVoice.isStopped()) {
            staticVoice = new Voice(HorrorSounds.DREAM_STATIC.get(), true, staticGain);
            mc.getSoundManager().play(staticVoice);
        }
        staticVoice.volumeTo(staticGain);
    }

    @SubscribeEvent
    public static void suppressVanillaMusic(PlaySoundEvent event) {
        Minecraft mc = Minecraft.getInstance();
        SoundInstance sound = event.getSound();
        // Cancel vanilla music while dreaming.
        if (mc.level != null && (DreamPresentation.active() || MineHud.dreamActive()) && sound != null
                && sound.getSource() == SoundSource.MUSIC && sound.getLocation().getNamespace().equals("minecraft")) {
            event.setSound(null);
        }
    }

    /**
     * All four voices are cancelled before their fields are nulled; the counter and edge flag are
     * reset so the next dream starts with a fresh drone check and a possible stinger.
     */
    private static void clear() {
        cancel(staticVoice);
        cancel(dangerVoice);
        cancel(droneVoice);
        cancel(windowVoice);
        droneVoice = null;
        windowVoice = null;
        audioTicks = 0;
        staticVoice = null;
        dangerVoice = null;
        danger = false;
    }

    /**
     * Marks the voice as stopped and also asks the sound manager to stop it; a null voice is
     * ignored, so callers may pass fields that were never set.
     */
    private static void cancel(Voice voice) {
        if (voice != null) {
            voice.cancel();
            Minecraft.getInstance().getSoundManager().stop(voice);
        }
    }

    /**
     * Non-positional sound: `relative` with no attenuation plays at the same loudness wherever the
     * player stands. Volume stays adjustable after playback starts, and the category defaults to
     * hostile unless one is given.
     */
    private static final class Voice extends AbstractTickableSoundInstance {
        Voice(SoundEvent event, boolean repeat, float volume) {
            this(event, repeat, volume, SoundSource.HOSTILE);
        }

        Voice(SoundEvent event, boolean repeat, float volume, SoundSource category) {
            super(event, category, RandomSource.create());
            this.looping = repeat;
            this.delay = 0;
            this.relative = true;
            this.attenuation = Attenuation.NONE;
            this.volume = volume;
            this.pitch = 1.0F;
        }

        void volumeTo(float value) {
            this.volume = value;
        }

        void cancel() {
            stop();
        }

        /**
         * Ticking does nothing, so a voice ends only when cancelled or, if not looping, when its
         * sound runs out.
         */
        @Override
        public void tick() {
        }
    }
}
