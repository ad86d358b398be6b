/*
 * Keeps at most one of these sounds playing through the static voice field: play() stops any
 * earlier one before starting a new one. Each tick the sound moves to its NPC's position and ends
 * when its duration runs out or the NPC is removed, dead or in another level. cleanup() runs after
 * every client tick and clears the field when the sound has stopped or its NPC's level is no
 * longer the client's.
 */
package dev.nightfall.client;

import dev.nightfall.monster.HorrorSounds;
import dev.nightfall.npc.NightNpc;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** A single looping static sound that follows a night NPC for a bounded number of ticks. */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class NightGuardSound extends AbstractTickableSoundInstance {
    /**
     * The one sound currently playing, or null.
     */
    private static NightGuardSound voice;

    private final NightNpc owner;
    private final int duration;
    private int age;

    private NightGuardSound(NightNpc owner, int ticks) {
        super(HorrorSounds.DREAM_STATIC.get(), SoundSource.NEUTRAL, RandomSource.create());
        this.owner = owner;
        // Example: a request of 200 ticks plays for 60, and 0 plays for 1.
        duration = Math.clamp(ticks, 1, 60);
        looping = true;
        delay = 0;
        relative = false;
        attenuation = SoundInstance.Attenuation.LINEAR;
        pitch = 1;
        // Starting volume only; tick() replaces it with the faded value.
        volume = 0.10f;
        // Sets the position before the sound manager first reads it.
        position();
    }

    public static void play(NightNpc owner, int ticks) {
        SoundManager manager = Minecraft.getInstance().getSoundManager();
        // Both the instance and the sound manager are told to stop, so the earlier sound cannot
        // overlap the new one.
        if (voice != null) { voice.stop(); manager.stop(voice); }
        voice = new NightGuardSound(owner, ticks);
        manager.play(voice);
    }

    @SubscribeEvent
    public static void cleanup(ClientTickEvent.Post e) {
        if (voice != null && (voice.isStopped() || voice.owner.level() != Minecraft.getInstance().level)) {
            voice.stop();
            Minecraft.getInstance().getSoundManager().stop(voice);
            voice = null;
        }
    }

    private void position() {
        x = owner.getX();
        y = owner.getBoundingBox().getCenter().y;
        z = owner.getZ();
    }

    @Override public void tick() {
        // age is raised before the test, so a duration of 1 stops on the first tick.
        if (++age >= duration || owner.isRemoved() || !owner.isAlive() || owner.level() != Minecraft.getInstance().level) {
            stop();
            // Clears the field only if no newer sound has replaced this one.
            if (voice == this) voice = null;
            return;
        }
        position();
        // Fade in over the first four ticks and out over the last six to avoid an abrupt click.
        volume = 0.40f * Math.min(1f, age / 4f) * Math.min(1f, (duration - age) / 6f);
    }
}
