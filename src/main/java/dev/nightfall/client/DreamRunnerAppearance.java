/*
 * Static helpers that draw two extra passes over a player model: a moss texture over the whole
 * body, and two flat eye quads fixed to the head.
 */
package dev.nightfall.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class DreamRunnerAppearance {
    public static final ResourceLocation SKIN =
            ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    private static final ResourceLocation MOSS = ResourceLocation.fromNamespaceAndPath("nightfall", "textures/entity/dream_runner_moss.png");

    public static void moss(PlayerModel<?> model, PoseStack pose,
                            MultiBufferSource buffers, int light, int overlay) {
        // Renders the whole model a second time with the moss texture in cutout mode, so cut-out
        // texels leave the skin beneath visible.
        model.renderToBuffer(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(MOSS)), light, overlay);
    }

    private static final ResourceLocation EYE = ResourceLocation.fromNamespaceAndPath("nightfall", "textures/entity/hell/bloodshot_eye.png");

    public static void eyes(PlayerModel<?> model, PoseStack pose,
                            MultiBufferSource buffers, int light, int overlay) {
        // Applying the head's transform makes the eyes follow head rotation; push and pop leave
        // the caller's pose unchanged.
        pose.pushPose(); model.head.translateAndRotate(pose);
        var buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(EYE));
        eye(buffer, pose, -3, -0.5f, light, overlay); eye(buffer, pose, 0.5f, 3, light, overlay);
        pose.popPose();
    }

    /**
     * Model pixels are divided by 16 to get blocks, so the two eyes span x -3 to -0.5 and 0.5 to 3
     * pixels, from y -0.25 to about -0.172, at a fixed z of about -0.282.
     */
    private static void eye(VertexConsumer buffer, PoseStack pose, float left, float right,
                            int light, int overlay) {
        float z = -0.2821875f, y0 = -0.25f, y1 = -0.171875f;
        vertex(buffer, pose, left / 16, y0, z, 0, 0, light, overlay); vertex(buffer, pose, left / 16, y1, z, 0, 1, light, overlay);
        vertex(buffer, pose, right / 16, y1, z, 1, 1, light, overlay); vertex(buffer, pose, right / 16, y0, z, 1, 0, light, overlay);
    }

    private static void vertex(VertexConsumer b, PoseStack p, float x, float y, float z, float u, float v, int light, int overlay) {
        // Colour -1 is opaque white, so the texture shows unchanged, and the normal points along
        // -z.
        b.addVertex(p.last(), x, y, z).setColor(-1).setUv(u, v).setOverlay(overlay).setLight(light).setNormal(p.last(), 0, 0, -1);
    }

    private DreamRunnerAppearance() {}
}
