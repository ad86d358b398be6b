// Stand-in for Minecraft's WritableLevelData: level data whose spawn can be set.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public interface WritableLevelData extends LevelData {
    default void setSpawn(BlockPos pos, float angle) {
    }
}
