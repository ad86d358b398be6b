/*
 * Builds the dream arena inside a woodland mansion and brings older arenas up to date. On the
 * first call, prepare finds the mansion start at chunk (0, 12) and loads every chunk it covers. It
 * records the pieces that the room library accepts, then places a lectern with a guide book, a
 * stocked chest and a hearth near the entrance. Corridor and existing torches are recorded as
 * lights, and the state is marked ready and saved. Later calls only run the hearth and selection
 * upgrades and refresh the book. Handed-out items carry a role tag under RESOURCE so later passes
 * can find them again.
 */
package dev.nightfall.world.snow.dream;

import dev.nightfall.Nightfall;
import dev.nightfall.i18n.Text;
import dev.nightfall.world.snow.editor.RoomLibrary;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.BaseTorchBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public final class DreamSetup {
	public static final String RESOURCE = "NightfallDreamResource";

	/**
	 * A stack with no custom data is read through an empty tag, so it matches only if the role
	 * equals what getString returns for a missing key.
	 */
	public static boolean resource(ItemStack s, String role) {
		return s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getString(RESOURCE).equals(role);
	}

	/**
	 * Writes a custom-data tag that holds only the role, replacing any custom data the stack had,
	 * so resource() can pick the stack out later.
	 */
	public static ItemStack item(Item item, int count, String role) {
		ItemStack s = new ItemStack(item, count);
		CompoundTag t = new CompoundTag();
		t.putString(RESOURCE, role);
		s.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
		return s;
	}

	/**
	 * Searches the layer one block above the box floor for a spot where a player can stand: air at
	 * p and above, and a full collision block below. The area inset by 2 is scanned first, then
	 * inset 1, then the whole box, so central spots win and the inner cells are checked again on
	 * each wider pass. Returns null when nothing fits.
	 */
	public static BlockPos space(ServerLevel l, BoundingBox b) {
		int y = b.minY() + 1;
		for (int r = 2; r >= 0; r--)
			for (int x = b.minX() + r; x <= b.maxX() - r; x++)
				for (int z = b.minZ() + r; z <= b.maxZ() - r; z++) {
					BlockPos p = new BlockPos(x, y, z);
					if (l.getBlockState(p).isAir() && l.getBlockState(p.above()).isAir() && l.getBlockState(p.below())
							.isCollisionShapeFullBlock(l, p.below()))
						return p;
				}
		return null;
	}

	public static void prepare(ServerLevel level) {
		DreamState d = DreamState.get(level);
		// Arena already built: run only the versioned upgrades and re-set the book so it shows the
		// current text.
		if (d.ready) {
			upgradeHearth(level, d);
			selectionMaterials(level, d);
			if (level.getBlockEntity(d.lectern) instanceof LecternBlockEntity l) l.setBook(book());
			return;
		}
		Structure mansion =
				level.registryAccess().registryOrThrow(Registries.STRUCTURE).getOrThrow(BuiltinStructures.WOODLAND_MANSION);
		// A missing or invalid start here aborts setup with an exception, so nothing below runs
		// without a mansion.
		StructureStart start = level.getChunk(0, 12).getStartForStructure(mansion);
		if (start == null || !start.isValid())
			throw new IllegalStateException(Text.key("text.nightfall.dream_setup.236"));
		BoundingBox bounds = start.getBoundingBox();
		// Shifting by 4 turns block coordinates into chunk coordinates, and every chunk
		// overlapping the bounds is loaded so the block reads and writes below see generated
		// terrain.
		for (int x = bounds.minX() >> 4; x <= bounds.maxX() >> 4; x++)
			for (int z = bounds.minZ() >> 4; z <= bounds.maxZ() >> 4; z++) level.getChunk(x, z);
		// Clearing first lets a repeated build start from empty lists instead of appending
		// duplicates.
		d.rooms.clear();
		d.furnaces.clear();
		StructurePieceSerializationContext context =
				StructurePieceSerializationContext.fromLevel(level);
		for (StructurePiece piece : start.getPieces()) {
			// The piece's template name is taken from its serialized tag, the only place it is
			// read from here.
			String name = piece.createTag(context).getString("Template");
			BoundingBox b = piece.getBoundingBox();
			if (!RoomLibrary.room(name) && !RoomLibrary.custom(name)) continue;
			BlockPos p = space(level, b);
			// The room box starts one block above the piece floor and is at most 7 blocks tall: a
			// piece from y 70 to 90 gives 71 to 77. Pieces whose base is below y 80 are floor 1,
			// the rest floor 2. Pieces with no standing spot are skipped.
			if (p != null)
				d.rooms.add(new DreamState.Room(new BoundingBox(b.minX(), b.minY() + 1, b.minZ(), b.maxX(),
						Math.min(b.maxY(), b.minY() + 7), b.maxZ()), p, b.minY() < 80 ? 1 : 2));
		}
		// The lectern and chest are sought near (2, 74, 198) and (-2, 74, 198); entranceSpace
		// throws if neither area has room.
		d.lectern = entranceSpace(level, 2, 198);
		level.setBlockAndUpdate(d.lectern,
				Blocks.LECTERN.defaultBlockState().setValue(LecternBlock.HAS_BOOK, true));
		// The book is set only after the block is placed, because the lectern block entity exists
		// only from then on.
		if (level.getBlockEntity(d.lectern) instanceof LecternBlockEntity l) l.setBook(book());
		d.chest = entranceSpace(level, -2, 198);
		level.setBlockAndUpdate(d.chest, Blocks.CHEST.defaultBlockState());
		if (level.getBlockEntity(d.chest) instanceof ChestBlockEntity c) {
			c.setItem(0, item(Items.LADDER, 5, "ladder"));
			c.setItem(1, axe(unlocked(level)));
			c.setItem(2, new ItemStack(Nightfall.BLACK_COAL.get()));
			c.setItem(3, new ItemStack(Nightfall.BLACK_SNOW.get()));
			// Slots 4 to 7 receive one extra black snow stage for each unlock level from 2 to 5.
			int unlocked = DreamProgress.get(level.getServer()).unlocked;
			if (unlocked >= 2) c.setItem(4, new ItemStack(Nightfall.BLACK_SNOW_2.get()));
			if (unlocked >= 3) c.setItem(5, new ItemStack(Nightfall.BLACK_SNOW_3.get()));
			if (unlocked >= 4) c.setItem(6, new ItemStack(Nightfall.BLACK_SNOW_4.get()));
			if (unlocked >= 5) c.setItem(7, new ItemStack(Nightfall.BLACK_SNOW_5.get()));
			c.setItem(8, item(Items.TORCH, 64, "torch"));
			c.setItem(9, item(Items.TORCH, 64, "torch"));
			c.setChanged();
		}
		// placeHearth searches beside d.chest, so it must run after the chest position is set.
		placeHearth(level, d);
		// Fresh arenas get the current version numbers so upgradeHearth and selectionMaterials
		// skip them later.
		d.hearthVersion = 1;
		d.selectionVersion = 7;
		// One torch per corridor_floor piece, placed at its standing spot if that spot lies
		// outside every room. Its state is stored under the packed position.
		for (StructurePiece piece : start.getPieces())
			if (piece.createTag(context).getString("Template").equals("corridor_floor")) {
				BlockPos at = space(level, piece.getBoundingBox());
				if (at != null && d.roomAt(at) < 0) {
					level.setBlockAndUpdate(at, Blocks.TORCH.defaultBlockState());
					d.lights.put(at.asLong(), NbtUtils.writeBlockState(level.getBlockState(at)));
				}
			}
		// Adds torch blocks already present between y 74 and 88 outside rooms. New entries stop
		// once the map holds 128, a count that includes the corridor torches.
		for (int x = bounds.minX(); x <= bounds.maxX(); x++)
			for (int z = bounds.minZ(); z <= bounds.maxZ(); z++)
				for (int y = 74; y <= 88; y++) {
					BlockPos p = new BlockPos(x, y, z);
					if (d.lights.size() < 128 && level.getBlockState(p).getBlock() instanceof
							BaseTorchBlock && d.roomAt(p) < 0)
						d.lights.put(p.asLong(), NbtUtils.writeBlockState(level.getBlockState(p)));
				}
		// ready is set only at the end, so a build that threw earlier is tried again from scratch
		// on the next call. The storage is then saved at once.
		d.ready = true;
		d.setDirty();
		level.getDataStorage().save();
	}

	/**
	 * Upgrade for chests built before selection version 7; it does nothing without a chest block
	 * entity there. It swaps the first axe for one matching the current unlock level and empties
	 * stacks whose hearth input stage is above that level. Each allowed black snow item that is
	 * missing goes into the first empty slot, and is skipped if the chest is full.
	 */
	static void selectionMaterials(ServerLevel l, DreamState d) {
		if (d.selectionVersion >= 7 || !(l.getBlockEntity(d.chest) instanceof ChestBlockEntity c)) return;
		int unlocked = DreamProgress.get(l.getServer()).unlocked;
		for (int i = 0; i < c.getContainerSize(); i++)
			if (resource(c.getItem(i), "axe")) {
				c.setItem(i, axe(unlocked));
				break;
			}
		for (int i = 0; i < c.getContainerSize(); i++)
			if (DreamHearth.inputStage(c.getItem(i)) > unlocked) c.setItem(i, ItemStack.EMPTY);
		for (var item : List.of(Nightfall.BLACK_SNOW_2.get(),
				Nightfall.BLACK_SNOW_3.get(), Nightfall.BLACK_SNOW_4.get(),
				Nightfall.BLACK_SNOW_5.get())) {
			if (DreamHearth.inputStage(new ItemStack(item)) > unlocked) continue;
			boolean found = false;
			for (int i = 0; i < c.getContainerSize(); i++)
				if (c.getItem(i).is(item)) found = true;
			if (found) continue;
			for (int i = 0; i < c.getContainerSize(); i++)
				if (c.getItem(i).isEmpty()) {
					c.setItem(i, new ItemStack(item));
					break;
				}
		}
		c.setChanged();
		d.selectionVersion = 7;
		d.setDirty();
	}

	private static int unlocked(ServerLevel level) {
		return DreamProgress.get(level.getServer()).unlocked;
	}

	/**
	 * Unlock level 4 or more gives an iron axe, otherwise a wooden one. Damage is set to max minus
	 * 20 or max minus 10, leaving that many uses: a wooden axe with max damage 59 gets damage 49.
	 */
	private static ItemStack axe(int unlocked) {
		ItemStack axe = item(unlocked >= 4 ? Items.IRON_AXE : Items.WOODEN_AXE, 1, "axe");
		axe.setDamageValue(axe.getMaxDamage() - (unlocked >= 4 ? 20 : 10));
		return axe;
	}

	/**
	 * Tries west, east, north and south of the chest in that order and takes the first air block
	 * with a full block below. If none fits it throws. The furnace list is replaced by the single
	 * hearth position.
	 */
	private static void placeHearth(ServerLevel level, DreamState d) {
		BlockPos at = null;
		for (Direction direction : List.of(Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH)) {
			BlockPos candidate = d.chest.relative(direction);
			if (level.getBlockState(candidate).isAir() && level.getBlockState(candidate.below())
					.isCollisionShapeFullBlock(level, candidate.below())) {
				at = candidate;
				break;
			}
		}
		if (at == null) throw new IllegalStateException(Text.key("text.nightfall.dream_setup.237"));
		level.setBlockAndUpdate(at, DreamHearth.BLOCK.get().defaultBlockState());
		d.furnaces.clear();
		d.furnaces.add(at);
	}

	/**
	 * Upgrade from the furnace layout, run only while hearthVersion is below 1. Furnaces in loaded
	 * chunks are emptied and then removed, and a hearth is placed. Fuel and ore items in the chest
	 * are replaced by black coal and black snow, each put in the first empty slot. Finally the
	 * book is refreshed, reason is reset and the hearth is updated.
	 */
	private static void upgradeHearth(ServerLevel level, DreamState d) {
		if (d.hearthVersion >= 1) return;
		for (BlockPos p : List.copyOf(d.furnaces))
			if (level.hasChunkAt(p) && level.getBlockState(p).is(Blocks.FURNACE)) {
				if (level.getBlockEntity(p) instanceof Container c) c.clearContent();
				level.setBlockAndUpdate(p, Blocks.AIR.defaultBlockState());
			}
		placeHearth(level, d);
		if (level.getBlockEntity(d.chest) instanceof ChestBlockEntity c) {
			for (int i = 0; i < c.getContainerSize(); i++)
				if (resource(c.getItem(i), "fuel") || resource(c.getItem(i), "ore")) c.setItem(i, ItemStack.EMPTY);
			for (var item : List.of(Nightfall.BLACK_COAL.get(), Nightfall.BLACK_SNOW.get()))
				for (int i = 0; i < c.getContainerSize(); i++)
					if (c.getItem(i).isEmpty()) {
						c.setItem(i, new ItemStack(item));
						break;
					}
			c.setChanged();
		}
		if (level.getBlockEntity(d.lectern) instanceof LecternBlockEntity l) l.setBook(book());
		d.hearthVersion = 1;
		d.reason = "";
		d.setDirty();
		DreamHearth.update(level);
	}

	/**
	 * Scans squares at y 74 centred on (x, z) with radius 0 to 4, covering up to 9 by 9 blocks, so
	 * the nearest ring tends to win. Inner cells are checked again on each wider pass. It throws
	 * if no air block stands on a full block.
	 */
	private static BlockPos entranceSpace(ServerLevel l, int x, int z) {
		for (int radius = 0; radius < 5; radius++)
			for (int dx = -radius; dx <= radius; dx++)
				for (int dz = -radius; dz <= radius; dz++) {
					BlockPos p = new BlockPos(x + dx, 74, z + dz);
					if (l.getBlockState(p).isAir() && l.getBlockState(p.below())
							.isCollisionShapeFullBlock(l, p.below()))
						return p;
				}
		throw new IllegalStateException(Text.key("text.nightfall.dream_setup.238"));
	}

	/**
	 * One page built from a text key; the title and author are fixed strings and the display name
	 * is a translatable component. The content is marked as resolved.
	 */
	public static ItemStack book() {
		var pages =
				List.of(Text.key("text.nightfall.dream_setup.239"));
		ItemStack s = new ItemStack(Items.WRITTEN_BOOK);
		s.set(DataComponents.CUSTOM_NAME,
				Component.translatable("text.nightfall.dream_setup.240"));
		s.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
				Filterable.passThrough("Snow Dream Guide"), "Nightfall", 0,
				pages.stream().map(v -> Filterable.<Component>passThrough(Text.component(v))).toList(), true));
		return s;
	}
}
