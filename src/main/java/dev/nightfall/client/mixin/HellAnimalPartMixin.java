package dev.nightfall.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.nightfall.client.HellAnimalRenderer;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets {@code HellAnimalRenderer} take a registered head part's pose and draw its own head instead. */
@Mixin(ModelPart.class)
public abstract class HellAnimalPartMixin {
    /**
     * Cancelling at HEAD also skips the part's children, since vanilla draws them inside this same
     * call.
     */
    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V",
            at = @At("HEAD"), cancellable = true)
    private void nightfall$head(final PoseStack pose, final VertexConsumer buffer, final int light, final int overlay,
                                final int tint, final CallbackInfo ci) {
        // A registered head part is replaced, so the vanilla one is not drawn.
        if (HellAnimalRenderer.capture((ModelPart) (Object) this, pose, light, overlay, tint)) ci.cancel();
    }
}
