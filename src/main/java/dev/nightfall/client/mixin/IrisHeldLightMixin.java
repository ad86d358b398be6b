package dev.nightfall.client.mixin;

import dev.nightfall.world.hell.HellDimension;
import dev.nightfall.world.mine.MineDimension;
import dev.nightfall.world.snow.SnowWorldgen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stops Iris from lighting the held light-emitting item in the Mine, Snow and Hell
 * dimensions.
 *
 * <p>{@code @Pseudo} so the mod loads even when Iris is absent — the target inner class only
 * exists in Iris's jar.
 */
@Pseudo
@Mixin(targets = "net.irisshaders.iris.uniforms.IdMapUniforms$HeldItemSupplier", remap = false)
public abstract class IrisHeldLightMixin {

    /** True in the Mine, Snow or Hell dimension. */
    private static boolean nightfall$blocked() {
        // With no level loaded, nothing is blocked.
        final ClientLevel level = Minecraft.getInstance().level;
        return level != null && (MineDimension.isMine(level) || SnowWorldgen.isSnow(level)
            || HellDimension.isHell(level));
    }

    // Report no light from the held item.
    @Inject(method = "getLightValue", at = @At("HEAD"), cancellable = true)
    private void nightfall$noHeldLight(final CallbackInfoReturnable<Integer> cir) {
        // Zero light from the held item while in a blocked dimension.
        if (nightfall$blocked()) cir.setReturnValue(0);
    }

    // Report no id for the held item, so no per-item light override applies.
    @Inject(method = "getIntID", at = @At("HEAD"), cancellable = true)
    private void nightfall$noHeldLightOverride(final CallbackInfoReturnable<Integer> cir) {
        // Returning -1 means no item id matches, so no per-item light override is applied.
        if (nightfall$blocked()) cir.setReturnValue(-1);
    }
}
