/*
 * Reports to HellRetaliation when a player milks an adult cow with a bucket. The head hook stores,
 * in a per-cow flag, whether the interaction looks like milking. The return hook reports only if
 * the original interaction consumed the action, then clears the flag. The two hooks must run as a
 * pair around the same call.
 */
package dev.nightfall.mixin;

import dev.nightfall.world.hell.HellRetaliation;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Reports successful bucket milking of adult cows to the Hell retaliation. */
@Mixin(Cow.class)
public abstract class HellCowHarvestMixin {
    @Unique
    private boolean nightfall$milking;

    @Inject(method = "mobInteract", at = @At("HEAD"))
    private void nightfall$before(Player player, InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> ci) {
        Cow cow = (Cow) (Object) this;
        // This is tested at the head because after milking the hand holds a milk bucket, and the
        // same test at return would fail.
        nightfall$milking = !cow.isBaby() && player.getItemInHand(hand).is(Items.BUCKET);
    }

    @Inject(method = "mobInteract", at = @At("RETURN"))
    private void nightfall$after(Player player, InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> ci) {
        // consumesAction confirms the original code actually accepted the interaction, rather than
        // refusing it or passing it on.
        if (nightfall$milking && ci.getReturnValue().consumesAction()) {
            HellRetaliation.harvest((Cow) (Object) this, player);
        }
        // The flag is cleared after every return, so a stale true cannot carry into the cow's next
        // interaction.
        nightfall$milking = false;
    }
}
