/*
 * Stores one server-wide number, the highest unlocked dream stage, in the overworld's saved data
 * under a fixed name. Every load and write clamps the value to 1 through 5.
 */
package dev.nightfall.world.snow.dream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class DreamProgress extends SavedData {
    public int unlocked = 1;

    public static DreamProgress get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(DreamProgress::new, DreamProgress::load),
                        "nightfall_snow_progress");
    }

    private static DreamProgress load(CompoundTag tag, HolderLookup.Provider registries) {
        DreamProgress out = new DreamProgress();
        // A missing key reads as 0 and is clamped up to 1.
        out.unlocked = Math.clamp(tag.getInt("Unlocked"), 1, 5);
        return out;
    }

    /**
     * Can lower the stage, unlike unlock.
     */
    public void setStage(int stage) {
        unlocked = Math.clamp(stage, 1, 5);
        setDirty();
    }

    /**
     * Only raises the stage: with unlocked at 4, unlock(3) leaves 4, though the data is still
     * marked dirty.
     */
    public void unlock(int stage) {
        unlocked = Math.max(unlocked, Math.clamp(stage, 1, 5));
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("Unlocked", unlocked);
        return tag;
    }
}
