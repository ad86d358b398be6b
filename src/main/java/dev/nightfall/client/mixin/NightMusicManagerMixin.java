/*
 * Redirects the SimpleSoundInstance.forMusic call inside MusicManager.startPlaying, so each track
 * the manager starts is the instance NightMusic.create builds for that sound event.
 */
package dev.nightfall.client.mixin;

import dev.nightfall.client.audio.NightMusic;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.sounds.SoundEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Starts vanilla music through {@code NightMusic.create}, so a track can be played corrupted. */
@Mixin(MusicManager.class)
public abstract class NightMusicManagerMixin {
    @Redirect(method = "startPlaying", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/resources/sounds/SimpleSoundInstance;forMusic(Lnet/minecraft/sounds/SoundEvent;)Lnet/minecraft/client/resources/sounds/SimpleSoundInstance;"))
    private SimpleSoundInstance nightfall$music(final SoundEvent event) {
        // The manager plays this return value in place of the vanilla instance, so a corrupted
        // sound can take its place.
        return NightMusic.create(event);
    }
}
