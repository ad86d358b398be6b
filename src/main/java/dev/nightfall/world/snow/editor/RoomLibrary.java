/*
 * Keeps the room editor's per-world state, which is custom room variants and a set of disabled
 * vanilla woodland mansion rooms, and turns it into a static snapshot that room assembly reads.
 * refresh lists the vanilla mansion templates into catalog, pools the enabled custom variants
 * whose size matches their vanilla room, and publishes a new Selection. choose then resolves rooms
 * from that snapshot. enabled changes the disabled set, then refreshes and saves at once. Until
 * the first refresh the snapshot is empty, so every room other than the indoor doors resolves to
 * its own base name.
 */
package dev.nightfall.world.snow.editor;

import dev.nightfall.i18n.Text;
import dev.nightfall.world.snow.SnowWorldgen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.saveddata.SavedData;

public final class RoomLibrary extends SavedData {
    /**
     * base is the vanilla room a variant stands in for and id is its template; only enabled
     * entries are pooled.
     */
    public record Entry(String base, String name, ResourceLocation id, boolean enabled) {}

    public record Selection(
            Set<String> banned,
            List<String> first,
            List<String> second,
            Map<String, List<ResourceLocation>> variants
    ) {
        /**
         * Returns the base unchanged when it has no pooled variants, otherwise one variant id
         * picked uniformly, so three variants each have a one-in-three chance. A disabled base
         * throws instead of returning anything.
         */
        public String select(String base, RandomSource random) {
            if (banned.contains(base)) {
                throw new IllegalStateException("Disabled room reached assembly: " + base);
            }
            List<ResourceLocation> choices = variants.get(base);
            return choices == null || choices.isEmpty()
                    ? base
                    : choices.get(random.nextInt(choices.size())).toString();
        }
    }

    /**
     * Replaced as a whole by refresh and volatile, so a reader on another thread sees either the
     * old snapshot or the complete new one.
     */
    private static volatile Selection selection =
            new Selection(Set.of(), List.of(), List.of(), Map.of());

    public static Selection selection() {
        return selection;
    }

    public final List<Entry> entries = new ArrayList<>();
    public final Set<String> banned = new HashSet<>();

    public String current = "";
    public String loaded = "";
    public String undoBase = "";
    public String undoId = "";

    /**
     * pool maps a vanilla base to its usable variant ids and catalog holds the sorted vanilla room
     * names; refresh is the only method here that rebuilds them.
     */
    public static volatile Map<String, List<ResourceLocation>> pool = Map.of();
    public static volatile List<String> catalog = List.of();

