/*
 * Cancels a menu click on a blocked slot, and a number-key swap whose button names a blocked
 * player inventory index. The clicked index is checked against the menu's slot count before
 * getSlot is called.
 */
package dev.nightfall.mixin;

import dev.nightfall.pollution.SlotPollution;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** 取消点击受污染栏位以及与受污染栏位交换的数字键操作。 */
@Mixin(AbstractContainerMenu.class)
public abstract class PollutionMenuMixin {
    @Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
    private void nightfall$click(int index, int button, ClickType type, Player player, CallbackInfo ci) {
        AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;
        if (index >= 0 && index < menu.slots.size()
                && SlotPollution.blocked(menu.getSlot(index))
                || type == ClickType.SWAP && SlotPollution.blocked(player, button)) {
            ci.cancel();
        }
    }
}
