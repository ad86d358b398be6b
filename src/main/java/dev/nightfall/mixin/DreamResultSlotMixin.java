/*
 * Makes mayPickup answer false for every ResultSlot while the player is in the snow world. This
 * covers the code paths that ask mayPickup rather than going through a menu click. Other slots,
 * and the same slots in other worlds, keep the original answer.
 */
package dev.nightfall.mixin;

import dev.nightfall.world.snow.SnowWorldgen;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Result slots cannot be taken from in the snow world. */
@Mixin(Slot.class)
public abstract class DreamResultSlotMixin {
    @Inject(method = "mayPickup", at = @At("HEAD"), cancellable = true)
    private void nightfall$craftPickup(Player player, CallbackInfoReturnable<Boolean> cir) {
        if (((Object) this) instanceof ResultSlot && SnowWorldgen.isSnow(player.level())) {
            cir.setReturnValue(false);
        }
    }
}
