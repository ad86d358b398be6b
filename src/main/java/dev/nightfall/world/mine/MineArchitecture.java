/*
 * Builds each mine storey as a grid of nodes spaced 8 blocks apart and joins them with vanilla
 * mineshaft corridor pieces chosen by a randomized union-find pass, so every storey is connected
 * and gets some extra loops. All random draws come from one RandomSource seeded by the round plan,
 * so the order of draws below decides the layout. After the corridors, it clears walkways and node
 * hubs, opens the spawn area, carves the stair flights through the finished storeys, refreshes
 * fence shapes and finally calls MineConnectivity.seal.
 */
package dev.nightfall.world.mine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.structures.MineshaftPieces;
import net.minecraft.world.level.levelgen.structure.structures.MineshaftStructure;
import net.minecraft.world.level.storage.loot.LootTable;

/** Builds the corridor architecture of every mine storey for a new round. */
public final class MineArchitecture {
	public static final int VERSION = 9;
	/**
	 * Chance that an edge joining two nodes already in the same group is still built, which adds
	 * loops to the spanning tree.
	 */
	private static final float EXTRA_CONNECTION_CHANCE = 0.35f;

	private record Edge(int a, int b) {}

	/**
	 * Column is node modulo GRID_WIDTH, times 8, minus GRID_RADIUS; for example node GRID_WIDTH+2
	 * gives x = 16 - GRID_RADIUS and, in z, row 1 gives 8 - GRID_RADIUS.
	 */
	private static int x(int node) {
		return node % MineLayout.GRID_WIDTH * 8 - MineLayout.GRID_RADIUS;
	}

	private static int z(int node) {
		return node / MineLayout.GRID_WIDTH * 8 - MineLayout.GRID_RADIUS;
	}

	/**
	 * Follows parent links until a node points to itself, its group's representative; there is no
	 * path compression, so cost grows with chain depth.
	 */
	private static int root(int[] groups, int n) {
		while (groups[n] != n) n = groups[n];
		return n;
	}

	/** Natural shaft masonry with vanilla structure physics, but no treasure or monster spawner. */
	private static final class Corridor extends MineshaftPieces.MineShaftCorridor {
		/**
		 * Rebuilt from a serialized vanilla corridor tag so the flags that place() edits take
		 * effect.
		 */
		Corridor(CompoundTag tag) { super(tag); }

		/**
		 * Counts a cell as interior only if the cell above it is inside the bounds and lies below
		 * the OCEAN_FLOOR heightmap of its column.
		 */
		@Override
		protected boolean isInterior(LevelReader level, int x, int y, int z, BoundingBox bounds) {
			BlockPos.MutableBlockPos pos = getWorldPos(x, y + 1, z);
			return bounds.isInside(pos)
					&& pos.getY() < level.getHeight(Heightmap.Types.OCEAN_FLOOR, pos.getX(), pos.getZ());
		}

		/**
		 * Writes with UPDATE_CLIENTS only and applies the piece's mirror and rotation, so
		 * neighbouring fences keep stale shapes until the fence pass in build.
		 */
		@Override
		protected void placeBlock(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox bounds) {
			BlockPos.MutableBlockPos pos = getWorldPos(x, y, z);
			if (bounds.isInside(pos) && canBeReplaced(level, x, y, z, bounds)) {
				level.setBlock(pos, state.mirror(getMirror()).rotate(getRotation()), Block.UPDATE_CLIENTS);
			}
		}

		/**
		 * Returning false means corridors never create loot chests.
		 */
		@Override
		protected boolean createChest(WorldGenLevel level, BoundingBox box, RandomSource random,
				int x, int y, int z, ResourceKey<LootTable> loot) {
			return false;
		}
	}

