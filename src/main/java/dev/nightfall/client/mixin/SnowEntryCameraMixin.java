/*
 * Lets SnowEntryClient move the camera and change its fog while the snow entry runs: setup gets a
 * vertical offset, and getFluidInCamera can be forced to powder snow.
 */
package dev.nightfall.client.mixin;

import dev.nightfall.client.transition.SnowEntryClient;

import net.minecraft.client.Camera;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Camera.class)
public abstract class SnowEntryCameraMixin {
    @Shadow public abstract Vec3 getPosition();
    @Shadow protected abstract void setPosition(Vec3 position);

    /**
     * Runs after vanilla setup has placed the camera, so the drop is added to the final position;
     * a drop of zero leaves it alone.
     */
    @Inject(method = "setup", at = @At("RETURN"))
    private void nightfall$sink(final CallbackInfo info) {
        final double drop = SnowEntryClient.cameraDrop();
        if (drop != 0.0) setPosition(getPosition().add(0.0, drop, 0.0));
    }

    @Inject(method = "getFluidInCamera", at = @At("RETURN"), cancellable = true)
    private void nightfall$powder(final CallbackInfoReturnable<FogType> info) {
        // Callers of getFluidInCamera then get POWDER_SNOW even when the camera is in no such
        // block.
        if (SnowEntryClient.inPowder()) info.setReturnValue(FogType.POWDER_SNOW);
    }
}
