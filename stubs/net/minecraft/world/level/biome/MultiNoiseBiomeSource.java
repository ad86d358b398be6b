// Stand-in for Minecraft's MultiNoiseBiomeSource: keeps its preset; no climate sampling.
package net.minecraft.world.level.biome;

import java.util.Set;
import net.minecraft.core.Holder;

public class MultiNoiseBiomeSource extends BiomeSource {
    private MultiNoiseBiomeSource(Holder<MultiNoiseBiomeSourceParameterList> parameters) {
    }

    public static MultiNoiseBiomeSource createFromPreset(Holder<MultiNoiseBiomeSourceParameterList> parameters) {
        return new MultiNoiseBiomeSource(parameters);
    }

    /**
     * Empty here and null below; Minecraft samples climate noise.
     */
    @Override
    public Set<Holder<Biome>> possibleBiomes() {
        return Set.of();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        return null;
    }
}
