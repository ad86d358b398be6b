/*
 * Keeps a dedicated editor dimension where builders load one catalog room at a fixed origin, edit
 * it and save named variants. Loading clears a fixed area, places the catalog template, its draft
 * or a chosen saved structure, draws a marker frame around the room and captures a fresh draft.
 * Saving copies the room region into a new structure file and records it in RoomLibrary data.
 * Entering stores the player's return point in persistent data under one key, and leaving reads it
 * back. Most methods read the shared RoomLibrary `current` base name to learn the room size.
 */
package dev.nightfall.world.snow.editor;

import dev.nightfall.i18n.Text;
import dev.nightfall.world.snow.SnowSessions;
import dev.nightfall.world.snow.SnowWorldgen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RoomEditor {
    public static final ResourceKey<Level> KEY = ResourceKey.create(Registries.DIMENSION,
            SnowWorldgen.id("room_editor"));
    /**
     * Minimum corner of the room, which spans ORIGIN to ORIGIN plus size minus one. The marker
     * frame sits one block outside it, so the frame's floor layer is at y 64.
     */
    public static final BlockPos ORIGIN = new BlockPos(0, 65, 0);
    /**
     * Persistent-data key that enter writes and leave removes, but only after a successful return.
     */
    private static final String RETURN = "NightfallRoomEditorReturn";

    public static boolean isEditor(Level level) {
        return level.dimension().equals(KEY);
    }

    /**
     * Throws instead of returning null, so callers can use the level directly.
     */
    public static ServerLevel level(MinecraftServer server) {
        ServerLevel l = server.getLevel(KEY);
        if (l == null) throw new IllegalStateException(Text.key("text.nightfall.room_editor.242"));
        return l;
    }

    /**
     * Zero when no base is loaded. Then contains is false for every position and the scans in
     * inside and boundaries cover little or nothing.
     */
    public static Vec3i size(MinecraftServer server) {
        String name = RoomLibrary.get(server).current;
        return name.isEmpty() ? Vec3i.ZERO : original(server, name).getSize();
    }

    /**
     * Each side must be 1 to 32 blocks. This keeps the room and its one-block frame inside the
     * area that load clears, x and z from -2 to 33.
     */
    public static StructureTemplate original(MinecraftServer server, String name) {
        if (!RoomLibrary.catalog.contains(name)) throw new IllegalArgumentException(Text.key("text.nightfall.room_editor.243"));
        StructureTemplate t = server.getStructureManager().get(RoomLibrary.vanilla(name)).orElseThrow();
        Vec3i s = t.getSize();
        if (s.getX() < 1 || s.getY() < 1 || s.getZ() < 1 || s.getX() > 32 || s.getY() > 32 || s.getZ() > 32)
            throw new IllegalArgumentException(Text.key("text.nightfall.room_editor.244"));
        return t;
    }

    /**
     * Works on offsets from ORIGIN. With size 8x6x8, pos (7,70,0) gives offset (7,5,0), which is
     * inside. Pos (8,65,0) is outside because x must be below 8.
     */
    public static boolean contains(MinecraftServer server, BlockPos pos) {
        Vec3i s = size(server);
        BlockPos p = pos.subtract(ORIGIN);
        return p.getX() >= 0 && p.getY() >= 0 && p.getZ() >= 0
                && p.getX() < s.getX() && p.getY() < s.getY() && p.getZ() < s.getZ();
    }

    public static void enter(ServerPlayer p) {
        MinecraftServer server = p.getServer();
        ServerLevel target = level(server);
        // The return point is recorded only when arriving from outside the editor, so re-entering
        // from inside cannot overwrite it with an editor position. Leaving a snow session must
        // succeed first, or nothing is changed.
        if (!isEditor(p.level())) {
            if (SnowWorldgen.isSnow(p.level()) && !SnowSessions.leave(p, true))
                throw new IllegalStateException(Text.key("text.nightfall.room_editor.245"));
            CompoundTag t = new CompoundTag();
            t.putString("Dimension", p.level().dimension().location().toString());
            t.putDouble("X", p.getX());
            t.putDouble("Y", p.getY());
            t.putDouble("Z", p.getZ());
            t.putFloat("Yaw", p.getYRot());
            t.putFloat("Pitch", p.getXRot());
            // Stored as the numeric id so leave can restore it with GameType.byId.
            t.putInt("GameMode", p.gameMode.getGameModeForPlayer().getId());
            p.getPersistentData().put(RETURN, t);
        }
        // With no room loaded yet, the first catalog entry is loaded with fromOriginal false, so
        // an existing draft of it is preferred.
        if (RoomLibrary.get(server).current.isEmpty()) load(server, RoomLibrary.catalog.getFirst(), null, false);
        p.setGameMode(GameType.CREATIVE);
        p.stopRiding();
        // Standpoint 1.5 blocks outside the origin corner and 5 blocks up, looking diagonally into
        // the room.
        p.teleportTo(target, ORIGIN.getX() - 1.5, ORIGIN.getY() + 5, ORIGIN.getZ() - 1.5, -45, 25);
        p.getAbilities().flying = true;
        p.onUpdateAbilities();
        p.fallDistance = 0;
        // Runs after creative mode is set above, because inside starts with requireBuilder, which
        // needs creative.
        inside(p);
        p.sendSystemMessage(Component.translatable("text.nightfall.room_editor.246"));
        RoomEditorMenu.open(p, "all", 0);
    }

    public static void requireBuilder(ServerPlayer p) {
        // All three are required: the editor dimension, creative mode and gamemaster permission
        // level.
        if (!isEditor(p.level()) || !p.isCreative() || !p.hasPermissions(Commands.LEVEL_GAMEMASTERS))
            throw new IllegalStateException(Text.key("text.nightfall.room_editor.247"));
    }

    public static void inside(ServerPlayer p) {
        requireBuilder(p);
        Vec3i s = size(p.getServer());
        ServerLevel l = p.serverLevel();
        // Scans from y 1 to height minus 2, skipping the template's bottom layer and top layer, in
        // z then x order. With height 6, y tries 1 to 4. The first block whose bottom-centre fits
        // the player's box without collision wins.
        for (int y = 1; y < s.getY() - 1; y++) for (int z = 0; z < s.getZ(); z++) for (int x = 0; x < s.getX(); x++) {
            Vec3 at = Vec3.atBottomCenterOf(ORIGIN.offset(x, y, z));
            if (!l.noCollision(p, p.getDimensions(p.getPose()).makeBoundingBox(at))) continue;
            p.teleportTo(l, at.x, at.y, at.z, 0, 0);
            p.getAbilities().flying = true;
            p.onUpdateAbilities();
            p.fallDistance = 0;
            return;
        }
        // Reached only when no spot fits. The player stays where they are.
        p.sendSystemMessage(Component.translatable("text.nightfall.room_editor.248"));
    }

    public static void load(MinecraftServer server, String base, ResourceLocation selected, boolean fromOriginal) {
        ServerLevel target = level(server);
        StructureTemplate source = original(server, base);
        StructureTemplateManager manager = server.getStructureManager();
        RoomLibrary data = RoomLibrary.get(server);
        // Before the room is replaced, it is stored as its draft and as a random history snapshot.
        // The snapshot becomes the single undo slot, and each later load overwrites that slot.
        if (!data.current.isEmpty()) {
            draft(server);
            ResourceLocation backup = SnowWorldgen.id("room_drafts/history/" + UUID.randomUUID().toString().replace("-", ""));
            capture(server, backup);
            data.undoBase = data.current;
            data.undoId = backup.toString();
            data.setDirty();
        }
        // Source priority: an explicit selected structure, then the base's draft unless
        // fromOriginal, then the catalog template.
        if (selected != null) source = manager.get(selected).orElseThrow(() -> new IllegalArgumentException(Text.key("text.nightfall.room_editor.249")));
        else if (!fromOriginal) source = manager.get(RoomLibrary.draft(base)).orElse(source);
        // Must match the catalog size, because the frame, ports and capture region all come from
        // the catalog size.
        if (!source.getSize().equals(original(server, base).getSize()))
            throw new IllegalArgumentException(Text.key("text.nightfall.room_editor.250"));
        // Players are moved to the standpoint before the area is cleared and rebuilt.
        for (ServerPlayer p : target.players()) {
            p.teleportTo(target, ORIGIN.getX() - 1.5, ORIGIN.getY() + 5, ORIGIN.getZ() - 1.5, -45, 25);
            p.getAbilities().flying = true;
            p.onUpdateAbilities();
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Uses absolute x and z, which match room coordinates only because ORIGIN's x and z are 0.
        // The bottom layer becomes smooth stone and the rest becomes air. Only blocks that differ
        // are written, and block entities are removed first.
        for (int x = -2; x <= 33; x++) for (int z = -2; z <= 33; z++) for (int y = ORIGIN.getY() - 1; y <= ORIGIN.getY() + 33; y++) {
            pos.set(x, y, z);
            BlockState state = y == ORIGIN.getY() - 1 ? Blocks.SMOOTH_STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
            if (!target.getBlockState(pos).equals(state)) {
                target.removeBlockEntity(pos);
                target.setBlock(pos, state, Block.UPDATE_CLIENTS);
            }
        }
        // Entities in the template are not placed.
        source.placeInWorld(target, ORIGIN, ORIGIN, new StructurePlaceSettings().setIgnoreEntities(true), target.random, Block.UPDATE_CLIENTS);
        data.current = base;
        data.loaded = selected == null ? (fromOriginal
                 ? Text.key("text.nightfall.room_editor.251")
                 : Text.key("text.nightfall.room_editor.252")) : selected.toString();
        data.setDirty();
        // The frame is drawn outside the room, so the draft capture that follows holds only the
        // freshly placed room.
        boundaries(server);
        draft(server);
        for (ServerPlayer p : target.players()) p.sendSystemMessage(Text.component(Text.key("text.nightfall.room_editor.253")
                + RoomLibrary.label(base) + Text.key("text.nightfall.room_editor.254")
                + source.getSize().toShortString() + Text.key("text.nightfall.room_editor.255")));
    }

    /**
     * Loads the history snapshot as the selected structure. Because load first snapshots the
     * current room into the undo slot, a second undo returns to the state before the first.
     */
    public static void undo(ServerPlayer p) {
        requireBuilder(p);
        RoomLibrary data = RoomLibrary.get(p.getServer());
        String base = data.undoBase;
        ResourceLocation id = ResourceLocation.tryParse(data.undoId);
        if (id == null || !RoomLibrary.catalog.contains(base))
            throw new IllegalStateException(Text.key("text.nightfall.room_editor.256"));
        load(p.getServer(), base, id, false);
        inside(p);
    }

    /**
     * No-op with no room loaded. Copies the room region without entities (false), then writes the
     * file to disk and throws if that write fails.
     */
    private static void capture(MinecraftServer server, ResourceLocation id) {
        RoomLibrary data = RoomLibrary.get(server);
        if (data.current.isEmpty()) return;
        StructureTemplate t = server.getStructureManager().getOrCreate(id);
        t.fillFromWorld(level(server), ORIGIN, size(server), false, null);
        t.setAuthor("Nightfall room editor");
        if (!server.getStructureManager().save(id))
            throw new IllegalStateException(Text.key("text.nightfall.room_editor.257"));
    }

    public static void draft(MinecraftServer server) {
        String base = RoomLibrary.get(server).current;
        if (!base.isEmpty()) capture(server, RoomLibrary.draft(base));
    }

    public static ResourceLocation save(ServerPlayer p, String name) {
        requireBuilder(p);
        return save(p.getServer(), name);
    }

    public static ResourceLocation save(MinecraftServer server, String name) {
        // Names are 1 to 32 characters of lowercase letters, digits, underscore or hyphen.
        if (!name.matches("[a-z0-9_-]{1,32}")) throw new IllegalArgumentException(Text.key("text.nightfall.room_editor.258"));
        RoomLibrary data = RoomLibrary.get(server);
        if (data.current.isEmpty()) throw new IllegalStateException(Text.key("text.nightfall.room_editor.259"));
        // The limits are 256 entries in total and 16 per base. They do not apply when replacing an
        // existing name under the current base.
        boolean replacing = data.entries.stream().anyMatch(e -> e.base().equals(data.current) && e.name().equals(name));
        if (!replacing && (data.entries.size() >= 256
                || data.entries.stream().filter(e -> e.base().equals(data.current)).count() >= 16))
            throw new IllegalStateException(Text.key("text.nightfall.room_editor.260"));
        // A random suffix gives each save a new id, for example snow_rooms/<base>/<name>_ followed
        // by 32 hex digits. Re-saving a name points its entry at the new file.
        ResourceLocation id = SnowWorldgen.id("snow_rooms/" + data.current + "/" + name + "_"
                + UUID.randomUUID().toString().replace("-", ""));
        capture(server, id);
        // Drops the earlier entry with the same base and name, so each pair appears once in the
        // list.
        data.entries.removeIf(e -> e.base().equals(data.current) && e.name().equals(name));
        data.entries.add(new RoomLibrary.Entry(data.current, name, id, true));
        data.loaded = id.toString();
        data.setDirty();
        draft(server);
        RoomLibrary.refresh(server);
        // Writes the overworld's saved data at once so the new entry is persisted without waiting
        // for the next save.
        server.overworld().getDataStorage().save();
        return id;
    }

    /**
     * Replaces each matching record with a copy carrying the new enabled flag. If none matches, it
     * throws before anything is marked dirty or saved.
     */
    public static void toggle(MinecraftServer server, String base, String name, boolean enabled) {
        RoomLibrary data = RoomLibrary.get(server);
        boolean found = false;
        for (int i = 0; i < data.entries.size(); i++) {
            RoomLibrary.Entry e = data.entries.get(i);
            if (e.base().equals(base) && e.name().equals(name)) {
                data.entries.set(i, new RoomLibrary.Entry(base, name, e.id(), enabled));
                found = true;
            }
        }
        if (!found) throw new IllegalArgumentException(Text.key("text.nightfall.room_editor.261"));
        data.setDirty();
        RoomLibrary.refresh(server);
        server.overworld().getDataStorage().save();
    }

    /**
     * Port positions come from the catalog template's NBT, not from the edited world. The palette
     * is decoded into block states, and blocks are mapped by relative position. Positions absent
     * from the template count as air. A port is an edge column at y 1 whose block and the block
     * above have empty collision and whose block below is a full collision cube. Results are
     * returned as absolute positions.
     */
    public static List<BlockPos> ports(MinecraftServer server) {
        String base = RoomLibrary.get(server).current;
        if (base.isEmpty()) return List.of();
        StructureTemplate template = original(server, base);
        Vec3i s = template.getSize();
        CompoundTag tag = template.save(new CompoundTag());
        ListTag palette = tag.getList("palette", Tag.TAG_COMPOUND);
        ArrayList<BlockState> states = new ArrayList<>();
        for (int i = 0; i < palette.size(); i++) states.add(NbtUtils.readBlockState(
                server.registryAccess().lookupOrThrow(Registries.BLOCK), palette.getCompound(i)));
        HashMap<BlockPos, BlockState> blocks = new HashMap<>();
        ListTag list = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag b = list.getCompound(i);
            ListTag at = b.getList("pos", Tag.TAG_INT);
            int index = b.getInt("state");
            // Skips entries whose position is not three ints or whose state index is past the
            // palette.
            if (at.size() == 3 && index < states.size())
                blocks.put(new BlockPos(at.getInt(0), at.getInt(1), at.getInt(2)), states.get(index));
        }
        ArrayList<BlockPos> result = new ArrayList<>();
        BlockState air = Blocks.AIR.defaultBlockState();
        ServerLevel level = level(server);
        for (int x = 0; x < s.getX(); x++) for (int z = 0; z < s.getZ(); z++) {
            // Only perimeter columns are tested. A 5x5 room has 16 of them.
            if (x > 0 && z > 0 && x < s.getX() - 1 && z < s.getZ() - 1) continue;
            BlockPos p = new BlockPos(x, 1, z);
            BlockState a = blocks.getOrDefault(p, air),
                    b = blocks.getOrDefault(p.above(), air),
                    floor = blocks.getOrDefault(p.below(), air);
            // Template states are tested against world positions, as level collision queries need
            // a position.
            if (a.getCollisionShape(level, p.offset(ORIGIN)).isEmpty()
                    && b.getCollisionShape(level, p.above().offset(ORIGIN)).isEmpty()
                    && floor.isCollisionShapeFullBlock(level, p.below().offset(ORIGIN)))
                result.add(p.offset(ORIGIN));
        }
        return result;
    }

    public static List<BlockPos> validate(MinecraftServer server) {
        ServerLevel l = level(server);
        // Keeps the ports that the edited world now blocks, using the three port tests inverted.
        // An empty list means every catalog opening still works.
        return ports(server).stream().filter(p -> !l.getBlockState(p).getCollisionShape(l, p).isEmpty()
                || !l.getBlockState(p.above()).getCollisionShape(l, p.above()).isEmpty()
                || !l.getBlockState(p.below()).isCollisionShapeFullBlock(l, p.below())).toList();
    }

    public static void boundaries(MinecraftServer server) {
        ServerLevel l = level(server);
        Vec3i s = size(server);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Covers a one-block shell around the room. The bottom layer is cyan, the top edge ring is
        // red, vertical corner columns are blue, and the walls and the top's interior are glass.
        for (int x = -1; x <= s.getX(); x++) for (int z = -1; z <= s.getZ(); z++) for (int y = -1; y <= s.getY(); y++) {
            // Skips cells strictly inside the shell.
            if (x != -1 && x != s.getX() && z != -1 && z != s.getZ() && y != -1 && y != s.getY()) continue;
            boolean corner = (x == -1 || x == s.getX()) && (z == -1 || z == s.getZ());
            Block block = y == -1 ? Blocks.CYAN_WOOL
                    : y == s.getY() && (x == -1 || x == s.getX() || z == -1 || z == s.getZ()) ? Blocks.RED_WOOL
                    : corner ? Blocks.BLUE_WOOL : Blocks.GLASS;
            l.setBlock(p.set(ORIGIN.getX() + x, ORIGIN.getY() + y, ORIGIN.getZ() + z), block.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        for (BlockPos port : ports(server)) {
            int x = port.getX(), z = port.getZ();
            // Pushes each port outward into the frame's bottom layer. With width 8, a port at x 7,
            // z 3 gets a yellow marker at x 8, z 3 and y 64. The absolute port x and z work here
            // only because ORIGIN's x and z are 0.
            BlockPos marker = new BlockPos(x == 0 ? -1 : x == s.getX() - 1 ? s.getX() : x, ORIGIN.getY() - 1,
                    z == 0 ? -1 : z == s.getZ() - 1 ? s.getZ() : z);
            l.setBlock(marker, Blocks.YELLOW_WOOL.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    public static void leave(ServerPlayer p) {
        requireBuilder(p);
        // Saves the draft first so edits survive even if leaving fails below.
        draft(p.getServer());
        CompoundTag t = p.getPersistentData().getCompound(RETURN);
        ResourceLocation id = ResourceLocation.tryParse(t.getString("Dimension"));
        ServerLevel target = id == null ? p.getServer().overworld() : p.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
        // The overworld spawn replaces a destination that is unknown, the editor itself or a snow
        // world. Yaw, pitch and game mode are still read from the tag, and absent keys read as 0.
        if (target == null || isEditor(target) || SnowWorldgen.isSnow(target)) {
            target = p.getServer().overworld();
            id = null;
        }
        Vec3 wanted = id == null ? Vec3.atBottomCenterOf(target.getSharedSpawnPos())
                : new Vec3(t.getDouble("X"), t.getDouble("Y"), t.getDouble("Z"));
        // Tries 17 heights, from the stored point up to 16 blocks higher. The chunk is loaded
        // first so the checks see real blocks. The box must be inside the world border, free of
        // collisions, and clear of fluid at the feet and the block above.
        for (int dy = 0; dy <= 16; dy++) {
            Vec3 at = wanted.add(0, dy, 0);
            BlockPos pos = BlockPos.containing(at);
            target.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
            AABB box = p.getDimensions(p.getPose()).makeBoundingBox(at);
            if (target.getWorldBorder().isWithinBounds(box) && target.noCollision(p, box)
                    && target.getFluidState(pos).isEmpty() && target.getFluidState(pos.above()).isEmpty()) {
                p.teleportTo(target, at.x, at.y, at.z, t.getFloat("Yaw"), t.getFloat("Pitch"));
                p.setGameMode(GameType.byId(t.getInt("GameMode")));
                p.fallDistance = 0;
                p.setDeltaMovement(Vec3.ZERO);
                // The return point is removed only on success, so a failed leave can be retried.
                p.getPersistentData().remove(RETURN);
                return;
            }
        }
        // No height fitted. The player stays in the editor.
        throw new IllegalStateException(Text.key("text.nightfall.room_editor.262"));
    }
}
