/*
 * Runs a furnace-like block that acts as the hearth for dream runs and mine runs. Its block entity
 * holds three slots (input, fuel, output) and an engaged flag. The block's server ticker and
 * update both call HearthEntity.tick, which sets LIT from DreamState or MineRun. When the run is
 * not going and the hearth is engaged, tick spends one input and clears the flag. recipeStage
 * picks the stage that the loaded input and black coal would start, and consumeIgnition spends the
 * coal and locks the first two slots. The menu reads progress that ContainerData computes from run
 * state on each call, and its replaced slots route placement and reward claims through the hearth.
 */
package dev.nightfall.world.snow.dream;

import com.mojang.serialization.MapCodec;

import dev.nightfall.Nightfall;
import dev.nightfall.world.mine.MineDimension;
import dev.nightfall.world.mine.MineRewards;
import dev.nightfall.world.mine.MineRun;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class DreamHearth {
	public static final DeferredRegister<net.minecraft.world.level.block.Block> BLOCKS =
			DeferredRegister.create(Registries.BLOCK, "nightfall");
	public static final DeferredRegister<net.minecraft.world.level.block.entity.BlockEntityType<?>> ENTITIES =
			DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "nightfall");
	/**
	 * A destroy time of -1 makes the block unbreakable by players, and 3,600,000 is bedrock's
	 * blast resistance.
	 */
	public static final Supplier<net.minecraft.world.level.block.Block> BLOCK = BLOCKS.register("dream_hearth",
			() -> new HearthBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
					.strength(-1.0F, 3_600_000.0F).sound(SoundType.WOOD).noOcclusion()));
	public static final Supplier<BlockEntityType<HearthEntity>> ENTITY = ENTITIES.register("dream_hearth",
			() -> BlockEntityType.Builder.of(HearthEntity::new, BLOCK.get()).build(null));

	/**
	 * Returns the hearth only when DreamState lists exactly one furnace position, the chunk there
	 * is loaded, and its block entity is a HearthEntity. Any other case, including zero or several
	 * furnaces, gives null.
	 */
	public static HearthEntity get(ServerLevel l) {
		DreamState d = DreamState.get(l);
		return d.furnaces.size() == 1 && l.hasChunkAt(d.furnaces.getFirst())
				&& l.getBlockEntity(d.furnaces.getFirst()) instanceof HearthEntity h ? h : null;
	}

	/**
	 * Runs the same tick as the block ticker on the single hearth that get finds, and does nothing
	 * when get returns null.
	 */
	public static void update(ServerLevel l) {
		HearthEntity h = get(l);
		if (h != null)
			HearthEntity.tick(l, h.getBlockPos(), h.getBlockState(), h);
	}

	public static final class HearthBlock extends AbstractFurnaceBlock {
		private static final MapCodec<HearthBlock> CODEC = simpleCodec(HearthBlock::new);

		HearthBlock(Properties p) {
			super(p);
		}

		@Override
		public MapCodec<HearthBlock> codec() {
			return CODEC;
		}

		@Override
		public BlockEntity newBlockEntity(BlockPos p, BlockState s) {
			return new HearthEntity(p, s);
		}

		@Override
		protected void openContainer(Level l, BlockPos p, Player player) {
			if (l.getBlockEntity(p) instanceof HearthEntity h)
				player.openMenu(h);
		}

		@Override
		public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level l, BlockState s, BlockEntityType<T> type) {
			// Only the server gets a ticker, so tick never runs on the client.
			return l.isClientSide ? null : createTickerHelper(type, ENTITY.get(), (la, p, st, e) ->
					HearthEntity.tick(la, p, st, e));
		}

		@Override
		protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
			// The coordinates are in pixels, so the shape is 14 by 14 across and 14 tall, inset
			// one pixel from each side.
			return box(1, 0, 1, 15, 14, 15);
		}
	}

	/**
	 * Each of the five black snow items maps to its own stage from 1 to 5, and any other stack,
	 * including an empty one, gives 0.
	 */
	public static int inputStage(ItemStack s) {
		return s.is(Nightfall.BLACK_SNOW.get()) ? 1 : s.is(Nightfall.BLACK_SNOW_2.get()) ? 2
				: s.is(Nightfall.BLACK_SNOW_3.get()) ? 3 : s.is(Nightfall.BLACK_SNOW_4.get()) ? 4
				: s.is(Nightfall.BLACK_SNOW_5.get()) ? 5 : 0;
	}

	public static boolean input(ItemStack s) {
		return inputStage(s) > 0;
	}

	public static boolean fuel(ItemStack s) {
		return s.is(Nightfall.BLACK_COAL.get());
	}

	public static final class HearthEntity extends BaseContainerBlockEntity {
		private boolean engaged;
		private NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
		/**
		 * FurnaceMenu reads index 0 and 1 as the flame (lit time over lit duration) and index 2
		 * and 3 as the arrow (progress over total). Index 1 and 3 are fixed at 1000, so 0 and 2
		 * act as values out of 1000. Nothing is stored, so set ignores writes, and get returns 0
		 * when the level is not a ServerLevel.
		 */
		public final ContainerData data = new ContainerData() {
			@Override
			public int get(int i) {
				if (!(level instanceof ServerLevel l))
					return 0;
				if (MineDimension.isMine(l)) {
					var r = MineRun.get(l);
					return switch (i) {
						case 0 -> r.running() ? 1000 : 0;
						case 1, 3 -> 1000;
						// The arrow shows the mine count against the objective, for example count
						// 3 and objective 12 give 3000 / 12 = 250, a quarter of the arrow.
						case 2 -> r.count * 1000 / r.objective();
						default -> 0;
					};
				}
				DreamState d = DreamState.get(l);
				return switch (i) {
					// The flame shrinks as time passes: elapsed 300 of duration 1200 gives 1000 -
					// 250 = 750. The outer max keeps it at 1 or more while running, so it stays
					// visibly lit after elapsed reaches duration, and max(1, duration) guards a
					// zero duration.
					case 0 -> d.running() ? Math.max(1, 1000 - d.elapsed * 1000 / Math.max(1, d.duration)) : 0;
					case 1, 3 -> 1000;
					// Elapsed past duration is capped, for example 1500 of 1200 gives 1250, which
					// becomes 1000.
					case 2 -> Math.min(1000, d.elapsed * 1000 / Math.max(1, d.duration));
					default -> 0;
				};
			}

			@Override
			public void set(int i, int value) {
			}

			@Override
			public int getCount() {
				return 4;
			}
		};

		public HearthEntity(BlockPos p, BlockState s) {
			super(ENTITY.get(), p, s);
		}

		/**
		 * In a mine, a stage is given only while not engaged, in phase PREP, with an accepted
		 * input and black coal as fuel. Otherwise it is 0 when engaged, off the server, or in
		 * phase WON or STUB_RETURN. A stage above the server's unlocked count also becomes 0, for
		 * example BLACK_SNOW_3 with coal and unlocked 2 gives 0.
		 */
		public int recipeStage() {
			if (level instanceof ServerLevel m && MineDimension.isMine(m)) {
				return !engaged && MineRun.get(m).phase.equals("PREP") && MineRun.accepts(m, getItem(0))
						&& fuel(getItem(1)) ? MineRun.inputStage(getItem(0)) : 0;
			}
			if (engaged || !(level instanceof ServerLevel l) || DreamState.get(l).phase.equals("WON")
					|| DreamState.get(l).phase.equals("STUB_RETURN"))
				return 0;
			int stage = getItem(0).is(Nightfall.BLACK_SNOW.get()) && getItem(1).is(Nightfall.BLACK_COAL.get()) ? 1
					: getItem(0).is(Nightfall.BLACK_SNOW_2.get()) && getItem(1).is(Nightfall.BLACK_COAL.get()) ? 2
					: getItem(0).is(Nightfall.BLACK_SNOW_3.get()) && getItem(1).is(Nightfall.BLACK_COAL.get()) ? 3
					: getItem(0).is(Nightfall.BLACK_SNOW_4.get()) && getItem(1).is(Nightfall.BLACK_COAL.get()) ? 4
					: getItem(0).is(Nightfall.BLACK_SNOW_5.get()) && getItem(1).is(Nightfall.BLACK_COAL.get()) ? 5
					: 0;
			return stage <= DreamProgress.get(l.getServer()).unlocked ? stage : 0;
		}

		/**
		 * Dream stages are already 0 to 5, so the range check mainly bounds what
		 * MineRun.inputStage returns in mines.
		 */
		public boolean hasIngredients() {
			int stage = recipeStage();
			return stage >= 1 && stage <= 5;
		}

		/**
		 * Spends one fuel and sets engaged, but leaves the input in place; tick takes the input
		 * once the run stops. It does not check the slots, so it depends on hasIngredients having
		 * been true.
		 */
		public void consumeIgnition() {
			getItem(1).shrink(1);
			engaged = true;
			setChanged();
		}

		/**
		 * While engaged, input and fuel (slots 0 and 1) cannot be pulled out by any removal path,
		 * but the output slot still can.
		 */
		@Override
		public ItemStack removeItem(int slot, int amount) {
			if (engaged && slot < 2)
				return ItemStack.EMPTY;
			return super.removeItem(slot, amount);
		}

		@Override
		public ItemStack removeItemNoUpdate(int slot) {
			if (engaged && slot < 2)
				return ItemStack.EMPTY;
			return super.removeItemNoUpdate(slot);
		}

		/**
		 * In a mine, other containers such as hoppers cannot pull from the output slot. The null
		 * check lets extraction through before a level is set.
		 */
		@Override
		public boolean canTakeItem(Container target, int slot, ItemStack stack) {
			return level == null || !MineDimension.isMine(level) || slot != 2;
		}

		@Override
		public int getContainerSize() {
			return 3;
		}

		@Override
		protected NonNullList<ItemStack> getItems() {
			return items;
		}

		@Override
		protected void setItems(NonNullList<ItemStack> value) {
			items = value;
		}

		@Override
		protected Component getDefaultName() {
			return Component.translatable("container.nightfall.dream_hearth");
		}

		/**
		 * In a mine, placement is allowed only before ignition in PREP. Elsewhere, nothing can be
		 * placed while the dream run is going, and slot 0 takes any black snow stage, because the
		 * unlock limit is applied only in recipeStage. Slot 2 never accepts items.
		 */
		@Override
		public boolean canPlaceItem(int slot, ItemStack item) {
			if (level instanceof ServerLevel l && MineDimension.isMine(l))
				return !engaged && MineRun.get(l).phase.equals("PREP") && (slot == 0 ? MineRun.accepts(l, item)
						: slot == 1 && fuel(item));
			if (level instanceof ServerLevel l && DreamState.get(l).running())
				return false;
			return slot == 0 ? input(item) : slot == 1 && fuel(item);
		}

		@Override
		protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
			return new HearthMenu(id, inventory, this);
		}

		@Override
		protected void saveAdditional(CompoundTag t, net.minecraft.core.HolderLookup.Provider r) {
			super.saveAdditional(t, r);
			ContainerHelper.saveAllItems(t, items, r);
			t.putBoolean("Engaged", engaged);
		}

		/**
		 * The list is rebuilt before loading because loadAllItems fills only the slots present in
		 * the tag, so stacks from before the load would otherwise remain.
		 */
		@Override
		protected void loadAdditional(CompoundTag t, net.minecraft.core.HolderLookup.Provider r) {
			super.loadAdditional(t, r);
			items = NonNullList.withSize(3, ItemStack.EMPTY);
			ContainerHelper.loadAllItems(t, items, r);
			engaged = t.getBoolean("Engaged");
		}

		/**
		 * In a mine, only the hearth at MineRun.HEARTH acts, and it calls MineRun.start on every
		 * tick. Elsewhere, LIT is true only while the dream run is going and this position is one
		 * of its furnaces. In both cases an engaged hearth that is not lit spends one input and
		 * disengages. The block is rewritten only when LIT differs, which avoids a block update on
		 * each tick.
		 */
		public static void tick(Level level, BlockPos p, BlockState s, HearthEntity h) {
			if (!(level instanceof ServerLevel l))
				return;
			if (MineDimension.isMine(l)) {
				if (!p.equals(MineRun.HEARTH))
					return;
				MineRun.start(l);
				var r = MineRun.get(l);
				boolean lit = r.running();
				if (!lit && h.engaged) {
					h.getItem(0).shrink(1);
					h.engaged = false;
					h.setChanged();
				}
				if (s.getValue(AbstractFurnaceBlock.LIT) != lit)
					l.setBlockAndUpdate(p, s.setValue(AbstractFurnaceBlock.LIT, lit));
				return;
			}
			DreamState d = DreamState.get(l);
			boolean lit = d.running() && d.furnaces.contains(p);
			// selectionMaterials runs on every tick while ready stays set and selectionVersion is
			// below 4.
			if (d.ready && d.selectionVersion < 4)
				DreamSetup.selectionMaterials(l, d);
			if (!lit && h.engaged) {
				h.getItem(0).shrink(1);
				h.engaged = false;
				h.setChanged();
			}
			if (s.getValue(AbstractFurnaceBlock.LIT) != lit)
				l.setBlockAndUpdate(p, s.setValue(AbstractFurnaceBlock.LIT, lit));
		}
	}

	private static final class HearthMenu extends FurnaceMenu {
		private final boolean mine;

		HearthMenu(int id, Inventory inventory, HearthEntity hearth) {
			super(id, inventory, hearth, hearth.data);
			// Whether the menu is a mine menu is fixed once, from the opening player's level.
			mine = MineDimension.isMine(inventory.player.level());
			// The output slot never accepts placement. Pickup in a mine depends on
			// MineRewards.canClaim. Elsewhere the phase must be WON and the player must be listed
			// in the run's players, and taking the item then triggers the matching claim.
			var oldOutput = slots.get(2);
			var output = new Slot(hearth, 2, oldOutput.x, oldOutput.y) {
				@Override
				public boolean mayPlace(ItemStack stack) {
					return false;
				}

				@Override
				public boolean mayPickup(Player player) {
					if (mine)
						return player instanceof ServerPlayer p && MineRewards.canClaim(p, hearth);
					return player instanceof ServerPlayer p && DreamState.get(p.serverLevel()).phase.equals("WON")
							&& DreamState.get(p.serverLevel()).players.contains(p.getUUID());
				}

				@Override
				public void onTake(Player player, ItemStack stack) {
					super.onTake(player, stack);
					if (player instanceof ServerPlayer p) {
						if (mine)
							MineRewards.claim(p, hearth);
						else
							DreamRewards.claim(p, hearth);
					}
				}
			};
			// addSlot normally assigns Slot.index, but slots.set bypasses it, so the index must be
			// set by hand or the slot would report index 0.
			output.index = 2;
			slots.set(2, output);
			// Input and fuel slots defer placement to canPlaceItem and block pickup while engaged,
			// so the menu follows the container's rules.
			for (int i = 0; i < 2; i++) {
				final int slot = i;
				var old = slots.get(i);
				var replacement = new Slot(hearth, i, old.x, old.y) {
					@Override
					public boolean mayPlace(ItemStack item) {
						return hearth.canPlaceItem(slot, item);
					}

					@Override
					public boolean mayPickup(Player player) {
						return !hearth.engaged;
					}
				};
				replacement.index = i;
				slots.set(i, replacement);
			}
		}

		/**
		 * FurnaceMenu uses these checks to route shift-clicked stacks into the input and fuel
		 * slots.
		 */
		@Override
		protected boolean canSmelt(ItemStack item) {
			return mine ? MineRun.inputStage(item) > 0 : input(item);
		}

		@Override
		protected boolean isFuel(ItemStack item) {
			return fuel(item);
		}
	}
}
