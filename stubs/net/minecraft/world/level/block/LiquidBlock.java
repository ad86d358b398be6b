// Stand-in for Minecraft's LiquidBlock: a fluid source block (water or lava) with no collision.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LiquidBlock extends Block {
    public static final MapCodec<LiquidBlock> CODEC = simpleCodec(p -> new LiquidBlock(Fluids.WATER, p));
    private final FluidState fluid;

    public LiquidBlock(Fluid fluid, Properties properties) {
        super(properties);
        // Every state reports this one source state. Minecraft's liquid block has a LEVEL property
        // and reports flowing or falling fluid for the other levels.
        this.fluid = fluid.defaultFluidState();
    }

    @Override
    protected MapCodec<LiquidBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return fluid;
    }
}
