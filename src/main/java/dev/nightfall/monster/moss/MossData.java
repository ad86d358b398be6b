/*
 * Holds one level's moss state as SavedData: position-keyed entries with stage, remaining ticks
 * and an automatic flag, protection expiry ticks, a pause switch and per-player next-attempt
 * ticks. get fetches or creates the instance through the level's data storage, load rebuilds it
 * from NBT and save writes it back. nextAttempts is never written, so schedules start over after a
 * reload. Code that mutates the fields has to call setDirty, as the pause command does, or the
 * change is not saved.
 */
package dev.nightfall.monster.moss;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Bounded persistent source of truth for every server-side moss block.
 *
 * Entries are keyed by {@link BlockPos}, capped at {@link #MAX_ENTRIES} and saved per level.
 */
public final class MossData extends SavedData {
    /**
     * MAX_ENTRIES caps both maps on load and stops the director's natural spawning once it is
     * reached. CRUMBLE_TICKS bounds remaining on load for stage 3 entries, and GROWTH_TICKS bounds
     * it for stages 1 and 2.
     */
    public static final int MAX_ENTRIES = 2048;
    public static final int CRUMBLE_TICKS = 100; // 5s
    public static final int GROWTH_TICKS = 300;

    public static final class Entry {
        public final Block block; // original block
        public int stage;
        public int remaining;
        public boolean automatic;

        Entry(Block block, int stage, int remaining) {
            this.block = block;
            this.stage = stage;
            this.remaining = remaining;
        }
    }

    /**
     * LinkedHashMap keeps insertion order, so save writes entries in that order and the cap
     * applied on load keeps the earliest ones.
     */
    final Map<BlockPos, Entry> entries = new LinkedHashMap<>();
    /**
     * Maps a position to the game tick until which it is protected. protectedAt treats the stored
     * tick itself as already expired.
     */
    final Map<BlockPos, Long> protectedUntil = new LinkedHashMap<>();
    final Map<UUID, Long> nextAttempts = new HashMap<>();
    public boolean paused;

    public static MossData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(MossData::new, MossData::load), "nightfall_moss");
    }

    public int stage(BlockPos pos) {
        Entry e = entries.get(pos);
        return e == null ? 0 : e.stage;
    }

    public int size() { return entries.size(); }

    public boolean protectedAt(BlockPos pos, long gameTime) {
        // With until 1000, game time 999 is protected and 1000 is not. An absent position defaults
        // to 0, so it is never protected at non-negative times.
        return protectedUntil.getOrDefault(pos, 0L) > gameTime;
    }

    public static MossData load(CompoundTag tag, HolderLookup.Provider provider) {
        MossData data = new MossData();
        data.paused = tag.getBoolean("paused");
        for (Tag raw : tag.getList("entries", Tag.TAG_COMPOUND)) {
            // Stored entries beyond 2048 are dropped. A repeated position overwrites the earlier
            // entry without growing the map.
            if (data.entries.size() >= MAX_ENTRIES) break;
            CompoundTag t = (CompoundTag) raw;
            ResourceLocation id = ResourceLocation.tryParse(t.getString("block"));
            // Skip unknown ids instead of resolving them to the registry default.
            if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) continue;
            // Stored values are clamped rather than rejected. For example, stage 5 with remaining
            // 900 loads as stage 3 with remaining 100, and stage 0 loads as stage 1.
            int stage = Math.clamp(t.getInt("stage"), 1, 3);
            Entry entry = new Entry(BuiltInRegistries.BLOCK.get(id), stage,
                Math.clamp(t.getInt("remaining"), 1, stage == 3 ? CRUMBLE_TICKS : GROWTH_TICKS));
            entry.automatic = t.getBoolean("automatic");
            data.entries.put(BlockPos.of(t.getLong("pos")), entry);
        }
        for (Tag raw : tag.getList("protection", Tag.TAG_COMPOUND)) {
            if (data.protectedUntil.size() >= MAX_ENTRIES) break;
            CompoundTag t = (CompoundTag) raw;
            // Protection records are not checked against entries, so a position can be protected
            // without holding moss.
            data.protectedUntil.put(BlockPos.of(t.getLong("pos")), t.getLong("until"));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putBoolean("paused", paused);
        ListTag list = new ListTag();
        entries.forEach((pos, e) -> {
            CompoundTag t = new CompoundTag();
            t.putLong("pos", pos.asLong());
            t.putString("block", BuiltInRegistries.BLOCK.getKey(e.block).toString());
            t.putInt("stage", e.stage);
            t.putInt("remaining", e.remaining);
            t.putBoolean("automatic", e.automatic);
            list.add(t);
        });
        tag.put("entries", list);
        ListTag protection = new ListTag();
        protectedUntil.forEach((pos, until) -> {
            CompoundTag t = new CompoundTag();
            t.putLong("pos", pos.asLong());
            t.putLong("until", until);
            protection.add(t);
        });
        tag.put("protection", protection);
        return tag;
    }
}
