/*
 * Raises the rain and thunder levels of client levels while SnowEntryClient reports weather, so
 * the sky turns overcast during the snow entry.
 */
package dev.nightfall.client.mixin;

import dev.nightfall.client.transition.SnowEntryClient;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Level.class)
public abstract class SnowEntrySkyMixin {
    @Inject(method = "getRainLevel", at = @At("RETURN"), cancellable = true)
    private void nightfall$overcast(final float partialTick, final CallbackInfoReturnable<Float> info) {
        // Level also backs server levels, so the instanceof check confines this to the client;
        // Math.max keeps real rain when it is stronger.
        if ((Object) this instanceof ClientLevel && SnowEntryClient.weather())
            info.setReturnValue(Math.max(info.getReturnValue(), SnowEntryClient.weatherStrength()));
    }
    @Inject(method = "getThunderLevel", at = @At("RETURN"), cancellable = true)
    private void nightfall$darkSky(final float partialTick, final CallbackInfoReturnable<Float> info) {
        // Thunder is held to 65% of the strength, so a strength of 1.0 gives at least 0.65.
        if ((Object) this instanceof ClientLevel && SnowEntryClient.weather())
            info.setReturnValue(Math.max(info.getReturnValue(),
                SnowEntryClient.weatherStrength() * 0.65f));
    }
}
