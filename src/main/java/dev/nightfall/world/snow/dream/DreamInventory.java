/*
 * Stashes a player's inventory, hotbar selection, cursor stack and 2x2 crafting grid in persistent
 * data under KEY, and the presence of KEY is what held tests. enter and restore both empty the
 * live inventory, push the changes to the client and write the player file at once through a
 * PlayerList accessor. restore also applies StoryConsequences.applyDeath and delivers the stashed
 * Rewards list. clearOnReconnect wipes the live items in levels where SpecialVisitEntities applies
 * and leaves any stash untouched.
 */
package dev.nightfall.world.snow.dream;

import dev.nightfall.mixin.DreamPlayerSaveAccess;
import dev.nightfall.story.HeartAccess;
import dev.nightfall.story.StoryConsequences;
import dev.nightfall.world.SpecialVisitEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class DreamInventory {
	public static final String KEY = "NightfallDreamInventory";

	public static boolean held(ServerPlayer p) {
		return p.getPersistentData().contains(KEY);
	}

	public static void clearOnReconnect(ServerPlayer p) {
		if (!SpecialVisitEntities.applies(p.serverLevel()))
			return;
		p.containerMenu.setCarried(ItemStack.EMPTY);
		// Slots 1 to 4 of the player's inventory menu are the crafting inputs, and slot 0 is the
		// result.
		for (int i = 1; i <= 4; i++)
			p.inventoryMenu.getSlot(i).set(ItemStack.EMPTY);
		p.closeContainer();
		p.getInventory().clearContent();
		sync(p);
		((DreamPlayerSaveAccess) p.getServer().getPlayerList()).nightfall$savePlayer(p);
	}

	public static void enter(ServerPlayer p) {
		// An existing stash is never overwritten, so a second enter cannot replace the real
		// inventory with the dream one.
		if (held(p)) {
			HeartAccess.removeLegacy(p);
			return;
		}
		CompoundTag t = new CompoundTag();
		t.putInt("Selected", p.getInventory().selected);
		t.put("Cursor", p.containerMenu.getCarried().saveOptional(p.registryAccess()));
		p.containerMenu.setCarried(ItemStack.EMPTY);
		ListTag crafting = new ListTag();
		for (int i = 1; i <= 4; i++) {
			crafting.add(p.inventoryMenu.getSlot(i).getItem().saveOptional(p.registryAccess()));
			p.inventoryMenu.getSlot(i).set(ItemStack.EMPTY);
		}
		t.put("Crafting", crafting);
		// The menu is closed only after the cursor and crafting grid are emptied, so closing
		// cannot put those stacks back into the inventory that is about to be saved.
		p.closeContainer();
		t.put("Items", p.getInventory().save(new ListTag()));
		p.getPersistentData().put(KEY, t);
		p.getInventory().clearContent();
		HeartAccess.removeLegacy(p);
		sync(p);
		((DreamPlayerSaveAccess) p.getServer().getPlayerList()).nightfall$savePlayer(p);
	}

	public static void restore(ServerPlayer p) {
		if (!held(p))
			return;
		CompoundTag t = p.getPersistentData().getCompound(KEY).copy();
		p.containerMenu.setCarried(ItemStack.EMPTY);
		for (int i = 1; i <= 4; i++)
			p.inventoryMenu.getSlot(i).set(ItemStack.EMPTY);
		p.closeContainer();
		p.getInventory().clearContent();
		p.getInventory().load(t.getList("Items", Tag.TAG_COMPOUND));
		// The saved hotbar index is clamped to the slots 0 to 8, and a missing value reads as 0.
		p.getInventory().selected = Math.clamp(t.getInt("Selected"), 0, 8);
		p.inventoryMenu.setCarried(ItemStack.parseOptional(p.registryAccess(), t.getCompound("Cursor")));
		ListTag crafting = t.getList("Crafting", Tag.TAG_COMPOUND);
		// At most four crafting entries are restored, so a shorter list leaves the remaining slots
		// empty.
		for (int i = 0; i < Math.min(4, crafting.size()); i++)
			p.inventoryMenu.getSlot(i + 1).set(ItemStack.parseOptional(p.registryAccess(), crafting.getCompound(i)));
		p.getPersistentData().remove(KEY);
		StoryConsequences.applyDeath(p);
		DreamRewards.deliver(p, t.getList("Rewards", Tag.TAG_COMPOUND));
		sync(p);
		((DreamPlayerSaveAccess) p.getServer().getPlayerList()).nightfall$savePlayer(p);
	}

	private static void sync(ServerPlayer p) {
		p.getInventory().setChanged();
		p.inventoryMenu.broadcastChanges();
		p.containerMenu.broadcastChanges();
	}
}
