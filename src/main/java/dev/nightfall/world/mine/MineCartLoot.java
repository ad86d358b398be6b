/*
 * Keeps chest minecarts in the mine on the TABLE loot table, checking on join and on every tick on
 * the server side. A cart whose loot table points elsewhere is redirected on every call, while a
 * one-time check, remembered by a flag in persistent data, turns a cart with no table whose items
 * fit the legacy sample into an empty cart with TABLE, after backing up its items.
 */
package dev.nightfall.world.mine;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.MinecartChest;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/** Points mine chest carts at the dedicated cart loot table and converts legacy sample carts once. */
@EventBusSubscriber(modid = "nightfall")
public final class MineCartLoot {
	/**
	 * Marks carts already inspected so legacy conversion happens at most once per cart; the table
	 * redirect does not depend on it.
	 */
	private static final String CHECKED = "NightfallCartLootChecked";
	/**
	 * Item paths only in the minecraft namespace; any other item makes a cart non-legacy.
	 */
	private static final Set<String> LEGACY_ITEMS = Set.of(
			"glow_berries", "rail", "powered_rail", "detector_rail", "activator_rail", "torch",
			"coal", "iron_ingot", "gold_ingot", "redstone", "lapis_lazuli", "diamond", "bread",
			"melon_seeds", "pumpkin_seeds", "beetroot_seeds", "golden_apple",
			"enchanted_golden_apple", "name_tag", "book", "iron_pickaxe");
	public static final ResourceKey<LootTable> TABLE = ResourceKey.create(Registries.LOOT_TABLE,
			ResourceLocation.fromNamespaceAndPath("nightfall", "chests/mine_cart"));

	private static void update(Entity entity) {
		if (entity.level().isClientSide || !MineDimension.isMine(entity.level())
				|| !(entity instanceof MinecartChest cart)) return;
		// Runs before the CHECKED test, so a table set on a cart later is still redirected.
		if (cart.getLootTable() != null && !TABLE.equals(cart.getLootTable())) cart.setLootTable(TABLE);
		CompoundTag tag = cart.getPersistentData();
		if (tag.getBoolean(CHECKED)) return;
		if (cart.getLootTable() == null && legacy(cart)) {
			CompoundTag backup = new CompoundTag();
			// Original contents are saved into the cart's persistent data before the slots are
			// emptied.
			ContainerHelper.saveAllItems(backup, cart.getItemStacks(), cart.registryAccess());
			tag.put("NightfallLegacyCartInventory", backup);
			cart.getItemStacks().replaceAll(s -> ItemStack.EMPTY);
			// Seed is the XOR of the two UUID halves, so each cart gets a fixed seed of its own.
			cart.setLootTable(TABLE, cart.getUUID().getMostSignificantBits() ^ cart.getUUID().getLeastSignificantBits());
		}
		tag.putBoolean(CHECKED, true);
	}

	private static boolean legacy(MinecartChest cart) {
		int occupied = 0;
		boolean berries = false, rails = false;
		for (ItemStack stack : cart.getItemStacks()) {
			if (stack.isEmpty()) continue;
			occupied++;
			ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
			if (!id.getNamespace().equals("minecraft") || !LEGACY_ITEMS.contains(id.getPath())) return false;
			berries |= id.getPath().equals("glow_berries");
			rails |= id.getPath().contains("rail");
		}
		// Every non-empty stack must be a listed item, with at least four filled slots, glow
		// berries and any item whose path contains "rail"; for example three slots of berries,
		// rail and torch is not legacy.
		return occupied >= 4 && berries && rails;
	}

	/**
	 * Highest priority applies the table before other join handlers see the cart.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void join(EntityJoinLevelEvent event) { update(event.getEntity()); }

	@SubscribeEvent
	public static void tick(EntityTickEvent.Pre event) { update(event.getEntity()); }

	private MineCartLoot() {}
}
