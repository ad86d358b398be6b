/*
 * In the snow world, cancels any menu click whose index points at a ResultSlot, so crafted output
 * cannot be taken out by clicking.
 */
package dev.nightfall.mixin;

import dev.nightfall.world.snow.SnowWorldgen;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ResultSlot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cancels clicks on crafting result slots in the snow world. */
@Mixin(AbstractContainerMenu.class)
public abstract class DreamCraftingMixin {
    @Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
    private void nightfall$noCraft(int slot, int button, ClickType type, Player player, CallbackInfo ci) {
        AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;
        // The range test skips negative indices, such as clicks outside the slots, and indices
        // past the menu's slot list, before getSlot is called.
        if (SnowWorldgen.isSnow(player.level()) && slot >= 0 && slot < menu.slots.size()
                && menu.getSlot(slot) instanceof ResultSlot) {
            ci.cancel();
        }
    }
}
