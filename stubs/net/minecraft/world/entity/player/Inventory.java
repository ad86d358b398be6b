// Stand-in for Minecraft's Inventory: 36 main slots, 4 armour slots and the off hand, as plain lists.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int SLOT_OFFHAND = 40;
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    /** Each carried stack's item gets its inventory tick, as the player's step does. */
    public void tick() {
        for (NonNullList<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++)
                if (!list.get(i).isEmpty()) list.get(i).getItem().inventoryTick(list.get(i), player.level(), player, i, selected == i);
    }

    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < 9; }

    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack current, ItemStack stack) {
        return !current.isEmpty() && ItemStack.isSameItemSameComponents(current, stack) && current.isStackable()
                && current.getCount() < getMaxStackSize(current);
    }

    public int getSuitableHotbarSlot() {
        for (int i = 0; i < 9; i++) {
            int slot = (selected + i) % 9;
            if (items.get(slot).isEmpty()) return slot;
        }
        // With no empty hotbar slot, Minecraft next picks the first slot from selected onward that
        // holds an unenchanted item; this stub goes straight to selected.
        return selected;
    }

    public boolean add(ItemStack stack) { return add(-1, stack); }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (slot == -1) {
            while (!stack.isEmpty()) {
                int target = getSlotWithRemainingSpace(stack);
                if (target == -1) target = getFreeSlot();
                // Returns false once room runs out, even after part of the stack went in;
                // Minecraft returns true whenever any of the stack was taken.
                if (target == -1) return false;
                ItemStack current = getItem(target);
                if (current.isEmpty()) {
                    setItem(target, stack.copy());
                    stack.setCount(0);
                } else {
                    int moved = Math.min(stack.getCount(), getMaxStackSize(current) - current.getCount());
                    current.grow(moved);
                    stack.shrink(moved);
                }
            }
            return true;
        }
        if (!getItem(slot).isEmpty()) return false;
        setItem(slot, stack.copy());
        stack.setCount(0);
        return true;
    }

    public int getMaxStackSize(ItemStack stack) { return stack.getMaxStackSize(); }

    private NonNullList<ItemStack> listFor(int slot) {
        if (slot < 36) return items;
        if (slot < 40) return armor;
        return offhand;
    }

    private int indexFor(int slot) {
        if (slot < 36) return slot;
        if (slot < 40) return slot - 36;
        return slot - 40;
    }

    @Override
    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    @Override
    public boolean isEmpty() {
        for (List<ItemStack> list : compartments)
            for (ItemStack s : list) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        return listFor(slot).get(indexFor(slot));
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack current = getItem(slot);
        if (current.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = current.split(count);
        if (current.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack current = getItem(slot);
        if (slot >= 0 && slot < getContainerSize()) listFor(slot).set(indexFor(slot), ItemStack.EMPTY);
        return current;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < getContainerSize()) listFor(slot).set(indexFor(slot), stack);
    }

    /**
     * Does nothing here; Minecraft increments the inventory's change counter.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) { return this.player.isAlive(); }

    @Override
    public void clearContent() {
        for (List<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.EMPTY);
    }

    public ListTag save(ListTag tag) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            int slot = i < 36 ? i : i < 40 ? 100 + i - 36 : 150;
            entry.putByte("Slot", (byte) slot);
            tag.add(stack.save(player.registryAccess(), entry));
        }
        return tag;
    }

    public void load(ListTag tag) {
        clearContent();
        for (int i = 0; i < tag.size(); i++) {
            CompoundTag entry = tag.getCompound(i);
            int slot = entry.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parseOptional(player.registryAccess(), entry);
            if (slot < 36) items.set(slot, stack);
            else if (slot >= 100 && slot < 104) armor.set(slot - 100, stack);
            else if (slot == 150) offhand.set(0, stack);
        }
    }
}
