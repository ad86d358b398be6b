/*
 * After shears interact with a living entity, reports a harvest to HellRetaliation. It does so
 * only when the target is a sheep and the interaction consumed the action. Other entities, and
 * results that do not consume the action, are ignored.
 */
package dev.nightfall.mixin;

import dev.nightfall.world.hell.HellRetaliation;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Reports successful shearing of sheep to the Hell retaliation. */
@Mixin(ShearsItem.class)
public abstract class HellShearHarvestMixin {
    @Inject(method = "interactLivingEntity", at = @At("RETURN"))
    private void nightfall$after(ItemStack stack, Player player, LivingEntity entity,
            InteractionHand hand, CallbackInfoReturnable<InteractionResult> ci) {
        // Testing the returned result limits reports to interactions the original method accepted,
        // not every right-click with shears.
        if (entity instanceof Sheep sheep && ci.getReturnValue().consumesAction()) {
            HellRetaliation.harvest(sheep, player);
        }
    }
}
