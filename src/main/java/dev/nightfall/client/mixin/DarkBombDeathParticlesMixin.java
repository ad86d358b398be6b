package dev.nightfall.client.mixin;

import dev.nightfall.client.RewardEffects;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Suppresses the vanilla poof particles for entities that carry the
 *  dark infection. */
@Mixin(LivingEntity.class)
public abstract class DarkBombDeathParticlesMixin {

    @Inject(method = "makePoofParticles", at = @At("HEAD"), cancellable = true)
    private void nightfall$darkBurst(final CallbackInfo ci) {
        // Any positive dissolve level cancels the vanilla poof, so dissolving entities die without
        // it.
        if (RewardEffects.dissolve((LivingEntity) (Object) this, 0f) > 0f) {
            ci.cancel();
        }
    }
}
