// Stand-in for Minecraft's ServerLevelData: a server level's saved weather timers and times.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameType;

public interface ServerLevelData extends WritableLevelData {
    default String getLevelName() {
        return "world";
    }

    default int getClearWeatherTime() {
        return 0;
    }

    default int getRainTime() {
        return 0;
    }

    default int getThunderTime() {
        return 0;
    }

    default GameType getGameType() {
        return GameType.SURVIVAL;
    }
}
