/*
 * Skips the vanilla warden darkness spread for a call whose source entity is a DreamListener; any
 * other source runs the original method. Cancelling at the head drops the whole area effect for
 * that call.
 */
package dev.nightfall.mixin;

import dev.nightfall.world.snow.dream.DreamListener;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Dream listeners do not spread vanilla warden darkness. */
@Mixin(Warden.class)
public abstract class DreamListenerDarknessMixin {
    /**
     * The handler is static because applyDarknessAround is static on Warden, and the injector has
     * to match it.
     */
    @Inject(method = "applyDarknessAround", at = @At("HEAD"), cancellable = true)
    private static void noListenerDarkness(ServerLevel level, Vec3 position, Entity source, int radius, CallbackInfo ci) {
        if (source instanceof DreamListener) ci.cancel();
    }
}
