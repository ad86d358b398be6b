// Stand-in for Minecraft's LivingEntityRenderer: a model, its layers and the pose hooks; drawing does nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    public List<RenderLayer<T, M>> layers() {
        return layers;
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int packedLight) {
        // The model is posed and layers run, but the model itself is never drawn, and limb swing
        // is fixed at zero; Minecraft draws it with walk animation.
        pose.pushPose();
        float bodyRot = entity.yBodyRotO + (entity.yBodyRot - entity.yBodyRotO) * partialTick;
        float bob = entity.tickCount + partialTick;
        setupRotations(entity, pose, bob, bodyRot, partialTick, entity.getScale());
        pose.scale(-1.0F, -1.0F, 1.0F);
        scale(entity, pose, partialTick);
        pose.translate(0.0F, -1.501F, 0.0F);
        model.prepareMobModel(entity, 0.0F, 0.0F, partialTick);
        model.setupAnim(entity, 0.0F, 0.0F, bob, 0.0F, entity.getXRot());
        for (RenderLayer<T, M> layer : layers)
            layer.render(pose, buffers, packedLight, entity, 0.0F, 0.0F, partialTick, bob, 0.0F, entity.getXRot());
        pose.popPose();
        super.render(entity, entityYaw, partialTick, pose, buffers, packedLight);
    }

    /**
     * Only turns the body; Minecraft also tilts dying and sleeping entities here.
     */
    protected void setupRotations(T entity, PoseStack pose, float bob, float yBodyRot, float partialTick, float scale) {
        pose.mulPose(new Quaternionf().rotationY((180.0F - yBodyRot) * ((float) Math.PI / 180F)));
    }

    protected void scale(T entity, PoseStack pose, float partialTick) {
    }

    protected float getWhiteOverlayProgress(T entity, float partialTick) {
        return 0.0F;
    }

    protected boolean isShaking(T entity) {
        return false;
    }
}
