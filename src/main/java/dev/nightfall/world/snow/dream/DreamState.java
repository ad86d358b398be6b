/*
 * Saved data for the dream arena, kept in level data storage under "nightfall_dream". It holds the
 * layout (rooms, lectern, chest, hearth positions), the run phase and timers, block states saved
 * under packed positions for lights, hidden walls and dark carpets, and the players and actors
 * taking part. Callers change the public fields directly and then mark the data dirty. save writes
 * every field under a fixed key, and load reads them back with defaults, bounds and size caps.
 */
package dev.nightfall.world.snow.dream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;

public final class DreamState extends SavedData {
	/**
	 * box is the room's playable volume, sample a standing spot inside it, and floor is 1 or 2,
	 * split at y 80 when the arena is built.
	 */
	public record Room(BoundingBox box, BlockPos sample, int floor) {}
	/**
	 * A fresh state gets a random id; a loaded state takes the saved one.
	 */
	public String id = UUID.randomUUID().toString();
	public String phase = "PREP";
	public String reason = "";
	public boolean ready, rewardIssued, rewardClaimed;

	public int stage = 1;

	/**
	 * returnTicks is -1 whenever no value is stored or a STUB_RETURN phase is reset on load.
	 */
	public int hearthVersion, selectionVersion, returnDelay, returnTicks = -1;
	/**
	 * Tick-based counters with starting defaults. On load, a missing NextDark, NextPatrol or
	 * NextBlackout reads as 0 rather than these defaults, and duration is raised to at least 200.
	 */
	public int elapsed, duration = 12000, nextDark = 600, nextPatrol = 1000, nextBlackout = 1400,
			nextWindow = 900, nextCarpet = 600, flash, patrolUntil;

	/**
	 * Stage 3 and above gives 4, earlier stages 5.
	 */
	public int shadowCapacity()
	{
		return stage >= 3 ? 4 : 5;
	}
	/**
	 * lastPatrolSpawn stays null until assigned and is saved only when set.
	 */
	public BlockPos lectern = BlockPos.ZERO, chest = BlockPos.ZERO, lastPatrolSpawn;
	public final List<Room> rooms = new ArrayList<>();
	public final List<BlockPos> furnaces = new ArrayList<>();
	/**
	 * Insertion-ordered maps keep the order through save and load, so the load caps keep the
	 * earliest entries.
	 */
	public final Map<Long, CompoundTag> lights = new LinkedHashMap<>();
	public final Map<Long, CompoundTag> hiddenWalls = new LinkedHashMap<>();
	public final Map<Long, CompoundTag> darkCarpets = new LinkedHashMap<>();
	public final Set<UUID> players = new HashSet<>();
	public final Map<UUID, String> actors = new HashMap<>();
	/**
	 * Maps an actor's UUID to an integer saved with that actor under "Room"; it is written only
	 * for actors that also appear in actors.
	 */
	public final Map<UUID, Integer> small = new HashMap<>();
	public final Map<UUID, Boolean> safeCache = new HashMap<>();

	/**
	 * Returns the stored instance, loading it or creating a new one if none exists.
	 */
	public static DreamState get(ServerLevel l) {
		return l.getDataStorage().computeIfAbsent(new Factory<>(DreamState::new, DreamState::load),
				"nightfall_dream");
	}

	public boolean running() {
		return phase.equals("RUNNING");
	}

	/**
	 * Index of the first room whose box contains p, or -1. Overlapping boxes resolve to the
	 * earlier room.
	 */
	public int roomAt(BlockPos p) {
		for (int i = 0; i < rooms.size(); i++) if (rooms.get(i).box.isInside(p)) return i;
		return -1;
	}

