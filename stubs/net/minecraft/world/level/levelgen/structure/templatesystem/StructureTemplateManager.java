// Stand-in for Minecraft's StructureTemplateManager: templates kept in memory and saved in the world's generated folder; a vanilla id not found there serves an empty template.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;

public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new LinkedHashMap<>();
    /** Vanilla ids served empty because the host's own templates are not here; never listed. */
    private final Set<ResourceLocation> placeholders = new HashSet<>();
    private final Path generated;

    public StructureTemplateManager() {
        this.generated = null;
    }

    public StructureTemplateManager(LevelStorageSource.LevelStorageAccess storage) {
        this.generated = storage.getLevelPath(LevelResource.GENERATED_DIR).normalize();
    }

    /** generated/&lt;namespace&gt;/structures/&lt;path&gt;.nbt, as the host lays them out. */
    private Path file(ResourceLocation id) {
        return generated.resolve(id.getNamespace()).resolve("structures").resolve(id.getPath() + ".nbt");
    }

    public StructureTemplate getOrCreate(ResourceLocation id) {
        Optional<StructureTemplate> found = get(id);
        if (found.isPresent()) return found.get();
        StructureTemplate created = new StructureTemplate();
        templates.put(id, created);
        return created;
    }

    public Optional<StructureTemplate> get(ResourceLocation id) {
        StructureTemplate found = templates.get(id);
        if (found == null && generated != null && Files.isRegularFile(file(id))) {
            try {
                CompoundTag tag = NbtIo.readCompressed(file(id));
                found = new StructureTemplate();
                found.load(BuiltInRegistries.BLOCK.asLookup(), tag);
                templates.put(id, found);
            } catch (IOException e) {
                found = null;
            }
        }
        if (found == null && id.getNamespace().equals("minecraft")) {
            found = new StructureTemplate();
            templates.put(id, found);
            placeholders.add(id);
        }
        return Optional.ofNullable(found);
    }

    public boolean save(ResourceLocation id) {
        StructureTemplate template = templates.get(id);
        if (template == null) return false;
        if (generated == null) return true;
        try {
            Files.createDirectories(file(id).getParent());
            NbtIo.writeCompressed(template.save(new CompoundTag()), file(id));
            placeholders.remove(id);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Templates in memory and those saved in the generated folder. */
    public Stream<ResourceLocation> listTemplates() {
        Set<ResourceLocation> ids = new java.util.LinkedHashSet<>(templates.keySet());
        ids.removeAll(placeholders);
        if (generated != null && Files.isDirectory(generated)) {
            try (Stream<Path> files = Files.walk(generated)) {
                for (Path f : files.filter(f -> f.toString().endsWith(".nbt")).toList()) {
                    Path relative = generated.relativize(f);
                    if (relative.getNameCount() < 3 || !relative.getName(1).toString().equals("structures")) continue;
                    String path = relative.subpath(2, relative.getNameCount()).toString().replace('\\', '/');
                    ResourceLocation id = ResourceLocation.tryParse(relative.getName(0) + ":" + path.substring(0, path.length() - 4));
                    if (id != null) ids.add(id);
                }
            } catch (IOException e) {
                // an unreadable folder lists nothing more
            }
        }
        return ids.stream();
    }
}
