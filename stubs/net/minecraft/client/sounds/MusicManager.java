// Stand-in for Minecraft's MusicManager: starts and stops the current music track.
package net.minecraft.client.sounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.Music;

public class MusicManager {
    private final Minecraft minecraft;
    private SoundInstance currentMusic;

    public MusicManager(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void tick() {
        // This stub only forgets a finished track; Minecraft's tick also picks and starts the next
        // music after a delay.
        if (currentMusic != null && !minecraft.getSoundManager().isActive(currentMusic)) currentMusic = null;
    }

    public void startPlaying(Music music) {
        if (music == null) return;
        currentMusic = SimpleSoundInstance.forMusic(music.getEvent().value());
        minecraft.getSoundManager().play(currentMusic);
    }

    public void stopPlaying() {
        if (currentMusic != null) {
            minecraft.getSoundManager().stop(currentMusic);
            currentMusic = null;
        }
    }

    public SoundInstance currentMusic() {
        return currentMusic;
    }
}