    /**
     * Kept in the overworld's data storage under one fixed name, and created empty when the world
     * has none yet.
     */
    public static RoomLibrary get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(RoomLibrary::new, RoomLibrary::load),
                        "nightfall_room_editor");
    }

    /**
     * For example, "1x1_a1" becomes minecraft:woodland_mansion/1x1_a1.
     */
    public static ResourceLocation vanilla(String base) {
        return ResourceLocation.withDefaultNamespace("woodland_mansion/" + base);
    }

    public static ResourceLocation draft(String base) {
        return SnowWorldgen.id("room_drafts/" + base);
    }

    /**
     * Accepts names such as "1x2_c_stairs" or "2x2_a1" and rejects "3x1_a1", upper case, and names
     * of 64 characters or more.
     */
    public static boolean room(String name) {
        return name.matches("[12]x[12]_[a-z0-9_]+") && name.length() < 64;
    }

    public static boolean custom(String name) {
        return name.startsWith("nightfall:snow_rooms/");
    }

    public static String choose(String base, RandomSource random) {
        // Indoor doors always use the generated fittings template instead of a pooled variant.
        if (base.equals("indoors_door_1") || base.equals("indoors_door_2")) {
            return SnowRoomFittings.door(base).toString();
        }
        return selection.select(base, random);
    }

    /**
     * A base missing from the current catalog is rejected with a localized message before anything
     * changes. After the ban is toggled, the data is marked dirty, the snapshot is rebuilt so
     * assembly stops or resumes using the room at once, and the data storage is written to disk.
     */
    public static void enabled(MinecraftServer server, String base, boolean enabled) {
        if (!catalog.contains(base)) {
            throw new IllegalArgumentException(Text.key("text.nightfall.room_library.332") + base);
        }
        RoomLibrary data = get(server);
        if (enabled) {
            data.banned.remove(base);
        } else {
            data.banned.add(base);
        }
        data.setDirty();
        refresh(server);
        server.overworld().getDataStorage().save();
    }

    public static void refresh(MinecraftServer server) {
        // Template ids in the minecraft namespace under woodland_mansion/ are stripped of that
        // prefix, kept only if they pass room, then deduplicated and sorted.
        StructureTemplateManager manager = server.getStructureManager();
        catalog = manager.listTemplates()
                .filter(id -> id.getNamespace().equals("minecraft")
                        && id.getPath().startsWith("woodland_mansion/"))
                .map(id -> id.getPath().substring("woodland_mansion/".length()))
                .filter(RoomLibrary::room)
                .distinct()
                .sorted()
                .toList();
        // Door fittings are built here because choose sends indoor doors to those templates.
        SnowRoomFittings.prepare(server);
        // Copied so later bans don't change the snapshot built here.
        Set<String> disabled = Set.copyOf(get(server).banned);
        Map<String, List<ResourceLocation>> next = new HashMap<>();

        // Only enabled custom variants whose size matches the vanilla room are pooled.
        for (Entry entry : get(server).entries) {
            if (!entry.enabled || !catalog.contains(entry.base) || !custom(entry.id.toString())) {
                continue;
            }
            // A variant is dropped when either template can't be loaded or the sizes differ, for
            // example a variant one block taller than its vanilla room.
            Optional<StructureTemplate> original = manager.get(vanilla(entry.base));
            Optional<StructureTemplate> template = manager.get(entry.id);
            if (original.isPresent()
                    && template.isPresent()
                    && original.get().getSize().equals(template.get().getSize())) {
                next.computeIfAbsent(entry.base, ignored -> new ArrayList<>()).add(entry.id);
            }
        }

        // Lists and map are made unmodifiable before they are published.
        next.replaceAll((ignored, value) -> List.copyOf(value));
        pool = Map.copyOf(next);
        // first and second hold the enabled rooms 1x1_a1 to 1x1_a5 and 1x1_b1 to 1x1_b5, in
        // catalog order.
        List<String> first = catalog.stream()
                .filter(name -> !disabled.contains(name) && name.matches("1x1_a[1-5]"))
                .toList();
        List<String> second = catalog.stream()
                .filter(name -> !disabled.contains(name) && name.matches("1x1_b[1-5]"))
                .toList();
        selection = new Selection(disabled, first, second, pool);
    }

    /**
     * The size text comes from the prefix: 1x1, 1x2, or the third text for any other size. The
     * base and, for stair rooms, an extra text follow, so "1x2_a1" gives the 1x2 text followed by
     * " · 1x2_a1".
     */
    public static String label(String base) {
        String size = base.startsWith("1x1") ? Text.key("text.nightfall.room_library.333")
                : base.startsWith("1x2") ? Text.key("text.nightfall.room_library.334")
                : Text.key("text.nightfall.room_library.335");
        return size + " · " + base
                + (base.contains("stairs") ? Text.key("text.nightfall.room_library.336") : "");
    }

    /**
     * Missing keys read as empty strings or empty lists. Only the first 64 bans and the first 256
     * entries are read. A ban that fails room is skipped without notice, as is an entry whose id
     * doesn't parse, isn't custom, or whose base fails room.
     */
    private static RoomLibrary load(CompoundTag tag, HolderLookup.Provider lookup) {
        RoomLibrary data = new RoomLibrary();
        data.current = tag.getString("Current");
        data.loaded = tag.getString("Loaded");
        data.undoBase = tag.getString("UndoBase");
        data.undoId = tag.getString("UndoId");
        ListTag bans = tag.getList("Banned", Tag.TAG_STRING);
        for (int i = 0; i < Math.min(64, bans.size()); i++) {
            if (room(bans.getString(i))) {
                data.banned.add(bans.getString(i));
            }
        }
        ListTag list = tag.getList("Entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < Math.min(256, list.size()); i++) {
            CompoundTag t = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(t.getString("Id"));
            if (id != null && custom(id.toString()) && room(t.getString("Base"))) {
                data.entries.add(new Entry(
                        t.getString("Base"), t.getString("Name"), id, t.getBoolean("Enabled")));
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag bans = new ListTag();
        // Bans are written sorted so the saved order doesn't depend on HashSet iteration.
        banned.stream().sorted().forEach(name -> bans.add(StringTag.valueOf(name)));
        tag.put("Banned", bans);
        tag.putString("Current", current);
        tag.putString("Loaded", loaded);
        tag.putString("UndoBase", undoBase);
        tag.putString("UndoId", undoId);
        ListTag list = new ListTag();
        for (Entry e : entries) {
            CompoundTag t = new CompoundTag();
            t.putString("Base", e.base);
            t.putString("Name", e.name);
            t.putString("Id", e.id.toString());
            t.putBoolean("Enabled", e.enabled);
            list.add(t);
        }
        tag.put("Entries", list);
        return tag;
    }
}
