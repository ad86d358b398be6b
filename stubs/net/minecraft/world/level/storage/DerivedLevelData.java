// Stand-in for Minecraft's DerivedLevelData: a level's data that reads through to another level's data.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;

public class DerivedLevelData implements ServerLevelData {
    private final WorldData worldData;
    private final ServerLevelData wrapped;

    public DerivedLevelData(WorldData worldData, ServerLevelData wrapped) {
        this.worldData = worldData;
        this.wrapped = wrapped;
    }

    @Override public BlockPos getSpawnPos() { return wrapped.getSpawnPos(); }
    @Override public float getSpawnAngle() { return wrapped.getSpawnAngle(); }
    @Override public long getGameTime() { return wrapped.getGameTime(); }
    @Override public long getDayTime() { return wrapped.getDayTime(); }
    @Override public String getLevelName() { return worldData.getLevelName(); }
    @Override public int getClearWeatherTime() { return wrapped.getClearWeatherTime(); }
    @Override public int getRainTime() { return wrapped.getRainTime(); }
    @Override public int getThunderTime() { return wrapped.getThunderTime(); }
    @Override public boolean isThundering() { return wrapped.isThundering(); }
    @Override public boolean isRaining() { return wrapped.isRaining(); }
    @Override public boolean isHardcore() { return worldData.isHardcore(); }
    @Override public GameType getGameType() { return worldData.getGameType(); }
}
