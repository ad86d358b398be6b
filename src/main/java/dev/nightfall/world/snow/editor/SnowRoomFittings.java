/*
 * Builds the two indoor door templates from the vanilla woodland mansion door templates, walling
 * each doorway with dark oak planks around a spruce door. prepare writes each vanilla template to
 * NBT, edits its palette and block list, and hands the result to write. write loads it into a
 * template and saves that to disk.
 */
package dev.nightfall.world.snow.editor;

import dev.nightfall.i18n.Text;
import dev.nightfall.world.snow.SnowWorldgen;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class SnowRoomFittings {
    public static ResourceLocation door(String base) {
        return SnowWorldgen.id("snow_fittings/v1/" + base);
    }

    public static void prepare(MinecraftServer server) {
        StructureTemplateManager manager = server.getStructureManager();
        for (String base : List.of("indoors_door_1", "indoors_door_2")) {
            ResourceLocation id = door(base);
            // An existing template with a positive width counts as already built, so the edit runs
            // only when the template is missing or empty.
            if (manager.get(id).filter(t -> t.getSize().getX() > 0).isPresent()) {
                continue;
            }
            // Throws when the vanilla template is missing.
            CompoundTag tag = manager.get(RoomLibrary.vanilla(base)).orElseThrow()
                    .save(new CompoundTag());
            ListTag palette = tag.getList("palette", Tag.TAG_COMPOUND);
            // Each new state's index is the palette size just before it is appended, so block
            // entries can refer to it by number.
            int wall = palette.size();
            palette.add(
                    NbtUtils.writeBlockState(Blocks.DARK_OAK_PLANKS.defaultBlockState()));
            int lower = palette.size();
            palette.add(NbtUtils.writeBlockState(
                    Blocks.SPRUCE_DOOR.defaultBlockState()
                            .setValue(DoorBlock.FACING, Direction.EAST)
                            .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER)));
            int upper = palette.size();
            palette.add(NbtUtils.writeBlockState(
                    Blocks.SPRUCE_DOOR.defaultBlockState()
                            .setValue(DoorBlock.FACING, Direction.EAST)
                            .setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER)));
            ListTag blocks = tag.getList("blocks", Tag.TAG_COMPOUND);
            for (int i = 0; i < blocks.size(); i++) {
                CompoundTag b = blocks.getCompound(i);
                ListTag p = b.getList("pos", Tag.TAG_INT);
                int y = p.getInt(1);
                int z = p.getInt(2);
                // Wall off the doorway and place a spruce door in its middle column.
                if (y >= 1 && y <= 4 && z >= 2 && z <= 4) {
                    b.putInt("state", z == 3 && y <= 2 ? (y == 1 ? lower : upper) : wall);
                    b.remove("nbt");
                }
            }
            write(server, id, tag);
        }
    }

    private static void write(
            MinecraftServer server, ResourceLocation id, CompoundTag tag) {
        StructureTemplateManager manager = server.getStructureManager();
        manager.getOrCreate(id).load(
                server.registryAccess().lookupOrThrow(Registries.BLOCK), tag);
        // A false return means the file wasn't written, and that fails with the template id.
        if (!manager.save(id)) {
            throw new IllegalStateException(Text.key("text.nightfall.snow_room_fittings.337") + id);
        }
    }
}
