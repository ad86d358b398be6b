// Stand-in for Minecraft's PathNavigationRegion: a read view of a level for pathfinding.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PathNavigationRegion implements BlockGetter {
    protected final Level level;

    /**
     * Ignores the corners and reads the live level; Minecraft copies those chunks.
     */
    public PathNavigationRegion(Level level, BlockPos from, BlockPos to) {
        this.level = level;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    @Override
    public int getHeight() {
        return level.getHeight();
    }

    @Override
    public int getMinBuildHeight() {
        return level.getMinBuildHeight();
    }
}
