/*
 * A tickable music sound. Each tick moves a pitch multiplier toward 0.8 or 1 depending on
 * NightMusic.corrupted, and getPitch scales the base pitch by it. resolve forces the chosen sound
 * to stream, so the engine calls getStream, which wraps the loaded source in a
 * CorruptedMusicStream and keeps it. isStopped then follows that wrapper's closed flag.
 */
package dev.nightfall.client.audio;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Streamed music instance whose pitch eases toward CORRUPTED_SPEED while music is
 * corrupted, and whose audio runs through a CorruptedMusicStream.
 */
public final class NightMusicSound extends SimpleSoundInstance implements TickableSoundInstance {

    public static final float CORRUPTED_SPEED = 0.8f;

    /**
     * Starting at the target speed means a track begun while corrupted is slowed from its first
     * tick.
     */
    private float pitchScale = NightMusic.corrupted ? CORRUPTED_SPEED : 1f;
    public volatile CorruptedMusicStream stream;

    /**
     * Until the stream has loaded this reports running; after that it mirrors the wrapper's closed
     * flag.
     */
    public boolean isStopped() { return stream != null && stream.closed; }

    @Override
    public void tick() {
        float target = NightMusic.corrupted ? CORRUPTED_SPEED : 1f;
        // The multiplier moves at most 0.01 per tick, so easing from 1 down to 0.8 takes 20 ticks.
        pitchScale += Math.clamp(target - pitchScale, -0.01f, 0.01f);
    }

    @Override
    public float getPitch() { return super.getPitch() * pitchScale; }

    public NightMusicSound(SoundEvent event) {
        // Volume and pitch are 1, with no looping, no delay and no attenuation; it is placed
        // relative at the origin, so it plays without a world position.
        super(event.getLocation(), SoundSource.MUSIC, 1f, 1f, SoundInstance.createUnseededRandom(),
                false, 0, SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true);
    }

    @Override
    public WeighedSoundEvents resolve(SoundManager manager) {
        WeighedSoundEvents resolved = super.resolve(manager);
        // force streaming so the audio goes through getStream
        if (sound != SoundManager.EMPTY_SOUND && sound != SoundManager.INTENTIONALLY_EMPTY_SOUND && !sound.shouldStream()) {
            sound = new Sound(sound.getLocation(), sound.getVolume(), sound.getPitch(),
                    sound.getWeight(), sound.getType(), true, false, sound.getAttenuationDistance());
        }
        return resolved;
    }

    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary loader, Sound sound, boolean looping) {
        // The wrapper is stored once loading completes, and isStopped checks that stored wrapper.
        return loader.getStream(sound.getPath(), looping).thenApply(source -> {
            stream = new CorruptedMusicStream(source);
            return stream;
        });
    }
}
