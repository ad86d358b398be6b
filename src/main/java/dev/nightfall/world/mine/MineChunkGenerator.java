/*
 * Generates a fixed mine level from coordinates instead of noise. The static block function
 * decides each block, and both fillFromNoise and getBaseColumn use it, so written chunks and
 * column queries agree. Bedrock fills the bottom layer and a roof layer, with deepslate between
 * them and air above the roof. passage describes a grid of corridors inside a square of half-width
 * RADIUS. Structures, surface rules, carvers and decoration are all switched off, so no later
 * generation step adds to the chunk.
 */
package dev.nightfall.world.mine;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.EnumSet;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public final class MineChunkGenerator extends NoiseBasedChunkGenerator {
    public static final int MIN_Y = -64;
    /**
     * Y of the bedrock roof; every block above it is air.
     */
    public static final int ROOF = 21;
    public static final int FLOOR = -24;
    /**
     * Feet level of the lowest storey, one above FLOOR; UPPER_FEET comes out at -19, so STOREYS
     * holds -23 and -19.
     */
    public static final int FEET = -23;
    /**
     * Half-width of the mine square; passage is false wherever |x| or |z| is past 55.
     */
    public static final int RADIUS = 55;
    public static final int STOREY_HEIGHT = 4;
    public static final int UPPER_FEET = FEET + STOREY_HEIGHT;
    public static final int[] STOREYS = new int[] {FEET, UPPER_FEET};
    public static final float DEFAULT_FREQUENCY = 0.0F;

    /**
     * Both fields are looked up from the registries of the decoding ops rather than read from the
     * serialized data.
     */
    public static final MapCodec<MineChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    RegistryOps.retrieveElement(ResourceKey.create(Registries.NOISE_SETTINGS,
                            ResourceLocation.fromNamespaceAndPath("nightfall", "abandoned_mines"))),
                    RegistryOps.retrieveElement(MultiNoiseBiomeSourceParameterLists.OVERWORLD)
            ).apply(instance, MineChunkGenerator::new));

    public MineChunkGenerator(Holder<NoiseGeneratorSettings> settings,
                              Holder<MultiNoiseBiomeSourceParameterList> biomes) {
        super(MultiNoiseBiomeSource.createFromPreset(biomes), settings);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public ChunkGeneratorStructureState createState(HolderLookup<StructureSet> structures,
                                                    RandomState random,
                                                    long seed) {
        // A flat-style structure state with an empty stream of structure sets, so no structures
        // are placed; the given structure lookup is not used.
        return ChunkGeneratorStructureState.createForFlat(random, seed, getBiomeSource(), Stream.empty());
    }

    // Corridors repeat every 8 blocks; some cross branches are closed off pseudo-randomly.
    public static boolean passage(int x, int z) {
        // Outside the square everything is rock, while the 9x9 square around the origin is always
        // open.
        if (Math.abs(x) > RADIUS || Math.abs(z) > RADIUS) return false;
        if (Math.abs(x) <= 4 && Math.abs(z) <= 4) return true;
        // Shifting by one gives phase 0 to 2 on coordinates that are -1, 0 or 1 modulo 8, which
        // makes 3-wide corridors centred on multiples of 8.
        int phaseX = Math.floorMod(x + 1, 8);
        int phaseZ = Math.floorMod(z + 1, 8);
        // Rows with phaseZ 0 to 2 are corridors along x and are always open; elsewhere only the
        // 3-wide columns along z can be open.
        if (phaseZ <= 2) return true;
        if (phaseX > 2) return false;
        // The column through x = 0 is never closed.
        if (Math.abs(x) <= 1) return true;
        // Each 8x8 cell gets a number from its cell indices, and a residue of 0 modulo 4 closes
        // the branch. For x = 8, z = 4 the cell is (1, 0), room is 13 and 13 mod 4 = 1, so it is
        // open; for x = 8, z = 12 the cell is (1, 1), room is 20, so it is closed.
        int room = (Math.floorDiv(x + 1, 8) * 13 + Math.floorDiv(z + 1, 8) * 7);
        return Math.floorMod(room, 4) != 0;
    }

    public static BlockState block(int x, int y, int z) {
        // The bottom and roof layers are bedrock everywhere, even outside the mine square.
        if (y == MIN_Y || y == ROOF) return Blocks.BEDROCK.defaultBlockState();
        if (y > ROOF) return Blocks.AIR.defaultBlockState();
        boolean corridor = passage(x, z);
        // Only y from FLOOR to FEET + 2, that is -24 to -21, can be open.
        boolean entrance = corridor && y >= FLOOR && y <= FEET + 2;
        if (!entrance) return Blocks.DEEPSLATE.defaultBlockState();
        if (y == FLOOR) return Blocks.DEEPSLATE.defaultBlockState();
        // Traced through, only the 9x9 square around the origin at y -23 to -21 comes out as air;
        // other passage cells and all remaining blocks between the bedrock layers are deepslate.
        if (Math.abs(x) <= 4 && Math.abs(z) <= 4) return Blocks.AIR.defaultBlockState();
        return Blocks.DEEPSLATE.defaultBlockState();
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender,
                                                        RandomState random,
                                                        StructureManager structures,
                                                        ChunkAccess chunk) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int ox = chunk.getPos().getMinBlockX();
        int oz = chunk.getPos().getMinBlockZ();
        // Every block over the chunk's full build height is written directly, so the result does
        // not depend on the settings' noise.
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++)
                for (int y = chunk.getMinBuildHeight(); y < chunk.getMaxBuildHeight(); y++)
                    chunk.setBlockState(pos.set(ox + x, y, oz + z), block(ox + x, y, oz + z), false);
        chunk.setData(MineTerrain.VERSION, 1);
        // Rebuilds every heightmap type from the blocks just written so that height queries match
        // the new terrain.
        Heightmap.primeHeightmaps(chunk, EnumSet.allOf(Heightmap.Types.class));
        // The work above is synchronous, so a future that is already complete is returned.
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * Left empty so that no surface rules change the fixed blocks.
     */
    @Override
    public void buildSurface(WorldGenRegion level,
                             StructureManager structures,
                             RandomState random,
                             ChunkAccess chunk) {
    }

    /**
     * Left empty: no caves or canyons are carved.
     */
    @Override
    public void applyCarvers(WorldGenRegion level,
                             long seed,
                             RandomState random,
                             BiomeManager biomes,
                             StructureManager structures,
                             ChunkAccess chunk,
                             GenerationStep.Carving step) {
    }

    /**
     * Left empty: no biome features are placed.
     */
    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
    }

    @Override
    public int getBaseHeight(int x,
                             int z,
                             Heightmap.Types type,
                             LevelHeightAccessor level,
                             RandomState random) {
        // Always 22, the first air layer above the bedrock roof, for every heightmap type and
        // column.
        return ROOF + 1;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        // Builds the same column that fillFromNoise writes, from the accessor's minimum build
        // height upward.
        BlockState[] states = new BlockState[level.getHeight()];
        for (int i = 0; i < states.length; i++) states[i] = block(x, level.getMinBuildHeight() + i, z);
        return new NoiseColumn(level.getMinBuildHeight(), states);
    }

    @Override
    public int getSeaLevel() {
        // Sea level is the roof height; block never returns a fluid, so nothing is flooded.
        return ROOF;
    }
}
