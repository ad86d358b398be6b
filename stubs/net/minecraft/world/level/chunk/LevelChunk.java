// Stand-in for Minecraft's LevelChunk: a loaded chunk whose blocks live in its level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Blocks and block entities are read from and written to the level, not held in chunk sections as
 * in Minecraft, so the chunk keeps no block data of its own.
 */
public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockStateRaw(pos);
    }

    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = level.getBlockStateRaw(pos);
        level.setBlockStateRaw(pos, state);
        setUnsaved(true);
        return old;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    @Override
    public java.util.Set<BlockPos> getBlockEntitiesPos() {
        java.util.Set<BlockPos> out = new java.util.HashSet<>();
        for (BlockPos pos : level.blockEntityPositions()) {
            if (pos.getX() >> 4 == chunkPos.x && pos.getZ() >> 4 == chunkPos.z) out.add(pos);
        }
        return out;
    }

    @Override
    public void removeBlockEntity(BlockPos pos) {
        level.removeBlockEntity(pos);
    }

    @Override
    public void setBlockEntity(BlockEntity blockEntity) {
        level.setBlockEntity(blockEntity);
    }

    public enum EntityCreationType {
        IMMEDIATE,
        QUEUED,
        CHECK
    }
}
