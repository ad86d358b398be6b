/*
 * Draws MineCreeperMap's overlay after every vanilla map render and passes on the same pose,
 * buffers, map id, map data, frame flag and light.
 */
package dev.nightfall.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.nightfall.client.MineCreeperMap;

import net.minecraft.client.gui.MapRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Invoke the creeper-dot overlay after each map render. */
@Mixin(MapRenderer.class)
public abstract class MineCreeperMapMixin {

    /**
     * At TAIL, the overlay's draw calls come after everything vanilla queued for the map.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void nightfall$creepers(final PoseStack pose, final MultiBufferSource buffers,
                                    final MapId mapId, final MapItemSavedData data,
                                    final boolean inFrame, final int light, final CallbackInfo ci) {
        MineCreeperMap.render(pose, buffers, mapId, data, inFrame, light);
    }
}
