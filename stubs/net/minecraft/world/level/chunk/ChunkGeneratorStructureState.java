// Stand-in for Minecraft's ChunkGeneratorStructureState: the seed and structure sets a generator places by rule.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class ChunkGeneratorStructureState {
    /**
     * Stores none of its arguments, unlike Minecraft's, which keeps them to place structure sets
     * by rule.
     */
    private ChunkGeneratorStructureState(RandomState randomState, BiomeSource biomeSource, long levelSeed,
            List<Holder<StructureSet>> possibleStructureSets) {
    }

    public static ChunkGeneratorStructureState createForFlat(RandomState randomState, long seed, BiomeSource biomeSource,
            Stream<Holder<StructureSet>> structureSets) {
        return new ChunkGeneratorStructureState(randomState, biomeSource, seed, structureSets.toList());
    }
}
