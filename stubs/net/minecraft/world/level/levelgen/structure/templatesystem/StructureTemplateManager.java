// Stand-in for Minecraft's StructureTemplateManager: templates kept in memory and saved in the world's generated folder; the mansion templates the mod reads are plain placeholders, any other vanilla id not found there serves an empty template.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;

public class StructureTemplateManager {
    /** The host's woodland_mansion templates the mod reads, under vanilla's names; served as placeholders and listed. */
    private static final List<String> MANSION = List.of("entrance", "indoors_door_1", "indoors_door_2",
            "1x1_a1", "1x1_a2", "1x1_a3", "1x1_a4", "1x1_a5", "1x1_b1", "1x1_b2", "1x1_b3", "1x1_b4", "1x1_b5", "1x2_a1", "2x2_a1");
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
        // Any minecraft id not in memory or on disk gets an empty or placeholder template here;
        // the real manager loads it from resources, else returns an empty Optional.
        if (found == null && id.getNamespace().equals("minecraft")) {
            String name = id.getPath().replaceFirst("^woodland_mansion/", "");
            boolean mansion = !name.equals(id.getPath()) && MANSION.contains(name);
            found = mansion ? mansion(name) : new StructureTemplate();
            templates.put(id, found);
            if (!mansion) placeholders.add(id);
        }
        return Optional.ofNullable(found);
    }

    /**
     * A plain placeholder, not the host's building: the entrance is a floor; a door piece a wall (x 0) with a door at
     * z 3; a room of 8 blocks a grid cell has a floor, walls with a doorway (x far side, z 3) and a ceiling.
     */
    private static StructureTemplate mansion(String name) {
        BlockState wall = Blocks.DARK_OAK_PLANKS.defaultBlockState(), air = Blocks.AIR.defaultBlockState();
        if (name.equals("entrance")) return new StructureTemplate(new Vec3i(16, 1, 16), p -> wall);
        if (name.startsWith("indoors_door")) return new StructureTemplate(new Vec3i(1, 5, 7), p -> p.getZ() != 3 || p.getY() == 0
                || p.getY() > 2 ? wall : Blocks.SPRUCE_DOOR.defaultBlockState().setValue(DoorBlock.FACING, Direction.EAST)
                .setValue(DoorBlock.HALF, p.getY() == 1 ? DoubleBlockHalf.LOWER : DoubleBlockHalf.UPPER));
        Vec3i size = new Vec3i(8 * (name.charAt(0) - '0'), 8, 8 * (name.charAt(2) - '0'));
        return new StructureTemplate(size, p -> {
            boolean far = p.getX() == size.getX() - 1;
            if (far && p.getZ() == 3 && p.getY() >= 1 && p.getY() <= 2) return air;
            return far || p.getX() == 0 || p.getY() == 0 || p.getY() == 7 || p.getZ() == 0 || p.getZ() == size.getZ() - 1 ? wall : air;
        });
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

    /** The mansion placeholders, templates in memory and those saved in the generated folder. */
    public Stream<ResourceLocation> listTemplates() {
        Set<ResourceLocation> ids = new java.util.LinkedHashSet<>();
        for (String name : MANSION) ids.add(ResourceLocation.withDefaultNamespace("woodland_mansion/" + name));
        ids.addAll(templates.keySet());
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
