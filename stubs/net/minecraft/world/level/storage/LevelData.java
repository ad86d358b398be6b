// Stand-in for Minecraft's LevelData: a level's weather and spawn as its save reports them.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public interface LevelData {
    default BlockPos getSpawnPos() {
        return new BlockPos(0, 64, 0);
    }

    default float getSpawnAngle() {
        return 0.0F;
    }

    default long getGameTime() {
        return 0L;
    }

    default long getDayTime() {
        return 0L;
    }

    default boolean isThundering() {
        return false;
    }

    default boolean isRaining() {
        return false;
    }

    default boolean isHardcore() {
        return false;
    }
}
