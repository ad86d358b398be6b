/*
 * Redirects the vibration ticker call in Warden.tick. An instance that is also a DreamListener, on
 * a server level, passes its vibration data and user to receiveVibrations. Every other case runs
 * vanilla VibrationSystem.Ticker.tick unchanged.
 */
package dev.nightfall.mixin;

import dev.nightfall.world.snow.dream.DreamListener;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.vibrations.VibrationSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Dream listeners tick their vibrations through {@code DreamListener.receiveVibrations}. */
@Mixin(Warden.class)
public abstract class DreamListenerHearingMixin {
    @Redirect(method = "tick", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/gameevent/vibrations/VibrationSystem$Ticker;tick(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/level/gameevent/vibrations/VibrationSystem$Data;Lnet/minecraft/world/level/gameevent/vibrations/VibrationSystem$User;)V"))
    private void nightfall$hear(final Level level, final VibrationSystem.Data data, final VibrationSystem.User user) {
        // On a client level even a DreamListener falls through to the vanilla ticker, because
        // receiveVibrations takes a ServerLevel.
        if ((Object) this instanceof DreamListener listener && level instanceof ServerLevel server)
            listener.receiveVibrations(server, data, user);
        else VibrationSystem.Ticker.tick(level, data, user);
    }
}
