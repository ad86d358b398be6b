// Stand-in for Minecraft's BaseTorchBlock: the common base of standing, wall and soul torches.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Unlike Minecraft's torch, this one never breaks off when its support goes.
 */
public class BaseTorchBlock extends Block {
    public static final MapCodec<BaseTorchBlock> CODEC = simpleCodec(BaseTorchBlock::new);

    protected BaseTorchBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseTorchBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return box(6, 0, 6, 10, 10, 10);
    }
}
