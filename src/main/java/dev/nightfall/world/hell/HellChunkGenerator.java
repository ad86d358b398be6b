/*
 * Builds a fixed-biome world of stone, dirt and grass under a ceiling of door blocks topped with
 * dark oak planks, all from hashes of one seed drawn from the RandomState. fillFromNoise,
 * getBaseColumn and addDebugScreenInfo each call seed(), compute per-column ground and roof
 * heights, then ask state() for each y, so placed blocks, queried columns and the debug readout
 * agree. Heights come from smoothed value noise over a 64-bit mixing hash. No structure sets are
 * offered, and carving, surface, decoration and mob spawning do nothing.
 */
package dev.nightfall.world.hell;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.EnumSet;
import java.util.List;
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
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public final class HellChunkGenerator extends ChunkGenerator {
    public static final int HEIGHT = 192;
    /**
     * Highest filled layer, y 144; roof() peaks at 135, so planks always lie above the door
     * ceiling.
     */
    public static final int ROOF_CAP = HEIGHT - 48;
    /**
     * Holds no fields; decoding fetches the biome holder from the registry, so it needs
     * RegistryOps.
     */
    public static final MapCodec<HellChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            RegistryOps.retrieveElement(ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("nightfall", "hell_grassland")))
    ).apply(i, HellChunkGenerator::new));

    private static final ResourceLocation TERRAIN = ResourceLocation.fromNamespaceAndPath("nightfall", "hell_terrain");

    public HellChunkGenerator(Holder<Biome> biome) {
        super(new FixedBiomeSource(biome));
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public ChunkGeneratorStructureState createState(HolderLookup<StructureSet> structures, RandomState random, long seed) {
        // An empty stream gives structure placement no sets, so no structures are generated.
        return ChunkGeneratorStructureState.createForFlat(random, seed, getBiomeSource(), Stream.empty());
    }

    /**
     * Keyed by TERRAIN and fixed at the origin, so one world seed always yields the same value;
     * every generation path must use this so results match.
     */
    public static long seed(RandomState random) {
        return random.getOrCreateRandomFactory(TERRAIN).at(0, 0, 0).nextLong();
    }

    // Mixes the seed and column coordinates into a well-distributed 64-bit value.
    private static long hash(long seed, int x, int z) {
        // Long multiplication wraps on overflow; the following rounds match the SplitMix64
        // finalizer, spreading neighbouring inputs across all bits.
        long n = seed + x * 7146057691288625177L + z * 0x9E3779B97F4A7C15L;
        n = (n ^ (n >>> 30)) * 0xBF58476D1CE4E5B9L;
        n = (n ^ (n >>> 27)) * 0x94D049BB133111EBL;
        return n ^ (n >>> 31);
    }

    private static double value(long seed, int x, int z) {
        // Keeps the top 53 bits and scales by 2^-53, giving a double in [0, 1).
        return (hash(seed, x, z) >>> 11) * 0x1.0p-53;
    }

    // Smoothly interpolated value noise on a grid of the given cell size.
    private static double noise(long seed, int x, int z, int scale) {
        // floorDiv and floorMod keep negative coordinates continuous: x = -1 with scale 96 gives
        // cell -1 and fraction 95/96.
        int ix = Math.floorDiv(x, scale);
        int iz = Math.floorDiv(z, scale);
        double fx = Math.floorMod(x, scale) / (double) scale;
        double fz = Math.floorMod(z, scale) / (double) scale;
        // Smoothstep 3f² - 2f³ flattens the slope at cell edges, avoiding creases; the result
        // stays in [0, 1).
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        double a = value(seed, ix, iz) * (1 - fx) + value(seed, ix + 1, iz) * fx;
        double b = value(seed, ix, iz + 1) * (1 - fx) + value(seed, ix + 1, iz + 1) * fx;
        return a * (1 - fz) + b * fz;
    }

    public static int ground(long seed, int x, int z) {
        // Ground spans 57 to 73; with both noises at 0.5 it is 57 + floor(6.5 + 2) = 65.
        return 57 + (int) Math.floor(noise(seed, x, z, 96) * 13 + noise(seed + 41L, x, z, 32) * 4);
    }

    public static int roof(long seed, int x, int z) {
        // Snapping to multiples of 4 gives every 4x4 door tile one roof height; the range is 122
        // to 135.
        return 122 + (int) Math.floor(noise(seed + 719L, Math.floorDiv(x, 4) * 4, Math.floorDiv(z, 4) * 4, 80) * 14);
    }

    public static BlockState door(long seed, int x, int z) {
        int tx = Math.floorDiv(x, 4);
        int tz = Math.floorDiv(z, 4);
        // One hash bit per tile chooses orientation; when turned, across runs along z in reverse.
        boolean turned = (hash(seed + 88L, tx, tz) & 1L) != 0L;
        // Example unturned at x = 5, z = 2: tile (1, 0), across 1, along 2, so row 0, HALF 1,
        // COLUMN 1, PART 0.
        int across = turned ? 3 - Math.floorMod(z, 4) : Math.floorMod(x, 4);
        int along = turned ? Math.floorMod(x, 4) : Math.floorMod(z, 4);
        int row = across / 2;
        // floorMod keeps style in 0..15 for negative hashes; offsetting the seed by row lets the
        // tile's two rows differ.
        int style = Math.floorMod(hash(seed + row * 33, tx, tz), 16);
        return HellWorldgen.SKY_DOOR.get().defaultBlockState()
                .setValue(SkyDoorBlock.STYLE, style)
                .setValue(SkyDoorBlock.HALF, along / 2)
                .setValue(SkyDoorBlock.TURNED, turned)
                .setValue(SkyDoorBlock.LARGE, true)
                .setValue(SkyDoorBlock.COLUMN, across % 2)
                .setValue(SkyDoorBlock.PART, along % 2);
    }

    private static BlockState plant(long seed, int x, int z) {
        double cluster = noise(seed + 122L, x, z, 12);
        double roll = value(seed + 71L, x, z);
        // Flowers need dense clusters and a 1-in-5 roll; the type is shared across 7x7 patches.
        if (cluster > 0.67 && roll < 0.2) {
            List<Block> flowers = HellFlowers.TYPES;
            return flowers.get(Math.floorMod(hash(seed + 777L, Math.floorDiv(x, 7), Math.floorDiv(z, 7)), flowers.size())).defaultBlockState();
        }
        // Grass needs a looser cluster and a lower roll; everything else is air.
        return cluster > 0.4 && roll < 0.13 ? Blocks.SHORT_GRASS.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    /**
     * Checks run in order, so bedrock wins at y 0; since ground is at least 57 and roof at least
     * 122, layers never overlap: stone, three dirt, grass, plant, air, doors, planks.
     */
    private static BlockState state(long seed, int x, int y, int z, int ground, int roof) {
        if (y == 0) return Blocks.BEDROCK.defaultBlockState();
        if (y < ground - 3) return Blocks.STONE.defaultBlockState();
        if (y < ground) return Blocks.DIRT.defaultBlockState();
        if (y == ground) return Blocks.GRASS_BLOCK.defaultBlockState();
        if (y == ground + 1) return plant(seed, x, z);
        if (y == roof) return door(seed, x, z);
        if (y > roof && y <= ROOF_CAP) return Blocks.DARK_OAK_PLANKS.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public java.util.concurrent.CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk) {
        long seed = seed(random);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = chunk.getPos().getMinBlockX(); x <= chunk.getPos().getMaxBlockX(); ++x) {
            for (int z = chunk.getPos().getMinBlockZ(); z <= chunk.getPos().getMaxBlockZ(); ++z) {
                int ground = ground(seed, x, z);
                int roof = roof(seed, x, z);
                for (int y = 0; y <= ROOF_CAP; ++y) {
                    BlockState state = state(seed, x, y, z, ground, roof);
                    // Air is skipped, so only solid layers are written into the chunk.
                    if (!state.isAir()) chunk.setBlockState(pos.set(x, y, z), state, false);
                }
            }
        }
        // Blocks are set directly, so heightmaps are primed afterwards to reflect them.
        Heightmap.primeHeightmaps(chunk, EnumSet.allOf(Heightmap.Types.class));
        return java.util.concurrent.CompletableFuture.completedFuture(chunk);
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        long seed = seed(random);
        int ground = ground(seed, x, z);
        int roof = roof(seed, x, z);
        BlockState[] states = new BlockState[HEIGHT];
        // Runs to HEIGHT - 1, past ROOF_CAP, so the top layers are air.
        for (int y = 0; y < HEIGHT; ++y) states[y] = state(seed, x, y, z, ground, roof);
        return new NoiseColumn(0, states);
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        // Returns 145 for every column and heightmap type, one above the plank cap, regardless of
        // the terrain below.
        return ROOF_CAP + 1;
    }

    @Override
    public void applyCarvers(WorldGenRegion region, long seed, RandomState random, BiomeManager biomes, StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step) {
    }

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structures, RandomState random, ChunkAccess chunk) {
    }

    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    @Override
    public int getGenDepth() {
        return HEIGHT;
    }

    @Override
    public int getSeaLevel() {
        // No fluid is placed, so sea level sits at the bottom.
        return 0;
    }

    @Override
    public int getMinY() {
        return 0;
    }

    @Override
    public void addDebugScreenInfo(java.util.List<String> info, RandomState random, BlockPos pos) {
        long seed = seed(random);
        // Recomputes the heights from the same seed, matching what fillFromNoise placed at that
        // column.
        info.add("Hell grassland: ground=" + ground(seed, pos.getX(), pos.getZ()) + " door ceiling=" + roof(seed, pos.getX(), pos.getZ()));
    }
}