	/**
	 * Missing keys read as 0, false or an empty string, so defaults are restored only where
	 * explicitly handled. Lists are capped: 128 rooms, 128 lights, 32 hidden walls, 65536 carpets
	 * and 16 actors; players are not capped.
	 */
	private static DreamState load(CompoundTag t, HolderLookup.Provider lookup) {
		DreamState d = new DreamState();
		d.id = t.getString("Id");
		d.phase = t.getString("Phase");
		if (d.phase.isEmpty()) d.phase = "PREP";
		d.returnDelay = Math.max(0, t.getInt("ReturnDelay"));
		d.selectionVersion = t.getInt("SelectionVersion");
		// A missing Stage reads as 0 and is raised to 1; values above 5 become 5.
		d.stage = Math.clamp(t.getInt("Stage"), 1, 5);
		d.returnTicks = t.contains("ReturnTicks") ? t.getInt("ReturnTicks") : -1;
		d.rewardIssued = t.getBoolean("RewardIssued");
		d.rewardClaimed = t.getBoolean("RewardClaimed");
		d.ready = t.getBoolean("Ready");
		d.hearthVersion = t.getInt("HearthVersion");
		d.reason = t.getString("Reason");
		d.elapsed = t.getInt("Elapsed");
		d.duration = Math.max(200, t.getInt("Duration"));
		d.nextDark = t.getInt("NextDark");
		d.nextPatrol = t.getInt("NextPatrol");
		d.nextBlackout = t.getInt("NextBlackout");
		// Only these two timers fall back to their field defaults when absent.
		d.nextWindow = t.contains("NextWindow") ? t.getInt("NextWindow") : 900;
		d.nextCarpet = t.contains("NextCarpet") ? t.getInt("NextCarpet") : 600;
		d.flash = t.getInt("Flash");
		d.patrolUntil = t.getInt("PatrolUntil");
		if (t.contains("LastPatrolSpawn")) d.lastPatrolSpawn = BlockPos.of(t.getLong("LastPatrolSpawn"));
		d.lectern = BlockPos.of(t.getLong("Lectern"));
		d.chest = BlockPos.of(t.getLong("Chest"));
		for (long p : t.getLongArray("Furnaces")) d.furnaces.add(BlockPos.of(p));
		ListTag list = t.getList("Rooms", Tag.TAG_COMPOUND);
		for (int i = 0; i < Math.min(128, list.size()); i++) {
			CompoundTag r = list.getCompound(i);
			int[] b = r.getIntArray("Box");
			// A box array without exactly six values drops that room.
			if (b.length == 6)
				d.rooms.add(new Room(new BoundingBox(b[0], b[1], b[2], b[3], b[4], b[5]),
						BlockPos.of(r.getLong("Sample")), r.getInt("Floor")));
		}
		list = t.getList("Lights", Tag.TAG_COMPOUND);
		for (int i = 0; i < Math.min(128, list.size()); i++) {
			CompoundTag r = list.getCompound(i);
			d.lights.put(r.getLong("Pos"), r.getCompound("State"));
		}
		list = t.getList("HiddenWalls", Tag.TAG_COMPOUND);
		for (int i = 0; i < Math.min(32, list.size()); i++) {
			CompoundTag r = list.getCompound(i);
			d.hiddenWalls.put(r.getLong("Pos"), r.getCompound("State"));
		}
		list = t.getList("DarkCarpets", Tag.TAG_COMPOUND);
		// Each carpet entry keeps its whole compound, Pos key included; entries without State are
		// dropped.
		for (int i = 0; i < Math.min(65536, list.size()); i++) {
			CompoundTag r = list.getCompound(i);
			if (r.contains("State"))
				d.darkCarpets.put(r.getLong("Pos"), r.copy());
		}
		list = t.getList("Players", Tag.TAG_COMPOUND);
		for (int i = 0; i < list.size(); i++) if (list.getCompound(i).hasUUID("Id"))
			d.players.add(list.getCompound(i).getUUID("Id"));
		list = t.getList("Actors", Tag.TAG_COMPOUND);
		for (int i = 0; i < Math.min(16, list.size()); i++) {
			CompoundTag a = list.getCompound(i);
			if (a.hasUUID("Id")) {
				UUID id = a.getUUID("Id");
				d.actors.put(id, a.getString("Role"));
				if (a.contains("Room")) d.small.put(id, a.getInt("Room"));
			}
		}
		// A STUB_RETURN phase is never resumed after loading; it goes back to PREP with both
		// return counters cleared.
		if (d.phase.equals("STUB_RETURN")) {
			d.phase = "PREP";
			d.returnTicks = -1;
			d.returnDelay = 0;
		}
		return d;
	}

