/*
 * Makes the player Inventory skip polluted slots. While SlotPollution.mask is zero, most hooks
 * return early and vanilla logic runs. Otherwise the free-slot, stack-merge and hotbar-choice
 * searches are redone to skip blocked slots. add refuses a blocked target, and it refuses an
 * automatic add when no room is left. Item picking is cancelled once all nine hotbar slots are
 * blocked. A non-empty stack written into a blocked slot makes a server player go through
 * SlotPollution.sanitize.
 */
package dev.nightfall.mixin;

import dev.nightfall.pollution.SlotPollution;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 在物品进入库存、中键取物以及 Inventory 选择入口统一拒绝受污染栏位。
 */
@Mixin(Inventory.class)
public abstract class PollutionInventoryMixin {
    /**
     * The cast goes through Object because the mixin class is not an Inventory at compile time.
     */
    private Inventory nightfall$inventory() {
        return (Inventory) (Object) this;
    }

    // 受污染栏位不可放入物品。
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Any unblocked slot answers true, whatever the stack.
        return !SlotPollution.blocked(nightfall$inventory().player, slot);
    }

    /**
     * Scans main inventory indices 0 to 35 in order and returns the first empty, unblocked one, or
     * -1 if there is none; the offhand is never chosen.
     */
    @Inject(method = "getFreeSlot", at = @At("HEAD"), cancellable = true)
    private void nightfall$free(CallbackInfoReturnable<Integer> ci) {
        Inventory inv = nightfall$inventory();
        // A zero mask leaves the vanilla search untouched.
        if (SlotPollution.mask(inv.player) == 0L) return;
        for (int i = 0; i < 36; i++) {
            if (!SlotPollution.blocked(inv.player, i)
                    && inv.items.get(i).isEmpty()) {
                ci.setReturnValue(i);
                return;
            }
        }
        ci.setReturnValue(-1);
    }

    @Inject(method = "getSlotWithRemainingSpace", at = @At("HEAD"), cancellable = true)
    private void nightfall$remaining(ItemStack stack, CallbackInfoReturnable<Integer> ci) {
        Inventory inv = nightfall$inventory();
        if (SlotPollution.mask(inv.player) == 0L) return;
        // The order is: the selected hotbar slot, then the offhand, then 0 to 35. The selected
        // slot is checked twice, which does not change the result.
        int[] order = new int[38];
        order[0] = inv.selected;
        order[1] = Inventory.SLOT_OFFHAND;
        for (int i = 0; i < 36; i++) {
            order[i + 2] = i;
        }
        for (int slot : order) {
            ItemStack current = inv.getItem(slot);
            if (!SlotPollution.blocked(inv.player, slot)
                    && !current.isEmpty()
                    && current.isStackable()
                    && ItemStack.isSameItemSameComponents(current, stack)
                    && current.getCount() < inv.getMaxStackSize(current)) {
                ci.setReturnValue(slot);
                return;
            }
        }
        ci.setReturnValue(-1);
    }

    /**
     * Refuses an explicit blocked slot outright. For slot -1, where the inventory picks the slot
     * itself, it fails early only if the mask is non-zero and neither search finds room; both of
     * those calls go through the hooks above.
     */
    @Inject(method = "add(ILnet/minecraft/world/item/ItemStack;)Z", at = @At("HEAD"),
            cancellable = true)
    private void nightfall$add(int slot, ItemStack stack,
            CallbackInfoReturnable<Boolean> ci) {
        Inventory inv = nightfall$inventory();
        if (SlotPollution.blocked(inv.player, slot)
                || slot == -1 && SlotPollution.mask(inv.player) != 0L
                        && inv.getFreeSlot() == -1
                        && inv.getSlotWithRemainingSpace(stack) == -1) {
            // 目标栏位受污染，或自动选位时已无可用空间。
            ci.setReturnValue(false);
        }
    }

    @Inject(method = "getSuitableHotbarSlot", at = @At("HEAD"), cancellable = true)
    private void nightfall$suitable(CallbackInfoReturnable<Integer> ci) {
        Inventory inv = nightfall$inventory();
        if (SlotPollution.mask(inv.player) == 0L) return;
        // Wraps from the selected slot, so selected 7 visits 7, 8, 0 … 6. The first pass wants an
        // empty slot, the second an unenchanted stack, and the third accepts any unblocked slot.
        for (int pass = 0; pass < 3; pass++) {
            for (int i = 0; i < 9; i++) {
                int slot = (inv.selected + i) % 9;
                ItemStack stack = inv.items.get(slot);
                if (!SlotPollution.blocked(inv.player, slot) && (pass == 2
                        || (pass == 0 ? stack.isEmpty() : !stack.isEnchanted()))) {
                    ci.setReturnValue(slot);
                    return;
                }
            }
        }
        // 9 个快捷栏全部受污染时回退到当前选中栏。
        ci.setReturnValue(inv.selected);
    }

    // 快捷栏 9 格是否全部受污染。
    private boolean nightfall$noHotbar() {
        // The literal sets the low nine bits, so the test is true only if bits 0 to 8 are all set
        // in the mask.
        return (SlotPollution.mask(nightfall$inventory().player) & 0b1_1111_1111L) == 0b1_1111_1111L;
    }

    @Inject(method = "setPickedItem", at = @At("HEAD"), cancellable = true)
    private void nightfall$picked(ItemStack stack, CallbackInfo ci) {
        // With no usable hotbar slot, a picked item would have nowhere to go, so the whole call is
        // skipped.
        if (nightfall$noHotbar()) ci.cancel();
    }

    @Inject(method = "pickSlot", at = @At("HEAD"), cancellable = true)
    private void nightfall$pick(int slot, CallbackInfo ci) {
        // Also refuses to pick from a blocked source slot.
        if (nightfall$noHotbar() || SlotPollution.blocked(nightfall$inventory().player, slot)) ci.cancel();
    }

    /**
     * TAIL runs after the write, so a setItem call that bypasses the placement checks still ends
     * in sanitize. Empty writes and players who are not ServerPlayers are left alone.
     */
    @Inject(method = "setItem", at = @At("TAIL"))
    private void nightfall$external(int slot, ItemStack stack, CallbackInfo ci) {
        Inventory inv = nightfall$inventory();
        if (!stack.isEmpty() && SlotPollution.blocked(inv.player, slot)
                && inv.player instanceof ServerPlayer p) {
            SlotPollution.sanitize(p);
        }
    }
}
