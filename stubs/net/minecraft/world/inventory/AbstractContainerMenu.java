// Stand-in for Minecraft's AbstractContainerMenu: slots, the carried stack and plain click handling.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public boolean isValidSlotIndex(int index) {
        return index >= 0 && index < slots.size();
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    /**
     * Does nothing here, while Minecraft sends changed slots, the carried stack and data values to
     * the client.
     */
    public void broadcastChanges() {
    }

    public void sendAllDataToRemote() {
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public void removed(Player player) {
        if (!carried.isEmpty()) {
            // Whatever does not fit into the inventory is not dropped here, while Minecraft drops
            // it at the player.
            player.getInventory().add(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /**
     * Only PICKUP and QUICK_MOVE do anything here, and the other click types are ignored. A click
     * outside the slots is also ignored, while Minecraft uses it to drop the carried stack.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (!isValidSlotIndex(slotId))
            return;
        Slot slot = slots.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            quickMoveStack(player, slotId);
        } else if (clickType == ClickType.PICKUP) {
            ItemStack inSlot = slot.getItem();
            if (carried.isEmpty()) {
                if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                    ItemStack taken = slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
                    carried = taken;
                    slot.onTake(player, taken);
                }
            } else if (slot.mayPlace(carried)) {
                if (inSlot.isEmpty()) {
                    int amount = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
                    slot.setByPlayer(carried.split(amount));
                } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    int amount = Math.min(button == 0 ? carried.getCount() : 1,
                            slot.getMaxStackSize(inSlot) - inSlot.getCount());
                    if (amount > 0) {
                        inSlot.grow(amount);
                        carried.shrink(amount);
                        slot.setChanged();
                    }
                } else if (slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                    slot.setByPlayer(carried);
                    carried = inSlot;
                }
            } else if (!inSlot.isEmpty() && slot.mayPickup(player)
                    && ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int amount = Math.min(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount());
                if (amount > 0) {
                    carried.grow(slot.remove(amount).getCount());
                    slot.onTake(player, carried);
                }
            }
            if (carried.isEmpty())
                carried = ItemStack.EMPTY;
        }
        broadcastChanges();
    }

    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < endIndex - startIndex && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverseDirection ? endIndex - 1 - n : startIndex + n);
                ItemStack inSlot = slot.getItem();
                if (pass == 0 && !inSlot.isEmpty() && ItemStack.isSameItemSameComponents(inSlot, stack)) {
                    int amount = Math.min(stack.getCount(), slot.getMaxStackSize(inSlot) - inSlot.getCount());
                    if (amount > 0) {
                        inSlot.grow(amount);
                        stack.shrink(amount);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && inSlot.isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }

    // Moves a slot's stack between the menu's own slots [0, containerSlots) and the rest.
    protected ItemStack quickMoveBetween(Player player, int index, int containerSlots) {
        Slot slot = slots.get(index);
        if (!slot.hasItem() || !slot.mayPickup(player))
            return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index < containerSlots ? moveItemStackTo(stack, containerSlots, slots.size(), true)
                : moveItemStackTo(stack, 0, containerSlots, false);
        if (!moved)
            return ItemStack.EMPTY;
        if (stack.isEmpty())
            slot.set(ItemStack.EMPTY);
        else
            slot.setChanged();
        slot.onTake(player, stack);
        return original;
    }
}
