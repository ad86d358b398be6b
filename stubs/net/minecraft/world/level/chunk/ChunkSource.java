// Stand-in for Minecraft's ChunkSource: a level's chunks, made once on first use.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ChunkSource implements AutoCloseable {
    protected final Level level;
    protected final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final net.minecraft.world.level.lighting.LevelLightEngine lightEngine = new net.minecraft.world.level.lighting.LevelLightEngine();

    public ChunkSource(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) {
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null && create) {
            chunk = new LevelChunk(level, new ChunkPos(x, z));
            // Stored before it is filled, so reads made while filling do not make it again.
            chunks.put(key, chunk);
            fillChunk(chunk);
        }
        return chunk;
    }

    public LevelChunk getChunk(int x, int z, boolean create) {
        return (LevelChunk) getChunk(x, z, ChunkStatus.FULL, create);
    }

    /**
     * Creates missing chunks here; Minecraft's never loads one.
     */
    public LevelChunk getChunkNow(int x, int z) {
        return getChunk(x, z, true);
    }

    public net.minecraft.world.level.lighting.LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    /**
     * Always true here; Minecraft checks for a loaded full chunk.
     */
    public boolean hasChunk(int x, int z) {
        return true;
    }

    public int getLoadedChunksCount() {
        return chunks.size();
    }

    public Iterable<LevelChunk> loadedChunks() {
        return chunks.values();
    }

    // Fills a freshly made chunk; the server's chunk cache runs the level's generator here.
    protected void fillChunk(LevelChunk chunk) {
    }

    @Override
    public void close() {
    }
}
