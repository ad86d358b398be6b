/*
 * Persists which centipede UUID holds the single slot, until what deadline, and where that owner
 * was last seen. get keeps the record in a mine level's own storage, and for any other level in
 * the overworld's storage. claim takes or renews the slot, remember updates the location only for
 * the current owner, and release empties the slot. Every change calls setDirty so the next save
 * writes it.
 */
package dev.nightfall.monster.centipede;

import dev.nightfall.i18n.Text;
import dev.nightfall.world.mine.MineDimension;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved record of the single centipede owner, its claim deadline and its last known location. */
public final class CentipedePopulation extends SavedData {
    private UUID owner;
    private long deadline;
    private BlockPos lastPosition;

    private String lastDimension = "";

    public void remember(CentipedeEntity entity) {
        // Entities other than the owner are ignored; while no owner is set, equals(null) is false,
        // so nothing is recorded.
        if (!entity.getUUID().equals(owner)) return;
        BlockPos pos = entity.blockPosition();
        String dimension = entity.level().dimension().location().toString();
        // The record is only marked dirty when the block or dimension actually changes, so a
        // centipede standing still causes no saves.
        if (!pos.equals(lastPosition) || !dimension.equals(lastDimension)) {
            lastPosition = pos;
            lastDimension = dimension;
            setDirty();
        }
    }

    public UUID owner() { return owner; }
    /**
     * A null position means nothing has been remembered since the last change of owner or since a
     * load without a stored position.
     */
    public String lastLocation() { return lastPosition == null ? Text.key("text.nightfall.centipede_population.403") : lastDimension + " | " + lastPosition.toShortString() + Text.key("text.nightfall.centipede_population.404"); }

    public static CentipedePopulation get(ServerLevel level) {
        return (MineDimension.isMine(level) ? level : level.getServer().overworld()).getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(
                        CentipedePopulation::new, CentipedePopulation::load), "nightfall_centipede");
    }

    private static CentipedePopulation load(CompoundTag tag, HolderLookup.Provider lookup) {
        CentipedePopulation data = new CentipedePopulation();
        if (tag.hasUUID("Owner")) data.owner = tag.getUUID("Owner");
        data.deadline = tag.getLong("Deadline");
        // The position is stored as a single packed long and unpacked with BlockPos.of, matching
        // asLong in save.
        if (tag.contains("LastPosition")) data.lastPosition = BlockPos.of(tag.getLong("LastPosition"));
        data.lastDimension = tag.getString("LastDimension");
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putLong("Deadline", deadline);
        if (lastPosition != null) tag.putLong("LastPosition", lastPosition.asLong());
        tag.putString("LastDimension", lastDimension);
        return tag;
    }

    /**
     * The deadline is exclusive: with deadline 1000, a call at now 1000 already counts as free.
     */
    public boolean occupied(long now) { return owner != null && deadline > now; }

    public boolean claim(UUID id, long expires, long now) {
        // A different id is refused only while the slot is live, so an expired owner can be
        // replaced.
        if (occupied(now) && !owner.equals(id)) return false;
        // A new owner starts with no location, so the previous centipede's position is never
        // reported for it.
        if (!id.equals(owner)) {
            lastPosition = null;
            lastDimension = "";
        }
        owner = id;
        deadline = expires;
        setDirty();
        return true;
    }

    public void release(UUID id) {
        // A release by any id other than the owner is ignored, and the deadline is left as it was
        // because occupied also needs a non-null owner.
        if (id.equals(owner)) {
            owner = null;
            setDirty();
        }
    }
}
