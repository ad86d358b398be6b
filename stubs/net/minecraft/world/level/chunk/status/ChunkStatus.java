// Stand-in for Minecraft's ChunkStatus: the generation stages a chunk passes through.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus("empty", 0);
    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus("structure_starts", 1);
    public static final ChunkStatus NOISE = new ChunkStatus("noise", 4);
    public static final ChunkStatus SURFACE = new ChunkStatus("surface", 5);
    public static final ChunkStatus FEATURES = new ChunkStatus("features", 7);
    public static final ChunkStatus FULL = new ChunkStatus("full", 11);

    private final String name;

    /**
     * Drops the index, so these statuses have no order, unlike Minecraft's.
     */
    private ChunkStatus(String name, int index) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
