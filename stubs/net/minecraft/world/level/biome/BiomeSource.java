// Stand-in for Minecraft's BiomeSource: which biomes a generator can place.
package net.minecraft.world.level.biome;

import java.util.Set;
import net.minecraft.core.Holder;

public abstract class BiomeSource {
    public abstract Set<Holder<Biome>> possibleBiomes();

    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z);
}
