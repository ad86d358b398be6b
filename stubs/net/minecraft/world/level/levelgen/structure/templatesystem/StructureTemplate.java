// Stand-in for Minecraft's StructureTemplate: a size and a list of block states, copied from and into a level and NBT, or built in code.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;
    private String author = "?";

    public StructureTemplate() {
    }

    /** A template of the given size built in code, each cell's state given by shape. */
    StructureTemplate(Vec3i size, Function<BlockPos, BlockState> shape) {
        this.size = size;
        for (BlockPos pos : BlockPos.betweenClosed(0, 0, 0, size.getX() - 1, size.getY() - 1, size.getZ() - 1))
            blocks.add(new StructureBlockInfo(pos, shape.apply(pos), null));
    }

    public Vec3i getSize() {
        return size;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void fillFromWorld(Level level, BlockPos origin, Vec3i size, boolean withEntities, Block toIgnore) {
        if (size.getX() < 1 || size.getY() < 1 || size.getZ() < 1) return;
        blocks.clear();
        for (int x = 0; x < size.getX(); x++)
            for (int y = 0; y < size.getY(); y++)
                for (int z = 0; z < size.getZ(); z++) {
                    BlockState state = level.getBlockState(origin.offset(x, y, z));
                    if (toIgnore != null && state.is(toIgnore)) continue;
                    // Block entity data is not copied and withEntities is ignored; Minecraft's
                    // fillFromWorld captures both.
                    blocks.add(new StructureBlockInfo(new BlockPos(x, y, z), state, null));
                }
        this.size = size;
    }

    public static BlockPos transform(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        if (mirror == Mirror.LEFT_RIGHT) z = -z;
        else if (mirror == Mirror.FRONT_BACK) x = -x;
        int px = pivot.getX(), pz = pivot.getZ();
        return switch (rotation) {
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            default -> new BlockPos(x, y, z);
        };
    }

    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos pos) {
        return transform(pos, settings.getMirror(), settings.getRotation(), settings.getRotationPivot());
    }

    public boolean placeInWorld(LevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        for (StructureBlockInfo info : blocks) {
            BlockPos at = calculateRelativePosition(settings, info.pos()).offset(pos);
            if (settings.getBoundingBox() != null && !settings.getBoundingBox().isInside(at)) continue;
            BlockState state = info.state().mirror(settings.getMirror()).rotate(settings.getRotation());
            // Only block states are set; the stored nbt, block processors and entities are not
            // applied, unlike Minecraft's placeInWorld.
            level.setBlock(at, state, flags);
        }
        return true;
    }

    public CompoundTag save(CompoundTag tag) {
        List<BlockState> palette = new ArrayList<>();
        ListTag blockList = new ListTag();
        for (StructureBlockInfo info : blocks) {
            int index = palette.indexOf(info.state());
            if (index < 0) {
                index = palette.size();
                palette.add(info.state());
            }
            CompoundTag entry = new CompoundTag();
            entry.put("pos", intList(info.pos().getX(), info.pos().getY(), info.pos().getZ()));
            entry.putInt("state", index);
            if (info.nbt() != null) entry.put("nbt", info.nbt());
            blockList.add(entry);
        }
        ListTag paletteList = new ListTag();
        for (BlockState state : palette) paletteList.add(NbtUtils.writeBlockState(state));
        tag.put("blocks", blockList);
        tag.put("palette", paletteList);
        // Entities are always saved as an empty list; Minecraft writes the entities the template
        // holds.
        tag.put("entities", new ListTag());
        tag.put("size", intList(size.getX(), size.getY(), size.getZ()));
        tag.putString("author", author);
        return tag;
    }

    public void load(HolderGetter<Block> blockGetter, CompoundTag tag) {
        blocks.clear();
        ListTag sizeList = tag.getList("size", Tag.TAG_INT);
        size = sizeList.size() == 3 ? new Vec3i(sizeList.getInt(0), sizeList.getInt(1), sizeList.getInt(2)) : Vec3i.ZERO;
        if (tag.contains("author")) author = tag.getString("author");
        // Only a single palette list is read; Minecraft also accepts a list of alternative
        // palettes and loads the saved entities.
        ListTag paletteList = tag.getList("palette", Tag.TAG_COMPOUND);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteList.size(); i++) palette.add(NbtUtils.readBlockState(blockGetter, paletteList.getCompound(i)));
        ListTag blockList = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag entry = blockList.getCompound(i);
            ListTag at = entry.getList("pos", Tag.TAG_INT);
            int index = entry.getInt("state");
            // An out-of-range state index drops the entry here; Minecraft's palette gives air for
            // it instead.
            if (at.size() != 3 || index < 0 || index >= palette.size()) continue;
            CompoundTag nbt = entry.contains("nbt") ? entry.getCompound("nbt") : null;
            blocks.add(new StructureBlockInfo(new BlockPos(at.getInt(0), at.getInt(1), at.getInt(2)), palette.get(index), nbt));
        }
    }

    private static ListTag intList(int... values) {
        ListTag list = new ListTag();
        for (int v : values) list.add(IntTag.valueOf(v));
        return list;
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }
}
