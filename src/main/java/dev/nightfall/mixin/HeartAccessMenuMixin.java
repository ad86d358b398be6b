/*
 * Cancels a menu click before it runs if HeartAccess reports a loaned heart in any of three
 * places: the carried stack, the clicked slot's stack, or, for a swap, the player inventory stack
 * at the button index. As a result, none of these clicks can move a loaned item.
 */
package dev.nightfall.mixin;

import dev.nightfall.story.HeartAccess;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cancels menu clicks that would move a loaned heart item. */
@Mixin(AbstractContainerMenu.class)
public abstract class HeartAccessMenuMixin {
    @Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
    private void nightfall$boundHeart(int slot, int button, ClickType type, Player player, CallbackInfo ci) {
        AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;
        // && binds tighter than ||, so each of the three lines is a complete condition of its own.
        if (HeartAccess.loan(menu.getCarried())
                || slot >= 0 && slot < menu.slots.size()
                        && HeartAccess.loan(menu.getSlot(slot).getItem())
                || type == ClickType.SWAP && (button >= 0 && button < 9 || button == Inventory.SLOT_OFFHAND)
                        && HeartAccess.loan(player.getInventory().getItem(button))) {
            ci.cancel();
        }
    }
}
