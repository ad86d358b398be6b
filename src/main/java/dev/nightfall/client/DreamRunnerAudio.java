/*
 * Plays a looping scream from the nearest dream runner while the dream presentation is active and
 * in danger. Each client tick checks these conditions and the player, and stops any scream when
 * they fail. It then searches rendered entities for the closest live, non-silent runner within 48
 * blocks of the camera and starts a new sound on it when the target changes or the old sound has
 * ended. The sound follows its runner's eye position each tick and stops itself once the runner
 * dies or leaves the current level.
 */
package dev.nightfall.client;

import dev.nightfall.monster.HorrorSounds;
import dev.nightfall.world.snow.dream.DreamRunner;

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
public final class DreamRunnerAudio {
    private static ClientLevel world;
    private static Scream voice;
    private static int ticks;

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        // The old level's sound is stopped before world is replaced.
        if (world != mc.level) { clear(); world = mc.level; }
        if (DreamScareScreen.active() || mc.player == null || !mc.player.isAlive() || mc.player.isSpectator()
                || !DreamPresentation.active() || !DreamPresentation.danger()) { clear(); return; }
        // Pausing keeps the current sound as it is; only a failed condition above stops it.
        if (mc.isPaused()) return;
        DreamRunner nearest = null; double best = 48 * 48;
        for (Entity entity : world.entitiesForRendering()) if (entity instanceof DreamRunner runner && runner.isAlive() && !runner.isSilent()) {
            double d = runner.distanceToSqr(mc.gameRenderer.getMainCamera().getPosition());
            if (d < best) { best = d; nearest = runner; }
        }
        if (nearest == null) { clear(); return; }
        // Because of short-circuiting, ticks advances only when the voice is kept; every 20th such
        // tick the sound manager is asked whether it still plays, and the sound restarts if not.
        if (voice == null || voice.entity != nearest || voice.isStopped() || ++ticks % 20 == 0
                && !mc.getSoundManager().isActive(voice)) { clear(); voice = new Scream(nearest); mc.getSoundManager().play(voice); }
    }

    private static void clear() {
        if (voice != null) { voice.cancel(); Minecraft.getInstance().getSoundManager().stop(voice); voice = null; }
        ticks = 0;
    }

    private static final class Scream extends AbstractTickableSoundInstance {
        final DreamRunner entity;
        Scream(DreamRunner entity) { super(HorrorSounds.DREAM_RUNNER_SCREAM.get(), SoundSource.HOSTILE,
                RandomSource.create()); this.entity = entity; relative = false; attenuation = SoundInstance.Attenuation.LINEAR;
            looping = true; delay = 0; volume = 1; pitch = 1; updatePosition(); }
        private void updatePosition() { x = entity.getX(); y = entity.getY() + entity.getEyeHeight(); z = entity.getZ(); }
        void cancel() { stop(); }
        @Override public void tick() {
            if (!entity.isAlive() || entity.level() != Minecraft.getInstance().level) stop(); else updatePosition();
        }
    }

    private DreamRunnerAudio() {}
}
