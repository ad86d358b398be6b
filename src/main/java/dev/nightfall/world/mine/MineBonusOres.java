/*
 * Stores, per world, the packed positions of up to five iron and four gold bonus ores together
 * with the id of the run they were made for. generate clears the sets, records the run id and,
 * from stage 2 on, turns shuffled exposed deepslate blocks into ore; kind reports a position's ore
 * only while the stored id matches the current MineRun, and consumed removes one.
 */
package dev.nightfall.world.mine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;

/** Limited high-reward exposed ore caches for the current round. */
public final class MineBonusOres extends SavedData {
	/**
	 * Positions are stored as BlockPos.asLong values.
	 */
	public final Set<Long> iron = new HashSet<>();
	public final Set<Long> gold = new HashSet<>();
	/**
	 * Run id the sets belong to; stays empty until generate runs.
	 */
	private String run = "";

	public static MineBonusOres get(ServerLevel level) {
		return level.getDataStorage().computeIfAbsent(
				new SavedData.Factory<>(MineBonusOres::new, MineBonusOres::load), "nightfall_mine_bonus");
	}

	public static MineBonusOres load(CompoundTag tag, HolderLookup.Provider registries) {
		MineBonusOres data = new MineBonusOres();
		data.run = tag.getString("Run");
		// Caps match the largest counts generate can produce: up to 5 iron at stage 5 or higher,
		// up to 4 gold below it.
		for (long pos : tag.getLongArray("Iron")) if (data.iron.size() < 5) data.iron.add(pos);
		for (long pos : tag.getLongArray("Gold")) if (data.gold.size() < 4) data.gold.add(pos);
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		tag.putString("Run", run);
		tag.putLongArray("Iron", iron.stream().mapToLong(Long::longValue).toArray());
		tag.putLongArray("Gold", gold.stream().mapToLong(Long::longValue).toArray());
		return tag;
	}

	public int kind(ServerLevel level, BlockPos pos) {
		// Returns 1 for iron, 2 for gold and 0 for neither or for sets left from another run.
		return run.equals(MineRun.get(level).id)
				? iron.contains(pos.asLong()) ? 1 : gold.contains(pos.asLong()) ? 2 : 0 : 0;
	}

	public void consumed(BlockPos pos) {
		iron.remove(pos.asLong()); gold.remove(pos.asLong()); setDirty();
	}

	public static void generate(ServerLevel level, MineRun run) {
		MineBonusOres data = get(level);
		data.iron.clear(); data.gold.clear(); data.run = run.id; data.setDirty();
		// The sets are cleared before this check, so runs below stage 2 have no caches at all.
		if (run.stage < 2) return;
		ArrayList<BlockPos> candidates = new ArrayList<>();
		// Scans x and z from -54 to 53 one block above each storey, skipping the 13x13 centre and
		// unloaded chunks.
		for (int y : MineChunkGenerator.STOREYS) for (int x = -54; x < 54; x++) for (int z = -54; z < 54; z++) {
			BlockPos p = new BlockPos(x, y + 1, z);
			if ((Math.abs(x) < 7 && Math.abs(z) < 7) || !level.hasChunkAt(p) || !level.getBlockState(p).is(Blocks.DEEPSLATE)) continue;
			// Deepslate qualifies when some horizontal neighbour and the block below that
			// neighbour are both air, so the ore face is exposed.
			for (Direction direction : Direction.Plane.HORIZONTAL)
				if (level.getBlockState(p.relative(direction)).isAir() && level.getBlockState(p.relative(direction).below()).isAir()) {
					candidates.add(p); break;
				}
		}
		Collections.shuffle(candidates, new Random(level.random.nextLong()));
		// Stage 5 or higher gives 4-5 iron and 1 gold, lower stages give 1-2 iron and 3-4 gold;
		// iron is filled first, then gold.
		int irons = run.stage >= 5 ? 4 + level.random.nextInt(2) : 1 + level.random.nextInt(2);
		int golds = run.stage >= 5 ? 1 : 3 + level.random.nextInt(2);
		for (BlockPos p : candidates) {
			if (data.iron.size() < irons) { data.iron.add(p.asLong()); level.setBlockAndUpdate(p, Blocks.DEEPSLATE_IRON_ORE.defaultBlockState()); }
			else if (data.gold.size() < golds) { data.gold.add(p.asLong()); level.setBlockAndUpdate(p, Blocks.DEEPSLATE_GOLD_ORE.defaultBlockState()); }
			else break;
		}
	}
}
