// Stand-in for Minecraft's SoundManager: records what plays and keeps the active sounds, ticking tickable ones.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

public class SoundManager {
    public static final Sound EMPTY_SOUND = new Sound(ResourceLocation.withDefaultNamespace("empty"), 1.0F, 1.0F, 1,
            Sound.Type.FILE, false, false, 16);
    public static final Sound INTENTIONALLY_EMPTY_SOUND = new Sound(ResourceLocation.withDefaultNamespace("intentionally_empty"),
            1.0F, 1.0F, 1, Sound.Type.FILE, false, false, 16);
    private final Options options;
    private final SoundBufferLibrary soundBuffers = new SoundBufferLibrary();
    private final Map<ResourceLocation, WeighedSoundEvents> registry = new HashMap<>();
    /** Every sound play() accepted, in order. */
    public final List<SoundInstance> played = new ArrayList<>();
    private final Map<SoundInstance, AudioStream> active = new LinkedHashMap<>();

    public SoundManager(Options options) {
        this.options = options;
    }

    public WeighedSoundEvents getSoundEvent(ResourceLocation location) {
        // An unknown id gets a one-sound event made on demand here, so this stub never returns
        // null; Minecraft's returns null for an id that is not registered.
        return registry.computeIfAbsent(location, id -> {
            WeighedSoundEvents events = new WeighedSoundEvents(id, null);
            events.addSound(new Sound(id, 1.0F, 1.0F, 1, Sound.Type.SOUND_EVENT, false, false, 16));
            return events;
        });
    }

    public void play(SoundInstance sound) {
        if (!sound.canPlaySound()) return;
        WeighedSoundEvents events = sound.resolve(this);
        Sound resolved = sound.getSound();
        if (events == null || resolved == EMPTY_SOUND || resolved == INTENTIONALLY_EMPTY_SOUND) return;
        float volume = Math.clamp(sound.getVolume() * options.getSoundSourceVolume(sound.getSource()), 0.0F, 1.0F);
        if (volume <= 0.0F && !sound.canStartSilent()) return;
        sound = NeoForge.EVENT_BUS.post(new PlaySoundEvent(sound)).getSound();
        if (sound == null || !sound.canPlaySound()) return;
        if (sound instanceof TickableSoundInstance tickable && tickable.isStopped()) return;
        if (sound.getSound() == null) sound.resolve(this);
        resolved = sound.getSound();
        AudioStream stream = null;
        if (resolved.shouldStream()) stream = sound.getStream(soundBuffers, resolved, sound.isLooping()).join();
        played.add(sound);
        active.put(sound, stream);
    }

    public boolean isActive(SoundInstance sound) {
        return active.containsKey(sound);
    }

    public List<SoundInstance> activeSounds() {
        return List.copyOf(active.keySet());
    }

    public void stop(SoundInstance sound) {
        if (active.containsKey(sound)) close(active.remove(sound));
    }

    public void tick(boolean paused) {
        if (paused) return;
        for (SoundInstance sound : List.copyOf(active.keySet())) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.isStopped()) tickable.tick();
                if (tickable.isStopped()) stop(sound);
            } else if (!sound.isLooping()) {
                stop(sound);
            }
        }
    }

    private static void close(AudioStream stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (java.io.IOException ignored) {
        }
    }
}
