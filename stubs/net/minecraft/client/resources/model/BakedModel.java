// Stand-in for Minecraft's BakedModel with NeoForge's model-data extensions: quads per side.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
    List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random);

    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data,
                                     RenderType renderType) {
        return getQuads(state, side, random);
    }

    default ModelData getModelData(LevelReader level, BlockPos pos, BlockState state, ModelData modelData) {
        return modelData;
    }

    default List<RenderType> getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        // Always cutout-mipped here; NeoForge's default returns the block state's own render
        // layers.
        return List.of(RenderType.cutoutMipped());
    }
}
