// Stand-in for Minecraft's DimensionDataStorage: saved data by name, read from and written to the level's data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T found = get(factory, name);
        if (found == null) {
            found = factory.constructor().get();
            cache.put(name, found);
        }
        return found;
    }

    /** The cached data, else the data read from its file through the factory's deserializer, else null. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        T found = (T) cache.get(name);
        Path file = dataFolder.resolve(name + ".dat");
        if (found != null || !Files.exists(file)) return found;
        try {
            // A failed read throws here, whereas Minecraft logs it and returns null, and no
            // data-version upgrade is run on the tag.
            found = factory.deserializer().apply(NbtIo.readCompressed(file).getCompound("data"), registries);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        cache.put(name, found);
        return found;
    }

    /** Writes every dirty entry through its save, wrapped as {data: ...}. */
    public void save() {
        try {
            for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
                if (!entry.getValue().isDirty()) continue;
                CompoundTag root = new CompoundTag();
                // No DataVersion is written beside data, unlike Minecraft's saved-data files.
                root.put("data", entry.getValue().save(new CompoundTag(), registries));
                Files.createDirectories(dataFolder);
                NbtIo.writeCompressed(root, dataFolder.resolve(entry.getKey() + ".dat"));
                entry.getValue().setDirty(false);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
