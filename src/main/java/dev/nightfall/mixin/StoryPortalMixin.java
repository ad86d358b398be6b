/*
 * Makes Entity.canUsePortal return false for any Player whose current level StoryTravel.special
 * accepts, before the vanilla checks run. Other entities, and players in other levels, get the
 * vanilla result.
 */
package dev.nightfall.mixin;

import dev.nightfall.story.StoryTravel;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Players cannot use portals while in a special story level.
 */
@Mixin(Entity.class)
public abstract class StoryPortalMixin {

    @Inject(method = "canUsePortal", at = @At("HEAD"), cancellable = true)
    private void nightfall$portal(boolean ignorePassenger, CallbackInfoReturnable<Boolean> ci) {
        final Entity self = (Entity) (Object) this;
        // The instanceof check leaves mobs and items in story levels free to use portals.
        if (self instanceof Player && StoryTravel.special(self.level())) {
            ci.setReturnValue(false);
        }
    }
}
