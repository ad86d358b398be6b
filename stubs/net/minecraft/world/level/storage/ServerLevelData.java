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

    default void setClearWeatherTime(int time) {
    }

    default int getRainTime() {
        return 0;
    }

    default void setRainTime(int time) {
    }

    default int getThunderTime() {
        return 0;
    }

    default void setThunderTime(int time) {
    }

    default void setThundering(boolean thundering) {
    }

    default void setGameTime(long time) {
    }

    default void setDayTime(long time) {
    }

    default GameType getGameType() {
        return GameType.SURVIVAL;
    }

    default boolean isInitialized() {
        return true;
    }
}
