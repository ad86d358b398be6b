/*
 * Plays a looping Hell track for the local player while the latest HellMusicPayload names that
 * player with fewer than 3 kills, the player is alive, and the level is the Hell level the payload
 * arrived in. receive() stores the owner, kill count and level. tick() starts a new track when
 * none is playing, when it has stopped, or when a check every 20 counted ticks finds it inactive.
 * tick() also resets everything when no level is loaded. While in Hell, vanilla music is stopped
 * and any other MUSIC sound is dropped.
 */
package dev.nightfall.client;

import dev.nightfall.monster.HorrorSounds;
import dev.nightfall.world.hell.HellDimension;
import dev.nightfall.world.hell.HellMusicPayload;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;

/** Loops the Hell music for the player named by the server until three kills are reported. */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class HellMusic {
    private static Track track;
    /**
     * Level current when the payload arrived; allowed() requires the same instance, so any level
     * change silences the track until a new payload arrives.
     */
    private static ClientLevel stateLevel;
    private static UUID owner;
    /**
     * Starts at 3, so nothing plays until a payload reports fewer kills.
     */
    private static int kills = 3;
    private static int ticks;

    @EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent
        public static void setup(FMLClientSetupEvent event) {
            HellMusicPayload.clientHandler = HellMusic::receive;
        }
    }

    private static void receive(HellMusicPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        stateLevel = mc.level;
        owner = payload.player();
        kills = payload.kills();
        // Reaching 3 kills stops the track at once instead of waiting for the next tick.
        if (kills >= 3) stop();
    }

    private static boolean allowed() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && HellDimension.isHell(mc.level) && stateLevel == mc.level
                && mc.player != null && mc.player.isAlive()
                && mc.player.getUUID().equals(owner) && kills < 3;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // Restores the initial state: no track, owner or level, and kills back at 3.
            stop();
            stateLevel = null;
            owner = null;
            kills = 3;
            return;
        }
        // Runs every tick in Hell, whether or not the custom track is allowed.
        if (HellDimension.isHell(mc.level)) mc.getMusicManager().stopPlaying();
        if (!allowed()) { stop(); return; }
        // While paused the track is kept and the tick counter does not advance.
        if (mc.isPaused()) return;
        // Because of short-circuiting, ticks only advances when a live track exists; every 20th
        // such tick asks the sound manager whether it is still active.
        if (track == null || track.isStopped()
                || (++ticks % 20 == 0 && !mc.getSoundManager().isActive(track))) {
            stop();
            track = new Track();
            mc.getSoundManager().play(track);
        }
    }

    @SubscribeEvent
    public static void vanillaMusic(PlaySoundEvent event) {
        Minecraft mc = Minecraft.getInstance();
        SoundInstance sound = event.getSound();
        // Blocks every MUSIC-category sound in Hell except the Hell track itself.
        if (mc.level != null && HellDimension.isHell(mc.level) && sound != null
                && sound.getSource() == SoundSource.MUSIC
                && !sound.getLocation().equals(HorrorSounds.HELL_MUSIC.get().getLocation()))
            event.setSound(null);
    }

    private static void stop() {
        if (track != null) {
            // Marks the instance stopped before removing it from the sound manager.
            track.cancel();
            Minecraft.getInstance().getSoundManager().stop(track);
            track = null;
        }
    }

    /**
     * Relative with no attenuation, so it plays at the listener at full volume wherever the player
     * is.
     */
    private static final class Track extends AbstractTickableSoundInstance {
        Track() {
            super(HorrorSounds.HELL_MUSIC.get(), SoundSource.MUSIC, RandomSource.create());
            relative = true;
            attenuation = SoundInstance.Attenuation.NONE;
            looping = true;
            delay = 0;
            volume = 0.8f;
        }

        void cancel() { stop(); }

        @Override
        public void tick() {
            // Lets the sound stop itself between client ticks once the play conditions fail.
            if (!allowed()) stop();
        }
    }

    private HellMusic() {}
}
