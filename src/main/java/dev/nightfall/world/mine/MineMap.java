/*
 * Stores a snapshot of the mine's two floors, one byte per column, tagged with the id of the run
 * it was captured for, and paints it onto two vanilla map data objects, one per floor. ready()
 * compares the stored run id with the current MineRun and, on a mismatch, calls capture, which
 * only succeeds once the run is ready and every chunk under the map is loaded. mapId creates any
 * missing map data and repaints both maps whenever paintedRun lags behind run. ensureSupply puts
 * one map item into the run chest during PREP, once per run, and the event handlers remove a
 * player's marker from both maps on a dimension change or logout.
 */
package dev.nightfall.world.mine;

import dev.nightfall.Nightfall;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/// Two plain 128×128 vanilla maps, one per floor, painted from a captured cell grid of the mine.
@EventBusSubscriber(modid = "nightfall")
public final class MineMap extends SavedData {
	/**
	 * The grid is SIZE columns on each side. LAYER_SIZE is SIZE*SIZE and LENGTH covers two layers.
	 */
	public static final int SIZE = 110;
	public static final int LAYER_SIZE = 12100;
	public static final int LENGTH = 24200;

	/**
	 * Holds the id of the MineRun these cells were captured for. It stays empty until the first
	 * capture.
	 */
	private String run = "";
	private byte[] cells = new byte[0];
	private final int[] mapIds = {-1, -1};
	/**
	 * paintedRun is the run whose cells are drawn on the maps, and suppliedRun is the run for
	 * which a chest map was already placed or found.
	 */
	private String paintedRun = "";
	private String suppliedRun = "";

	public static MineMap get(ServerLevel level) {
		return level.getDataStorage().computeIfAbsent(new Factory<>(MineMap::new, MineMap::load), "nightfall_mine_map");
	}

	public static MineMap load(CompoundTag tag, HolderLookup.Provider registries) {
		MineMap map = new MineMap();
		map.run = tag.getString("Run");
		byte[] bytes = tag.getByteArray("Cells");
		// A Cells array of the wrong length is dropped, leaving the empty array so that ready()
		// captures again.
		if (bytes.length == LENGTH) map.cells = bytes;
		int[] ids = tag.getIntArray("MapIds");
		// Both ids stay at -1 unless exactly two were saved.
		if (ids.length == 2) System.arraycopy(ids, 0, map.mapIds, 0, 2);
		map.paintedRun = tag.getString("PaintedRun");
		map.suppliedRun = tag.getString("SuppliedRun");
		return map;
	}