	@Override
	public CompoundTag save(CompoundTag t, HolderLookup.Provider lookup) {
		t.putInt("ReturnDelay", returnDelay);
		t.putInt("SelectionVersion", selectionVersion);
		t.putInt("Stage", stage);
		t.putInt("ReturnTicks", returnTicks);
		t.putBoolean("RewardIssued", rewardIssued);
		t.putBoolean("RewardClaimed", rewardClaimed);
		t.putString("Id", id);
		t.putString("Phase", phase);
		t.putString("Reason", reason);
		t.putBoolean("Ready", ready);
		t.putInt("HearthVersion", hearthVersion);
		t.putInt("Elapsed", elapsed);
		t.putInt("Duration", duration);
		t.putInt("NextDark", nextDark);
		t.putInt("NextPatrol", nextPatrol);
		t.putInt("NextBlackout", nextBlackout);
		t.putInt("NextWindow", nextWindow);
		t.putInt("NextCarpet", nextCarpet);
		t.putInt("Flash", flash);
		t.putInt("PatrolUntil", patrolUntil);
		if (lastPatrolSpawn != null) t.putLong("LastPatrolSpawn", lastPatrolSpawn.asLong());
		t.putLong("Lectern", lectern.asLong());
		t.putLong("Chest", chest.asLong());
		// Positions are stored as packed longs; load unpacks them with BlockPos.of.
		t.putLongArray("Furnaces", furnaces.stream().mapToLong(BlockPos::asLong).toArray());
		ListTag list = new ListTag();
		for (Room r : rooms) {
			CompoundTag a = new CompoundTag();
			BoundingBox b = r.box;
			a.putIntArray("Box",
					new int[] { b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ() });
			a.putLong("Sample", r.sample.asLong());
			a.putInt("Floor", r.floor);
			list.add(a);
		}
		t.put("Rooms", list);
		list = new ListTag();
		for (var e : lights.entrySet()) {
			CompoundTag a = new CompoundTag();
			a.putLong("Pos", e.getKey());
			a.put("State", e.getValue());
			list.add(a);
		}
		t.put("Lights", list);
		list = new ListTag();
		for (var e : hiddenWalls.entrySet()) {
			CompoundTag a = new CompoundTag();
			a.putLong("Pos", e.getKey());
			a.put("State", e.getValue());
			list.add(a);
		}
		t.put("HiddenWalls", list);
		list = new ListTag();
		for (var e : darkCarpets.entrySet()) {
			// Writes a copy of the stored compound with Pos added, matching the shape load
			// expects.
			CompoundTag a = e.getValue().copy();
			a.putLong("Pos", e.getKey());
			list.add(a);
		}
		t.put("DarkCarpets", list);
		list = new ListTag();
		for (UUID p : players) {
			CompoundTag a = new CompoundTag();
			a.putUUID("Id", p);
			list.add(a);
		}
		t.put("Players", list);
		list = new ListTag();
		for (var e : actors.entrySet()) {
			CompoundTag a = new CompoundTag();
			a.putUUID("Id", e.getKey());
			a.putString("Role", e.getValue());
			// The room entry is written only when small has a value for this actor, and load
			// restores it only when present.
			if (small.containsKey(e.getKey())) a.putInt("Room", small.get(e.getKey()));
			list.add(a);
		}
		t.put("Actors", list);
		return t;
	}
}