	/** Lays a connected corridor graph on each storey, then carves the hub and stairs and reshapes fences. */
	public static void build(ServerLevel level) {
		MineLayoutPlan plan = MineLayoutPlan.newRound(level);
		RandomSource random = RandomSource.create(plan.seed());
		for (int y : MineChunkGenerator.STOREYS) {
			ArrayList<Edge> edges = new ArrayList<>();
			for (int a = 0; a < MineLayout.NODES; a += 1) {
				// Each node is paired only with its east (a+1) and south (a+GRID_WIDTH) neighbour,
				// so each grid adjacency is listed once with a < b.
				for (int b : new int[]{a + 1, a + MineLayout.GRID_WIDTH}) {
					// Skips indices past the grid and the east link from the last column, which
					// would otherwise wrap to column 0 of the next row.
					if (b >= MineLayout.NODES || b == a + 1 && a % MineLayout.GRID_WIDTH == MineLayout.GRID_WIDTH - 1) continue;
					boolean reserved = false;
					for (MineLayoutPlan.Stair flight : plan.stairs()) {
						// Edges that cross an area reserved by any stair flight are left out so
						// corridors never cut the stairs.
						if (flight.reserves(x(a), z(a), x(b), z(b))) {
							reserved = true;
							break;
						}
					}
					if (!reserved) edges.add(new Edge(a, b));
				}
			}
			Collections.shuffle(edges, new Random(random.nextLong()));
			int[] groups = new int[MineLayout.NODES];
			for (int i = 0; i < MineLayout.NODES; i++) groups[i] = i;
			ArrayList<Edge> chosen = new ArrayList<>();
			for (Edge edge : edges) {
				int a = edge.a();
				int b = edge.b();
				int ra = root(groups, a);
				int rb = root(groups, b);
				// A Kruskal-style merge: an edge between different groups is always taken, an edge
				// within one group only at EXTRA_CONNECTION_CHANCE; when ra equals rb the
				// assignment changes nothing.
				if (ra != rb || random.nextFloat() < EXTRA_CONNECTION_CHANCE) {
					groups[ra] = rb;
					chosen.add(edge);
					// Because b > a, x(b) >= x(a) and z(b) >= z(a), so the box runs 3 wide and 3
					// high from one node to the next; equal x means the corridor runs along z
					// (SOUTH), otherwise EAST.
					place(level, new BoundingBox(
								x(a) - 1, y, z(a) - 1,
								x(b) + 1, y + 2, z(b) + 1),
							x(a) == x(b) ? Direction.SOUTH : Direction.EAST, random);
				}
			}

			// Corridor supports or other solid blocks may sit on the centre line between the
			// nodes, so any block with a collision shape there is replaced at foot and head
			// height.
			for (Edge edge : chosen) {
				for (BlockPos p : BlockPos.betweenClosed(
						x(edge.a()), y, z(edge.a()), x(edge.b()),
						y + 1, z(edge.b()))) {
					if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) {
						level.setBlock(p, Blocks.CAVE_AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
					}
				}
			}

			// Stair reservations can remove edges, so any node left outside node 0's group aborts
			// the build.
			for (int n = 1; n < MineLayout.NODES; n++) {
				if (root(groups, n) != root(groups, 0)) throw new IllegalStateException("Disconnected mine graph");
			}
			// Opens a 3x3, two-high hub at every node so corridors meeting there always join.
			for (int n = 0; n < MineLayout.NODES; n++) {
				for (BlockPos p : BlockPos.betweenClosed(
						x(n) - 1, y, z(n) - 1,
						x(n) + 1, y + 1, z(n) + 1)) {
					level.setBlock(p, Blocks.CAVE_AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
				}
			}
		}

		int y = MineChunkGenerator.FEET;
		// Clears a 9x9, three-high space around the origin at FEET height.
		for (BlockPos p : BlockPos.betweenClosed(-4, y, -4, 4, y + 2, 4)) {
			level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
		// Stairs are carved after all storeys so their air and planks override corridor blocks.
		buildStairs(level);

		// Recomputes the shape of every fence in the mine footprint from FEET up to y -17 from its
		// neighbours, since placements above skipped neighbour updates.
		for (BlockPos p : BlockPos.betweenClosed(MineLayout.MIN, y, MineLayout.MIN, MineLayout.MAX, -17, MineLayout.MAX)) {
			if (level.getBlockState(p).getBlock() instanceof FenceBlock) {
				level.setBlock(p, Block.updateFromNeighbourShapes(level.getBlockState(p), level, p), Block.UPDATE_CLIENTS);
			}
		}
		MineConnectivity.seal(level);
	}

	/** Carves the continuous stair flight and its landing passages. */
	private static void buildStairs(ServerLevel level) {
		for (MineLayoutPlan.Stair flight : MineLayoutPlan.get(level).stairs()) {
			BlockState stairs = Blocks.OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, flight.direction());
			// Eight steps, three wide: each gets a plank below, a stair block on even steps and a
			// plank on odd ones, and five blocks of headroom cleared above.
			for (int i = 0; i < 8; i++) {
				for (int width = -1; width <= 1; width++) {
					// Width offsets run along the clockwise side of the facing, so -1..1 spans the
					// flight across its direction.
					BlockPos at = flight.step(i).relative(flight.direction().getClockWise(), width);
					level.setBlock(at.below(), Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_CLIENTS);
					level.setBlock(at, i % 2 == 0 ? stairs : Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_CLIENTS);
					for (int dy = 1; dy <= 5; dy++) {
						level.setBlock(at.above(dy), Blocks.CAVE_AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
					}
				}
			}
			// Landing passages: at the lower end offsets -1 and 0 along the facing are cleared
			// three high; at the upper end offsets 1 and 2 are cleared five high.
			for (int width = -1; width <= 1; width++) {
				for (int offset = 0; offset < 2; offset++) {
					for (int dy = 0; dy < 5; dy++) {
						if (dy < 3) level.setBlock(flight.lower()
									.relative(flight.direction(), offset - 1)
									.relative(flight.direction().getClockWise(), width)
									.above(dy), Blocks.CAVE_AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
						level.setBlock(flight.upper()
								.relative(flight.direction(), offset + 1)
								.relative(flight.direction().getClockWise(), width)
								.above(dy), Blocks.CAVE_AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
					}
				}
			}
		}
	}

	/**
	 * Creates a vanilla corridor, serializes it and sets the spider-corridor flag "sc" to false
	 * and "hps" (spider already placed) to true, so the rebuilt piece places no cobweb spawner
	 * room; postProcess is clipped to the mine footprint between FLOOR and y -16.
	 */
	private static void place(ServerLevel level, BoundingBox box, Direction direction, RandomSource random) {
		MineshaftPieces.MineShaftCorridor original = new MineshaftPieces.MineShaftCorridor(
				0, random, box, direction, MineshaftStructure.Type.NORMAL);
		CompoundTag tag = original.createTag(StructurePieceSerializationContext.fromLevel(level));
		tag.putBoolean("sc", false);
		tag.putBoolean("hps", true);
		Corridor corridor = new Corridor(tag);
		BoundingBox bounds = new BoundingBox(
				MineLayout.MIN, MineChunkGenerator.FLOOR, MineLayout.MIN,
				MineLayout.MAX, -16, MineLayout.MAX);
		corridor.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(),
				random, bounds, new ChunkPos(0, 0), BlockPos.ZERO);
	}

	private MineArchitecture() {}
}
