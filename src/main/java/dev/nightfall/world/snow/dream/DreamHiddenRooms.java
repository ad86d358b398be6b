/*
 * apply acts only in stages 4 and 5, and only when hiddenWalls is empty, so an empty map marks
 * that no sealing is in place. It shuffles the rooms and finds door blocks in the ring just
 * outside each room's box, on its lowest three layers. It saves their states in hiddenWalls by
 * packed position and then sets planks in their place. restore writes the saved states back and
 * removes each entry it restores.
 */
package dev.nightfall.world.snow.dream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Seals the doors of a few random rooms in stages 4 and 5, and restores them. */
public final class DreamHiddenRooms {
	public static void apply(ServerLevel level, DreamState state) {
		if (state.stage != 4 && state.stage != 5 || !state.hiddenWalls.isEmpty())
			return;
		ArrayList<DreamState.Room> candidates = new ArrayList<>(state.rooms);
		// An in-place Fisher–Yates shuffle driven by the level's random source, so the sealed
		// rooms change from run to run.
		for (int i = candidates.size() - 1; i > 0; i--)
			Collections.swap(candidates, i, level.random.nextInt(i + 1));
		int rooms = 0;
		for (var room : candidates) {
			var sealed = new ArrayList<BlockPos>();
			BoundingBox box = room.box();
			// Only positions one block outside the box count: for a box spanning x 10 to 14, only
			// x 9 and x 15 pass, plus the z edges.
			for (int x = box.minX() - 1; x <= box.maxX() + 1; x++)
				for (int z = box.minZ() - 1; z <= box.maxZ() + 1; z++) {
					boolean edge = x == box.minX() - 1 || x == box.maxX() + 1 || z == box.minZ() - 1
							|| z == box.maxZ() + 1;
					if (!edge)
						continue;
					for (int y = box.minY(); y <= box.minY() + 2; y++) {
						BlockPos at = new BlockPos(x, y, z);
						if (level.getBlockState(at).getBlock() instanceof DoorBlock)
							sealed.add(at);
					}
				}
			// Rooms with no doors do not count toward the limit.
			if (sealed.isEmpty())
				continue;
			for (BlockPos at : sealed) {
				state.hiddenWalls.put(at.asLong(), NbtUtils.writeBlockState(level.getBlockState(at)));
			}
			for (BlockPos at : sealed) {
				level.setBlock(at, Blocks.DARK_OAK_PLANKS.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
			// The loop stops after 2 sealed rooms in stage 4 and 3 in stage 5, or sooner if fewer
			// rooms have doors.
			if (++rooms >= (state.stage == 5 ? 3 : 2))
				break;
		}
		state.setDirty();
	}

	public static void restore(ServerLevel level, DreamState state) {
		if (state.hiddenWalls.isEmpty())
			return;
		var it = state.hiddenWalls.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Long, CompoundTag> entry = it.next();
			BlockPos at = BlockPos.of(entry.getKey());
			// Walls in unloaded chunks are skipped and kept in the map, so a later restore can
			// put them back.
			if (level.hasChunkAt(at)) {
				level.setBlock(at, NbtUtils.readBlockState(level.registryAccess()
						.lookupOrThrow(Registries.BLOCK), entry.getValue()), Block.UPDATE_CLIENTS);
				it.remove();
			}
		}
		state.setDirty();
	}

	private DreamHiddenRooms() {
	}
}
