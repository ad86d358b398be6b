// Stand-in for Minecraft's BiomeManager: looks up biomes through a biome source.
package net.minecraft.world.level.biome;

public class BiomeManager {
    private final long biomeZoomSeed;

    /**
     * The source is discarded.
     */
    public BiomeManager(NoiseBiomeSource noiseBiomeSource, long biomeZoomSeed) {
        this.biomeZoomSeed = biomeZoomSeed;
    }

    public interface NoiseBiomeSource {
    }
}
