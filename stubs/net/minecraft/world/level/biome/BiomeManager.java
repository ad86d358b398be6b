// Stand-in for Minecraft's BiomeManager: looks up biomes through a biome source.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public class BiomeManager {
    private final long biomeZoomSeed;

    public BiomeManager(NoiseBiomeSource noiseBiomeSource, long biomeZoomSeed) {
        this.biomeZoomSeed = biomeZoomSeed;
    }

    public interface NoiseBiomeSource {
        Holder<Biome> getNoiseBiome(int x, int y, int z);
    }
}
