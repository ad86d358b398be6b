/*
 * Builds snowy forest terrain purely from block coordinates and a seed: state(x, y, z) decides
 * every block from value noise, a sine-shaped road, lamp posts and hashed tree cells, so any block
 * can be recomputed in any order. fillFromNoise, getBaseColumn and getBaseHeight all read from
 * state. No vanilla structure placement runs; createStructures adds a single mansion start by hand
 * at the road's end, and applyBiomeDecoration places that start even when structure generation is
 * turned off.
 */
package dev.nightfall.world.snow;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SnowyDirtBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.structures.WoodlandMansionPieces;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** Deterministic snowy forest terrain with one winding road leading to a manor. */
public final class SnowChunkGenerator extends ChunkGenerator {
    /**
     * HEIGHT sizes the world and the base column. MANOR_Z is the depth where the road ends. FLOOR
     * is the flat ground height at the manor.
     */
    public static final int HEIGHT = 192, MANOR_Z = 192, FLOOR = 72;
    public static final int MANOR_MIN_X = -26;
    public static final int MANOR_MAX_X = 34;
    public static final int MANOR_MIN_Z = 189;
    public static final int MANOR_MAX_Z = 227;

    /**
     * Chebyshev distance from the manor rectangle. It is negative inside, zero on the edge, and
     * positive outside. For example, (40, 200) gives max(-66, 6, -11, -27) = 6, and (0, 200) gives
     * -11.
     */
    private static int manorDistance(int x, int z) {
        return Math.max(Math.max(MANOR_MIN_X - x, x - MANOR_MAX_X),
                Math.max(MANOR_MIN_Z - z, z - MANOR_MAX_Z));
    }

