// Stand-in for Minecraft's FenceBlock: a post that connects to neighbouring fences and solid faces.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FenceBlock extends Block {
    public static final MapCodec<FenceBlock> CODEC = simpleCodec(FenceBlock::new);
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;

    public FenceBlock(Properties properties) {
        super(properties);
        // Minecraft's fence also has WATERLOGGED and works out its connections when placed. In
        // this stub a fence starts with no connections until a neighbour update reaches it.
        registerDefaultState(stateDefinition.any().setValue(NORTH, false).setValue(EAST, false)
                .setValue(SOUTH, false).setValue(WEST, false));
    }

    @Override
    protected MapCodec<FenceBlock> codec() {
        return CODEC;
    }

    private static VoxelShape shape(BlockState state, double height) {
        VoxelShape out = box(6, 0, 6, 10, height, 10);
        if (state.getValue(NORTH))
            out = Shapes.or(out, box(6, 0, 0, 10, height, 6));
        if (state.getValue(SOUTH))
            out = Shapes.or(out, box(6, 0, 10, 10, height, 16));
        if (state.getValue(WEST))
            out = Shapes.or(out, box(0, 0, 6, 6, height, 10));
        if (state.getValue(EAST))
            out = Shapes.or(out, box(10, 0, 6, 16, height, 10));
        return out;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state, 16);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state, 24);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
            BlockPos pos, BlockPos neighborPos) {
        BooleanProperty side = switch (direction) {
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case EAST -> EAST;
            default -> null;
        };
        if (side == null)
            return state;
        // This is looser than Minecraft, where wooden and nether brick fences don't join, a gate
        // connects only when it is turned across the fence, and leaves or barriers don't connect
        // despite sturdy faces.
        boolean connect = neighborState.getBlock() instanceof FenceBlock || neighborState.getBlock() instanceof FenceGateBlock
                || neighborState.isFaceSturdy(level, neighborPos, direction.getOpposite());
        return state.setValue(side, connect);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, WEST, SOUTH);
    }
}