	@Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		tag.putString("Run", run);
		tag.putByteArray("Cells", cells);
		tag.putIntArray("MapIds", mapIds);
		tag.putString("PaintedRun", paintedRun);
		tag.putString("SuppliedRun", suppliedRun);
		return tag;
	}

	public byte[] cells() {return cells.clone();}

	/**
	 * Layout is floor-major, then z rows, then x: floor 1, x=MIN, z=MIN+1 gives 12100+110.
	 */
	public static int index(int floor, int x, int z) {
		return floor * LAYER_SIZE + (z - MineLayout.MIN) * SIZE + x - MineLayout.MIN;
	}

	/// Picks the floor from the player's Y, with half a block of hysteresis around the middle so the
	/// map does not flicker while the player is on a stair.
	public static int floor(double y, int previous) {
		// Switching from floor 0 happens at y ≥ -20.5, and switching back from floor 1 happens at
		// y ≤ -21.5.
		double middle = -21.0;
		if (previous == 0) return y >= middle + .5 ? 1 : 0;
		if (previous == 1) return y <= middle - .5 ? 0 : 1;
		return y >= middle ? 1 : 0; // no known floor yet
	}

	/**
	 * True if the column lies inside any planned stair's footprint.
	 */
	public static boolean stair(ServerLevel level, int x, int z) {
		for (MineLayoutPlan.Stair stair : MineLayoutPlan.get(level).stairs())
			if (stair.contains(x, z)) return true;
		return false;
	}

	/// Records every column of both floors as wall, open or stair, once all chunks under the map are loaded.
	public static boolean capture(ServerLevel level) {
		MineRun run = MineRun.get(level);
		// Leaves the stored data untouched when the run is not ready.
		if (!run.ready) return false;
		for (int x = MineLayout.MIN_CHUNK; x <= MineLayout.MAX_CHUNK; x++) for (int z = MineLayout.MIN_CHUNK; z <= MineLayout.MAX_CHUNK; z++)
			if (!level.hasChunk(x, z)) return false; // every chunk covering the map must be loaded
		byte[] out = new byte[LENGTH];
		// Cell values are 2 for a stair, 1 for open and 0 for wall. A column is open when both the
		// feet block and the head block have no collision, and a stair takes precedence over open.
		for (int floor = 0; floor < 2; floor++) for (int z = MineLayout.MIN; z <= MineLayout.MAX; z++) for (int x = MineLayout.MIN; x <= MineLayout.MAX; x++) {
			BlockPos feet = new BlockPos(x, MineChunkGenerator.STOREYS[floor], z);
			boolean open = level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
				&& level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty();
			out[index(floor, x, z)] = (byte) (stair(level, x, z) ? 2 : open ? 1 : 0);
		}
		MineMap map = get(level);
		// Clearing paintedRun makes the next mapId call repaint both maps from these cells.
		map.cells = out; map.run = run.id; map.paintedRun = ""; map.setDirty();
		return true;
	}

	public static void sync(ServerLevel level) {
		if (level.players().isEmpty()) return; // nothing to do without players
		MineMap map = get(level);
		if (!map.ready(level)) return;
		map.ensureSupply(level);
	}

	@SubscribeEvent
	public static void changed(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) removeMarker(player);
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) removeMarker(player);
	}

	/**
	 * Marker decorations are keyed by the player's UUID string, so the key is removed from each
	 * existing floor map.
	 */
	private static void removeMarker(ServerPlayer player) {
		ServerLevel level = player.getServer().getLevel(MineDimension.KEY);
		if (level == null) return;
		for (int id : get(level).mapIds) {
			if (id < 0) continue;
			MapItemSavedData data = level.getMapData(new MapId(id));
			if (data != null) data.removeDecoration(player.getUUID().toString());
		}
	}

	/**
	 * True when the cells match the current run and have full length; otherwise it tries capture,
	 * which keeps failing until the chunks are loaded.
	 */
	public boolean ready(ServerLevel level) {return run.equals(MineRun.get(level).id) && cells.length == LENGTH || capture(level);}
	/**
	 * Returns -1 when the stack has no map id or an id that is neither of the two floor maps.
	 */
	public int floorFor(MapId id) {return id == null ? -1 : id.id() == mapIds[0] ? 0 : id.id() == mapIds[1] ? 1 : -1;}

	/**
	 * Checks both floors on every call, so a missing or stale map of the other floor is repaired
	 * as well. Missing data is created at scale 0, centred on 0,0, in the mine dimension.
	 */
	public MapId mapId(ServerLevel level, int floor) {
		boolean repaint = !paintedRun.equals(run);
		for (int f = 0; f < 2; f++) {
			MapId id = mapIds[f] < 0 ? null : new MapId(mapIds[f]);
			MapItemSavedData data = id == null ? null : level.getMapData(id);
			if (data == null) {
				id = level.getFreeMapId();
				mapIds[f] = id.id();
				data = MapItemSavedData.createFresh(0, 0, (byte) 0, false, false, MineDimension.KEY);
				level.setMapData(id, data);
				paint(data, f);
				setDirty();
			} else if (repaint) paint(data, f);
		}
		// paintedRun is set only after both maps have been repainted.
		if (repaint) {paintedRun = run; setDirty();}
		return new MapId(mapIds[floor]);
	}

	private void paint(MapItemSavedData data, int floor) {
		byte paper = MapColor.SAND.getPackedId(MapColor.Brightness.NORMAL);
		byte rock = MapColor.COLOR_BROWN.getPackedId(MapColor.Brightness.LOW);
		byte path = MapColor.SAND.getPackedId(MapColor.Brightness.HIGH);
		byte stair = MapColor.COLOR_LIGHT_BLUE.getPackedId(MapColor.Brightness.NORMAL);
		byte ink = MapColor.COLOR_BLACK.getPackedId(MapColor.Brightness.NORMAL);
		// Fills the whole 128×128 canvas with paper, then draws cells at 64+x, 64+z so that world
		// 0,0 sits at the map centre.
		for (int z = 0; z < 128; z++) for (int x = 0; x < 128; x++) data.setColor(x, z, paper);
		for (int z = MineLayout.MIN; z <= MineLayout.MAX; z++) for (int x = MineLayout.MIN; x <= MineLayout.MAX; x++) {
			int cell = cells[index(floor, x, z)];
			byte color = cell == 2 ? stair : cell == 1 ? path : rock;
			data.setColor(64 + x, 64 + z, color);
		}
		// Draws floor+1 vertical ink bars six pixels tall: one bar at x 62 for floor 0, and bars
		// at 62 and 66 for floor 1.
		for (int n = 0; n <= floor; n++) for (int y = 2; y <= 7; y++) data.setColor(62 + n * 4, y, ink);
		data.setDirty();
	}

	public void ensureSupply(ServerLevel level) {
		MineRun state = MineRun.get(level);
		// Acts only in the PREP phase and at most once per run id.
		if (!state.ready || !state.phase.equals("PREP") || state.id.equals(suppliedRun)) return;
		if (!(level.getBlockEntity(MineRun.CHEST) instanceof ChestBlockEntity chest)) return;
		// A mine map already in any slot counts as supplied.
		for (int i = 0; i < chest.getContainerSize(); i++) if (chest.getItem(i).is(Nightfall.MINE_MAP.get())) {
			suppliedRun = state.id; setDirty(); return;
		}
		// Searches from slot 5 onward. If none of those slots is empty, suppliedRun is left
		// unchanged and a later call tries again.
		for (int i = 5; i < chest.getContainerSize(); i++) if (chest.getItem(i).isEmpty()) {
			chest.setItem(i, new ItemStack(Nightfall.MINE_MAP.get())); chest.setChanged();
			suppliedRun = state.id; setDirty(); return;
		}
	}
}
