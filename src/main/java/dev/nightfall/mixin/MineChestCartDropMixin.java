/*
 * Changes chest minecarts for the mine dungeon. Interaction fails outright while MineDungeonEvents
 * reports the cart as locked. Inside the mine dimension, the item dropped for the cart itself
 * becomes a plain minecart.
 */
package dev.nightfall.mixin;

import dev.nightfall.world.mine.MineDimension;
import dev.nightfall.world.mine.MineDungeonEvents;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.MinecartChest;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MinecartChest.class)
public abstract class MineChestCartDropMixin {
    /** Refuses interaction with carts locked by the mine dungeon events. */
    @Inject(method = "interact", at = @At("HEAD"), cancellable = true)
    private void nightfall$lockBeforeDream(Player player, InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> result) {
        if (MineDungeonEvents.cartLocked((MinecartChest) (Object) this)) {
            // FAIL is set before the original method runs, so none of the original interaction
            // handling takes place.
            result.setReturnValue(InteractionResult.FAIL);
        }
    }

    @Inject(method = "getDropItem", at = @At("HEAD"), cancellable = true)
    private void nightfall$plainCart(CallbackInfoReturnable<Item> result) {
        // getDropItem supplies the cart's own item when it breaks; this hook replaces only that
        // returned item.
        if (MineDimension.isMine(((MinecartChest) (Object) this).level())) {
            result.setReturnValue(Items.MINECART);
        }
    }
}