    /**
     * The biome is always looked up by the fixed snow_forest key. A missing forest_seed decodes as
     * 0.
     */
    public static final MapCodec<SnowChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            RegistryOps.retrieveElement(ResourceKey.create(Registries.BIOME, SnowWorldgen.id("snow_forest"))),
            Codec.LONG.optionalFieldOf("forest_seed", 0L).forGetter(g -> g.seed)
    ).apply(i, SnowChunkGenerator::new));

    private final Holder<Biome> biome;
    public final long seed;

    public SnowChunkGenerator(Holder<Biome> biome, long seed) {
        super(new FixedBiomeSource(biome));
        this.biome = biome;
        this.seed = seed;
    }

    /** Returns a copy of this generator with another seed. */
    public SnowChunkGenerator renewed(long seed) { return new SnowChunkGenerator(this.biome, seed); }

    @Override protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }

    /**
     * Mixes the seed and the cell coordinates through xor-shift and multiply rounds, so
     * neighbouring cells get unrelated 64-bit values. Equal inputs always give equal outputs.
     */
    private static long hash(long seed, int x, int z) {
        long v = seed + (long) x * 7146057691288625177L + (long) z * -7046029254386353131L;
        v = (v ^ (v >>> 30)) * -4658895280553007687L;
        v = (v ^ (v >>> 27)) * -7723592293110705685L;
        return v ^ (v >>> 31);
    }

    /**
     * Value noise in [0, 1): the top 53 bits of each corner hash become a fraction, and the four
     * corners of the scale-sized cell are blended with smoothstep weights. floorDiv and floorMod
     * keep negative coordinates continuous; for example, x = -1 with scale 48 falls in cell -1
     * with u = 47/48.
     */
    private double noise(int x, int z, int scale) {
        int cellX = Math.floorDiv(x, scale), cellZ = Math.floorDiv(z, scale);
        double u = (double) Math.floorMod(x, scale) / scale;
        double v = (double) Math.floorMod(z, scale) / scale;
        u = u * u * (3.0 - 2.0 * u);
        v = v * v * (3.0 - 2.0 * v);
        double out = 0;
        for (int dx = 0; dx < 2; dx++) for (int dz = 0; dz < 2; dz++)
            out += (hash(seed, cellX + dx, cellZ + dz) >>> 11) * 0x1.0p-53
                    * (dx == 0 ? 1 - u : u) * (dz == 0 ? 1 - v : v);
        return out;
    }

    /** Center of the generated road at this depth. */
    public int roadX(int z) {
        // The second sine factor is 0 for z at or below 0 and at or above MANOR_Z, which pins the
        // road to x = 0 at both ends. At z = 96 it is 1, and 5·sin(96/39) ≈ 3.14 rounds to 3.
        return (int) Math.round(5.0 * Math.sin(z / 39.0)
                * Math.sin(Math.PI * Math.clamp(z, 0, MANOR_Z) / MANOR_Z));
    }

    public int ground(int x, int z) {
        // Each noise term is below 1, so natural ground ranges from 63 to 77.
        int natural = 63 + (int) (noise(x, z, 48) * 12.0 + noise(x + 727, z - 333, 19) * 3.0);
        int distance = manorDistance(x, z);
        if (distance <= 3) return FLOOR;
        // Between distance 4 and 26, the ground eases from FLOOR toward the natural height. For
        // example, at distance 15 the blend is 0.5 and smoothstep keeps it at 0.5, so natural 66
        // gives 72 + (66 - 72)·0.5 = 69.
        if (distance < 27) {
            double blend = (distance - 3) / 24.0;
            blend = blend * blend * (3.0 - 2.0 * blend);
            return (int) Math.round(FLOOR + (natural - FLOOR) * blend);
        }
        return natural;
    }

    private boolean clearing(int x, int z) {
        // Clearings hold no trees, ferns or grass: a band 17 blocks wide around the road from z
        // -40 to MANOR_Z + 3, plus a one-block margin around the manor's flat area.
        return (z >= -40 && z <= MANOR_Z + 3 && Math.abs(x - roadX(z)) < 9) || manorDistance(x, z) <= 4;
    }

    public BlockState state(int x, int y, int z) {
        int groundY = ground(x, z);
        // Layers from the bottom up: bedrock at y 0, stone, three layers of dirt, then the surface
        // block at groundY.
        if (y == 0) return Blocks.BEDROCK.defaultBlockState();
        if (y < groundY - 3) return Blocks.STONE.defaultBlockState();
        if (y < groundY) return Blocks.DIRT.defaultBlockState();
        if (y == groundY) {
            // The road surface is gravel, three blocks wide, centred on roadX.
            if (z >= -36 && z < MANOR_Z
                    && Math.abs(x - roadX(z)) <= 1) return Blocks.GRAVEL.defaultBlockState();
            return Blocks.GRASS_BLOCK.defaultBlockState().setValue(SnowyDirtBlock.SNOWY, true);
        }
        // A lamp stands every 12 blocks of z and alternates sides of the road. For example, z = 0
        // gives side -1 and z = 12 gives side +1. The post is measured from its own ground, so on
        // slopes it stands on its own column rather than on the current one.
        if (z >= -24 && z < MANOR_Z - 8 && Math.floorMod(z, 12) == 0) {
            int side = Math.floorMod(z / 12, 2) == 0 ? -1 : 1;
            int post = roadX(z) + side * 3, lampGround = ground(post, z);
            if (x == post && y > lampGround && y <= lampGround + 4)
                return Blocks.SPRUCE_FENCE.defaultBlockState()
                        .setValue(FenceBlock.EAST, y == lampGround + 4 && side < 0)
                        .setValue(FenceBlock.WEST, y == lampGround + 4 && side > 0);
            // The arm block reaches back toward the road from the post top, and the lantern hangs
            // directly below it.
            if (x == post - side && y == lampGround + 4)
                return Blocks.SPRUCE_FENCE.defaultBlockState()
                        .setValue(FenceBlock.EAST, side > 0).setValue(FenceBlock.WEST, side < 0);
            if (x == post - side && y == lampGround + 3)
                return Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
        }
        // Trees are checked after lamps and before the ground cover, so a leaf or snow block on a
        // tree replaces snow or plants at groundY + 1.
        BlockState trees = tree(x, y, z);
        if (trees != null) return trees;
        if (y == groundY + 1) {
            if (z >= -36 && z < MANOR_Z
                    && Math.abs(x - roadX(z)) <= 1) return Blocks.AIR.defaultBlockState();
            // Roughly 1 column in 19 outside clearings gets a plant. The sign of the same roll
            // picks fern or short grass.
            long roll = hash(seed + 91, x, z);
            if (!clearing(x, z) && Math.floorMod(roll, 19) == 0)
                return (roll < 0 ? Blocks.FERN : Blocks.SHORT_GRASS).defaultBlockState();
            return Blocks.SNOW.defaultBlockState();
        }
        return Blocks.AIR.defaultBlockState();
    }

    /**
     * Returns a trunk, leaf or snow block if one of the nearby trees covers this block, and
     * otherwise null. When trees overlap, the first cell in loop order wins.
     */
    private BlockState tree(int x, int y, int z) {
        // Leaves reach at most three blocks from a trunk, so only nearby cells
        // can hold a tree touching this block.
        for (int cx = Math.floorDiv(x - 3, 8); cx <= Math.floorDiv(x + 3, 8); cx++)
            for (int cz = Math.floorDiv(z - 3, 8); cz <= Math.floorDiv(z + 3, 8); cz++) {
                long roll = hash(seed, cx, cz);
                // One cell in seven has no tree. The others place a trunk 2 to 5 blocks into the
                // cell on each axis, with a height from 9 to 14.
                if (Math.floorMod(roll, 7) == 0) continue;
                int tx = cx * 8 + 2 + Math.floorMod(roll, 4);
                int tz = cz * 8 + 2 + Math.floorMod(roll >>> 8, 4);
                if (clearing(tx, tz)) continue;
                int base = ground(tx, tz), height = 9 + Math.floorMod(roll >>> 16, 6);
                int dy = y - base;
                if (dy <= 0 || dy > height + 1) continue;
                if (x == tx && z == tz && dy < height) return Blocks.SPRUCE_LOG.defaultBlockState();
                // The leaf radius grows downward and is capped at 3. For height 9: dy 9 gives 1,
                // dy 6 gives 2, and dy 3 gives 3. The Manhattan limit trims the corners.
                int radius = Math.min(3, (height - dy) / 3 + 1);
                int dist = Math.max(Math.abs(x - tx), Math.abs(z - tz));
                if (dy >= 3 && dy <= height && dist <= radius
                        && Math.abs(x - tx) + Math.abs(z - tz) <= radius + 1)
                    return Blocks.SPRUCE_LEAVES.defaultBlockState()
                            .setValue(LeavesBlock.PERSISTENT, true);
                // Snow lies on any block whose block below is a leaf but which is not a leaf
                // itself. This covers the top above the last leaf and the exposed rims of each
                // wider layer.
                int belowRadius = Math.min(3, (height - (dy - 1)) / 3 + 1);
                if (dy >= 4 && dist <= belowRadius && Math.abs(x - tx) + Math.abs(z - tz) <= belowRadius + 1
                        && (dy == height + 1 || dist > radius || Math.abs(x - tx) + Math.abs(z - tz) > radius + 1))
                    return Blocks.SNOW.defaultBlockState();
            }
        return null;
    }

    @Override public ChunkGeneratorStructureState createState(HolderLookup<StructureSet> structures,
            RandomState random, long seed) {
        // The flat state is given no structure sets, so vanilla placement never starts anything in
        // this generator.
        return ChunkGeneratorStructureState.createForFlat(random, seed, getBiomeSource(), Stream.empty());
    }

    @Override public void createStructures(RegistryAccess registry, ChunkGeneratorStructureState state,
            StructureManager manager, ChunkAccess chunk, StructureTemplateManager templates) {
        // The manor is started once, in the chunk at the end of the road.
        if (!chunk.getPos().equals(new ChunkPos(0, 12))) return;
        var mansion = registry.registryOrThrow(Registries.STRUCTURE)
                .getOrThrow(BuiltinStructures.WOODLAND_MANSION);
        // An existing start means this chunk already has its mansion, so a second one is not
        // created.
        if (chunk.getStartForStructure(mansion) != null) return;
        var pieces = new ArrayList<WoodlandMansionPieces.WoodlandMansionPiece>();
        // The generator seed feeds the random source, so the same seed always lays out the same
        // mansion pieces.
        SnowMansion.generate(templates, new BlockPos(-7, FLOOR + 1, MANOR_Z + 8),
                Rotation.COUNTERCLOCKWISE_90, pieces, RandomSource.create(seed));
        chunk.setStartForStructure(mansion, new StructureStart(mansion, chunk.getPos(), 0,
                new PiecesContainer(new ArrayList<>(pieces))));
    }

    @Override public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random,
            StructureManager structures, ChunkAccess chunk) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Only y 0 to 103 is filled. The tallest block the rules can produce, a tree top on ground
        // 77, is at y 92, so every block above is air. Air is not written.
        for (int x = chunk.getPos().getMinBlockX(); x <= chunk.getPos().getMaxBlockX(); x++)
            for (int z = chunk.getPos().getMinBlockZ(); z <= chunk.getPos().getMaxBlockZ(); z++)
                for (int y = 0; y < 104; y++) {
                    BlockState s = state(x, y, z);
                    if (!s.isAir()) chunk.setBlockState(p.set(x, y, z), s, false);
                }
        // The heightmaps are recomputed because the blocks were written straight into the chunk.
        Heightmap.primeHeightmaps(chunk, EnumSet.allOf(Heightmap.Types.class));
        return CompletableFuture.completedFuture(chunk);
    }

    @Override public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        BlockState[] out = new BlockState[HEIGHT];
        for (int y = 0; y < HEIGHT; y++) out[y] = state(x, y, z);
        return new NoiseColumn(0, out);
    }

    /**
     * Scans down from the same y 103 limit and returns one above the first block that the
     * heightmap type treats as opaque, or 0 if there is none.
     */
    @Override public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        for (int y = 103; y >= 0; y--)
            if (type.isOpaque().test(state(x, y, z))) return y + 1;
        return 0;
    }

    /**
     * Carvers and surface rules do nothing because state already produces the final blocks.
     */
    @Override public void applyCarvers(WorldGenRegion level, long seed, RandomState random,
            BiomeManager biomeManager, StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step) {}
    @Override public void buildSurface(WorldGenRegion level, StructureManager structures,
            RandomState random, ChunkAccess chunk) {}
    @Override public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk,
            StructureManager structures) {
        // With structure generation off, the manor's existing starts are still
        // placed into this chunk.
        if (structures.shouldGenerateStructures()) {
            super.applyBiomeDecoration(level, chunk, structures);
            return;
        }
        var structure = level.registryAccess().registryOrThrow(Registries.STRUCTURE)
                .getOrThrow(BuiltinStructures.WOODLAND_MANSION);
        ChunkPos chunkPos = chunk.getPos();
        // The box covers this chunk's whole column, so each start places only the part of its
        // pieces that falls inside this chunk.
        BoundingBox box = new BoundingBox(chunkPos.getMinBlockX(), level.getMinBuildHeight(),
                chunkPos.getMinBlockZ(), chunkPos.getMaxBlockX(), level.getMaxBuildHeight() - 1,
                chunkPos.getMaxBlockZ());
        // Seeding from the chunk hash gives each chunk the same placement randomness every time.
        RandomSource random = RandomSource.create(hash(seed, chunkPos.x, chunkPos.z));
        structures.startsForStructure(SectionPos.of(chunkPos, level.getMinSection()), structure)
                .forEach(start -> start.placeInChunk(level, structures, this, random, box, chunkPos));
    }
    @Override public void spawnOriginalMobs(WorldGenRegion level) {}
    @Override public int getGenDepth() { return HEIGHT; }
    @Override public int getSeaLevel() { return 0; }
    @Override public int getMinY() { return 0; }

    @Override public void addDebugScreenInfo(List<String> list, RandomState random, BlockPos pos) {
        // The mansion entrance coordinate is fixed text and is not computed from the placement
        // above.
        list.add("Snow cabin: seed=" + seed + " vanilla mansion entrance=0,73,192");
    }
}
