/*
 * Keeps players in snow or mine levels at a full hunger bar. At the head of FoodData.tick the food
 * level is set to 20 and exhaustion to 0, and at its return exhaustion is zeroed again so nothing
 * gathered during the tick carries over. For players that MineDarkness.exposed reports, the
 * vanilla food tick is cancelled outright, which also stops the health changes that the tick
 * drives.
 */
package dev.nightfall.mixin;

import dev.nightfall.world.mine.MineDarkness;
import dev.nightfall.world.mine.MineDimension;
import dev.nightfall.world.snow.SnowWorldgen;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Levels that have no hunger. */
@Mixin(FoodData.class)
public abstract class SnowFoodMixin {

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void nightfall$snowFood(Player player, CallbackInfo ci) {
        if (!nightfall$hungerFree(player)) return;
        final FoodData food = (FoodData) (Object) this;
        // 20 is the vanilla maximum food level.
        food.setFoodLevel(20);
        food.setExhaustion(0.0F);
        // Players exposed to mine darkness skip the vanilla food tick entirely.
        if (MineDarkness.exposed(player)) ci.cancel();
    }

    /** Clears any exhaustion gathered during the tick. */
    @Inject(method = "tick", at = @At("RETURN"))
    private void nightfall$clearSnowExhaustion(Player player, CallbackInfo ci) {
        // Uses the same level test as the head hook, so both injections apply to the same players.
        if (nightfall$hungerFree(player)) {
            ((FoodData) (Object) this).setExhaustion(0.0F);
        }
    }

    @Unique
    private static boolean nightfall$hungerFree(Player player) {
        return SnowWorldgen.isSnow(player.level()) || MineDimension.isMine(player.level());
    }
}
