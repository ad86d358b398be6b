// Stand-in for Minecraft's Model: a render type factory and the render call.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public abstract class Model {
    /**
     * Discards the factory; Minecraft's Model keeps it for render type lookups.
     */
    public Model(Function<ResourceLocation, RenderType> renderType) {
    }

    public abstract void renderToBuffer(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color);

    public final void renderToBuffer(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay) {
        renderToBuffer(pose, buffer, packedLight, packedOverlay, -1);
    }
}
