// Stand-in for Minecraft's StructureTemplateManager: templates kept in memory; a vanilla id serves an empty template.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new LinkedHashMap<>();

    public StructureTemplateManager() {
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
        if (found == null && id.getNamespace().equals("minecraft")) {
            found = new StructureTemplate();
            templates.put(id, found);
        }
        return Optional.ofNullable(found);
    }

    public boolean save(ResourceLocation id) {
        return templates.containsKey(id);
    }

    public void remove(ResourceLocation id) {
        templates.remove(id);
    }

    public Stream<ResourceLocation> listTemplates() {
        return templates.keySet().stream();
    }
}
