/*
 * Makes Slot.mayPlace answer false for any slot SlotPollution blocks, whichever menu it belongs
 * to, while every other slot keeps its own answer. Placements that check mayPlace directly,
 * without a click, are stopped here too.
 */
package dev.nightfall.mixin;

import dev.nightfall.pollution.SlotPollution;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** 受污染栏位经由 Slot#mayPlace 拒绝一切放入。 */
@Mixin(Slot.class)
public abstract class PollutionSlotMixin {
    @Inject(method = "mayPlace", at = @At("HEAD"), cancellable = true)
    private void nightfall$place(ItemStack stack, CallbackInfoReturnable<Boolean> ci) {
        if (SlotPollution.blocked((Slot) (Object) this)) {
            ci.setReturnValue(false);
        }
    }
}
