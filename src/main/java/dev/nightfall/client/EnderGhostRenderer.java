/*
 * Draws the ender ghost as the vanilla Enderman model textured with calcite and scaled to 0.68. An
 * added layer lays moss on six model parts and two eye quads on the head, each in that part's own
 * pose. The model's setupAnim poses head and arms by the entity's phase, and register binds the
 * renderer on the mod bus.
 */
package dev.nightfall.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.nightfall.Nightfall;
import dev.nightfall.monster.enderghost.EnderGhost;

import net.minecraft.client.model.EndermanModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Ender ghost: Enderman model with a calcite skin, moss patches and bloodshot eyes. */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class EnderGhostRenderer extends MobRenderer<EnderGhost, EnderGhostRenderer.Model> {
    private static final ResourceLocation SKIN = ResourceLocation.withDefaultNamespace(
            "textures/block/calcite.png");
    private static final ResourceLocation EYE = ResourceLocation.fromNamespaceAndPath(
            "nightfall", "textures/entity/hell/bloodshot_eye.png");

    public EnderGhostRenderer(EntityRendererProvider.Context context) {
        // The third argument is the shadow radius.
        super(context, new Model(), 0.30f);
        addLayer(new RenderLayer<>(this) {
            @Override
            public void render(PoseStack pose, MultiBufferSource buffers, int light, EnderGhost e, float limb,
                    float amount, float partial, float age, float yaw, float pitch) {
                Model m = getParentModel();
                // Order matters: the moss part index maps head to 0, body to 1, both arms to 2 and
                // both legs to 3.
                var parts = new ModelPart[]{
                        m.head, m.body, m.rightArm, m.leftArm, m.rightLeg, m.leftLeg};
                for (int i = 0; i < parts.length; i++) {
                    pose.pushPose(); parts[i].translateAndRotate(pose);
                    // The variant comes from the UUID hash; the left arm and leg (i = 3 and 5) add
                    // 3 so paired limbs differ. If hash >>> 8 is 10, the right arm uses 10 & 7 = 2
                    // and the left arm uses 13 & 7 = 5.
                    EnderGhostMoss.render(pose, buffers, light, e.mossStage(),
                            (e.getUUID().hashCode() >>> 8) + (i == 3 || i == 5 ? 3 : 0),
                            i < 2 ? i : i < 4 ? 2 : 3);
                    pose.popPose();
                }
                // Eyes are drawn in head space after the moss.
                pose.pushPose(); getParentModel().head.translateAndRotate(pose);
                var eye = buffers.getBuffer(RenderType.entityCutoutNoCull(EYE));
                // Each eye spans 3 texels across, on either side of the center.
                eye(eye, pose, -3.5f, -0.5f, light);
                eye(eye, pose, 0.5f, 3.5f, light);
                pose.popPose();
            }
        });
    }

    /**
     * The quad covers y −5.10 to −3.60 texels with the full texture, inside the band that
     * EnderGhostMoss keeps clear on the head's front face.
     */
    static void eye(VertexConsumer out, PoseStack pose,
                    float left, float right, int light) {
        vertex(out, pose, left, -5.10f, 0f, 0f, light);
        vertex(out, pose, left, -3.60f, 0f, 1f, light);
        vertex(out, pose, right, -3.60f, 1f, 1f, light);
        vertex(out, pose, right, -5.10f, 1f, 0f, light);
    }

    private static void vertex(VertexConsumer out, PoseStack pose,
                               float x, float y, float u, float v, int light) {
        // The depth −0.25375 is −4.06 texels, just in front of the head box's front face at −4 and
        // the moss quads at −4.03.
        out.addVertex(pose.last(), x / 16f, y / 16f, -0.25375f)
                .setColor(0xFFFFFFFF).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(pose.last(), 0f, 0f, -1f);
    }

    @Override
    protected void scale(EnderGhost entity, PoseStack pose, float partial) {
        pose.scale(0.68f, 0.68f, 0.68f);
    }

    @Override
    public ResourceLocation getTextureLocation(EnderGhost entity) {
        return SKIN;
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(Nightfall.ENDER_GHOST.get(), EnderGhostRenderer::new);
    }

    public static final class Model extends EndermanModel<EnderGhost> {
        public Model() {
            // Bakes its own parts from the vanilla Enderman layer definition.
            super(EndermanModel.createBodyLayer().bakeRoot());
        }

        @Override
        public void setupAnim(EnderGhost e, float limbSwing, float swingAmount, float age, float netYaw,
                float pitch) {
            // creepy is cleared before the parent runs so the vanilla creepy pose is never
            // applied.
            creepy = false;
            super.setupAnim(e, limbSwing, swingAmount, age, netYaw, pitch);
            hat.visible = false;
            // Phase 0 holds a fixed head tilt; later phases sway the head slightly.
            head.zRot = e.phase() == 0 ? 0.18f : (float) Math.sin(age * 2.4f) * 0.035f;
            // Phase 1 overwrites the animated angles with a fixed reaching pose; phase 2 adds
            // offsets to them, so the walk swing still shows.
            if (e.phase() == 1) {
                head.xRot = -0.18f;
                rightArm.xRot = -0.70f;
                leftArm.xRot = -0.55f;
                rightArm.zRot = 0.12f;
                leftArm.zRot = -0.18f;
            } else if (e.phase() == 2) {
                head.xRot += 0.12f;
                rightArm.xRot -= 0.50f;
                leftArm.xRot -= 0.50f;
            }
        }
    }
}
