// Stand-in for Minecraft's BlockRenderDispatcher: block models without quads; drawing does nothing.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final BakedModel emptyModel = (state, side, random) -> List.of();

    /**
     * Each state shares one quadless model; Minecraft fetches the state's own.
     */
    public BakedModel getBlockModel(BlockState state) {
        return emptyModel;
    }

    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int packedLight,
                                  int packedOverlay) {
    }
}
