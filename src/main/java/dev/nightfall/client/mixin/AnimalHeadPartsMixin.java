package dev.nightfall.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.nightfall.client.AnimalHeadPartsAccess;
import dev.nightfall.client.HellAnimalRenderer;

import net.minecraft.client.model.AgeableListModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Accessor Mixin over {@code AgeableListModel.headParts()} — the
 *  protected hook separating an animal model's head parts from its
 *  body parts. */
@Mixin(AgeableListModel.class)
public abstract class AnimalHeadPartsMixin implements AnimalHeadPartsAccess {

    /**
     * Shadowed so the accessor and injector below can call the model's protected head-part list.
     */
    @Shadow
    protected abstract Iterable<ModelPart> headParts();

    @Override
    public Iterable<ModelPart> nightfall$headParts() {
        return this.headParts();
    }

    /** Hands the model's head parts to {@code HellAnimalRenderer} at
     *  renderToBuffer's HEAD, before any part is drawn. */
    @Inject(method = "renderToBuffer", at = @At("HEAD"))
    private void nightfall$heads(final PoseStack pose, final VertexConsumer buffer, final int light, final int overlay,
                                 final int tint, final CallbackInfo ci) {
        // Runs before any part is drawn, so HellAnimalRenderer already has this model's head parts
        // when drawing begins.
        HellAnimalRenderer.heads(this.headParts());
    }
}
