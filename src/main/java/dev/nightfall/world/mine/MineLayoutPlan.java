/*
 * Keeps a per-round seed and the stair sites derived from it. Only the seed and a ready flag are
 * saved. load rebuilds the list by running choose again with the same seed, so choose must stay
 * deterministic for saved worlds to keep their stairs. newRound draws a fresh seed from the level
 * random and marks the data dirty. Each Stair is a straight eight-step flight that climbs one
 * storey from its lower landing to its upper landing.
 */
package dev.nightfall.world.mine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Round seed plus the stair sites chosen from it. */
public final class MineLayoutPlan extends SavedData {
	/**
	 * (x, z) is the bottom landing at FEET height, and direction is the way the flight climbs.
	 */
	public record Stair(int x, int z, Direction direction) {
		public BlockPos lower() {return new BlockPos(x, MineChunkGenerator.FEET, z);}
		public BlockPos upper() {return lower().relative(direction, 8).above(MineChunkGenerator.STOREY_HEIGHT);}
		/**
		 * Step i sits i+1 blocks out and rises one block every two steps, so steps 0 and 1 are at
		 * FEET and step 7 is at FEET+3.
		 */
		public BlockPos step(int i) {return lower().relative(direction, i + 1).above(i / 2);}
		/**
		 * Tests the three-wide footprint of the eight steps, one column either side of the centre
		 * line; for an EAST flight from (0,0) that is x 1..8, z -1..1.
		 */
		public boolean contains(int px, int pz) {
			for (int i = 0; i < 8; i++)
				for (int w = -1; w <= 1; w++) {
					BlockPos p = step(i).relative(direction.getClockWise(), w);
					if (p.getX() == px && p.getZ() == pz) return true;
				}
			return false;
		}
		/**
		 * True when the two columns are the two landings, in either order.
		 */
		public boolean reserves(int ax, int az, int bx, int bz) {
			BlockPos top = upper();
			return ax == x && az == z && bx == top.getX() && bz == top.getZ()
				|| bx == x && bz == z && ax == top.getX() && az == top.getZ();
		}
		/**
		 * The box between the landings, widened by 3 blocks on x and z, serves as the spacing zone
		 * when sites are picked.
		 */
		private AABB area() {
			return new AABB(Vec3.atLowerCornerOf(lower()), Vec3.atLowerCornerOf(upper())).inflate(3, 0, 3);
		}
	}

	private long seed;
	private List<Stair> stairs = List.of();

	public long seed() {return seed;}
	public List<Stair> stairs() {return stairs;}
	public static MineLayoutPlan get(ServerLevel level) {
		return level.getDataStorage().computeIfAbsent(new Factory<>(MineLayoutPlan::new, MineLayoutPlan::load), "nightfall_mine_layout");
	}

	public static MineLayoutPlan load(CompoundTag tag, HolderLookup.Provider registries) {
		MineLayoutPlan plan = new MineLayoutPlan();
		plan.seed = tag.getLong("Seed");
		// Stairs are rebuilt only when a non-empty list was saved; otherwise the list stays empty.
		if (tag.getBoolean("Ready")) plan.stairs = choose(plan.seed);
		return plan;
	}

	@Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		tag.putLong("Seed", seed);
		tag.putBoolean("Ready", !stairs.isEmpty());
		return tag;
	}

	public static MineLayoutPlan newRound(ServerLevel level) {
		MineLayoutPlan plan = get(level);
		plan.seed = level.random.nextLong();
		plan.stairs = choose(plan.seed);
		plan.setDirty();
		return plan;
	}

	public static List<Stair> choose(long seed) {
		Random random = new Random(seed);
		// Picks between 2 and 5 stairs.
		int count = 2 + random.nextInt(4);
		ArrayList<Stair> candidates = new ArrayList<>();
		// A 10×10 grid of landings from -40 to 32 in steps of 8, with two directions each, gives
		// up to 200 candidates.
		for (int x = -40; x <= 32; x += 8)
			for (int z = -40; z <= 32; z += 8)
				for (Direction dir : List.of(Direction.EAST, Direction.SOUTH)) {
					Stair stair = new Stair(x, z, dir);
					// Skips any candidate whose padded area meets the fixed box around the origin.
					if (stair.area().intersects(new AABB(-6, -24, -6, 7, -18, 7))) continue;
					// Half the time the flight is flipped so that it starts at the old upper
					// landing and climbs back the opposite way.
					candidates.add(random.nextBoolean() ? stair
						: new Stair(stair.upper().getX(), stair.upper().getZ(), dir.getOpposite()));
				}
		// Shuffling with the same seeded Random keeps the result reproducible from the seed alone.
		Collections.shuffle(candidates, random);
		ArrayList<Stair> result = new ArrayList<>();
		for (Stair stair : candidates) {
			// Greedy pick: a candidate is kept only if its area touches no area already kept.
			if (result.stream().noneMatch(s -> s.area().intersects(stair.area()))) result.add(stair);
			if (result.size() == count) break;
		}
		// Fails rather than return fewer sites than count.
		if (result.size() != count) throw new IllegalStateException("Not enough separated mine stair sites");
		return List.copyOf(result);
	}
}
