// Stand-in for Minecraft's ChunkProgressListener: told about chunk generation progress.
package net.minecraft.server.level.progress;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public interface ChunkProgressListener {
    void updateSpawnPos(ChunkPos center);

    void onStatusChange(ChunkPos pos, ChunkStatus status);

    void start();

    void stop();
}
