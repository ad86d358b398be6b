// Stand-in for Minecraft's WorldData: the save's world-wide settings and the overworld's data.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.WorldOptions;

public interface WorldData {
    ServerLevelData overworldData();

    WorldOptions worldGenOptions();

    default String getLevelName() {
        return "world";
    }

    default GameType getGameType() {
        return GameType.SURVIVAL;
    }

    default boolean isHardcore() {
        return false;
    }
}
