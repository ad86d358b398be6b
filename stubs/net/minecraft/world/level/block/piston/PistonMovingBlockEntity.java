// Stand-in for Minecraft's PistonMovingBlockEntity: the block a piston is moving, carried by a moving-piston block.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class PistonMovingBlockEntity extends BlockEntity {
    private final BlockState movedState;

    public PistonMovingBlockEntity(BlockPos pos, BlockState blockState) {
        this(pos, blockState, blockState);
    }

    /**
     * Keeps only the moved state; Minecraft's also stores the push direction, extending flag and
     * progress.
     */
    public PistonMovingBlockEntity(BlockPos pos, BlockState blockState, BlockState movedState) {
        super(BlockEntityType.PISTON, pos, blockState);
        this.movedState = movedState;
    }

    public BlockState getMovedState() {
        return movedState;
    }
}
