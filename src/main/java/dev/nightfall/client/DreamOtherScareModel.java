/*
 * Draws a full-screen jump scare in a GUI: either the warden-shaped listener or a wither skeleton,
 * posed by hand and scaled up as `progress` rises. The constructor bakes the model layer and looks
 * up the parts it poses, whose nesting differs between the two models. Each `render` call resets
 * the pose, eases in the approach, shakes near the impact moment, and positions the model so its
 * head lands near screen centre. The skeleton also gets fog patches drawn behind and in front of
 * it.
 */
package dev.nightfall.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.nightfall.world.snow.dream.DreamScareKind;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/** Draws the listener (warden model) or a wither skeleton as a full-screen scare. */
final class DreamOtherScareModel {
    private final boolean listener;
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart leftArm;
    private final ModelPart rightArm;
    private final ResourceLocation texture;

    /**
     * Warden parts hang under `bone` and `body`, while wither skeleton parts are direct children
     * of the root, so the lookup differs.
     */
    DreamOtherScareModel(DreamScareKind kind) {
        listener = kind == DreamScareKind.LISTENER;
        root = Minecraft.getInstance().getEntityModels()
                .bakeLayer(listener ? ModelLayers.WARDEN : ModelLayers.WITHER_SKELETON);
        body = listener ? root.getChild("bone").getChild("body") : root.getChild("body");
        head = listener ? body.getChild("head") : root.getChild("head");
        leftArm = listener ? body.getChild("left_arm") : root.getChild("left_arm");
        rightArm = listener ? body.getChild("right_arm") : root.getChild("right_arm");
        texture = listener
                ? ResourceLocation.fromNamespaceAndPath("nightfall", "textures/entity/dream_listener.png")
                : ResourceLocation.withDefaultNamespace("textures/entity/skeleton/wither_skeleton.png");
    }

    void render(GuiGraphics g, int width, int height, float progress) {
        // Resetting every part first stops rotations from earlier frames from stacking up.
        root.getAllParts().forEach(ModelPart::resetPose);
        // Ease-out over the first 0.35 of progress: at 0.175 the linear value 0.5 becomes 1 - 0.5
        // * 0.5 = 0.75, and it stays 1 after 0.35.
        float approach = Math.min(1F, progress / 0.35F);
        approach = 1F - (1F - approach) * (1F - approach);
        // Short shake that peaks at 0.2 seconds.
        float impact = (float) Math.exp(-Math.pow((progress - 0.20F) * 22F, 2.0));
        // As a fraction of screen height, the listener grows from 0.20 to 0.67 and the skeleton
        // from 0.60 to 2.65.
        float scale = listener ? height * (0.20F + 0.47F * approach) : height * (0.60F + 2.05F * approach);
        if (listener) {
            body.xRot = 0.09F * approach;
            head.xRot = -0.12F;
            head.zRot = -0.12F * approach;
            leftArm.xRot = rightArm.xRot = -1.35F - 0.20F * approach;
            leftArm.yRot = -0.28F;
            rightArm.yRot = 0.28F;
            head.getChild("left_tendril").zRot = 0.15F * (float) Math.sin(progress * 33F);
            head.getChild("right_tendril").zRot = -0.15F * (float) Math.sin(progress * 33F);
        } else {
            head.zRot = -0.50F * approach;
            head.xRot = 0.12F;
            head.yRot = 0.08F * (float) Math.sin(progress * 17F);
            leftArm.xRot = -1.60F;
            rightArm.xRot = -1.35F;
            leftArm.zRot = -0.35F;
            rightArm.zRot = 0.40F;
            // Keep the hat layer aligned with the head.
            root.getChild("hat").copyFrom(head);
            fog(g, width, height, progress, approach, false);
        }
        // A throwaway stack walks the same part transforms as the render to find where the head
        // sits in model space, which is used to centre it.
        var anchor = new PoseStack();
        if (listener) {
            root.getChild("bone").translateAndRotate(anchor);
            body.translateAndRotate(anchor);
        }
        head.translateAndRotate(anchor);
        var slot = anchor.last().pose().transformPosition(
                new Vector3f(0F, listener ? -0.12F : -0.25F, 0F));
        // Horizontal shake scaled by `impact`: at progress 0.25, impact is exp(-(0.05 * 22)^2),
        // about 0.30, so the swing is about 0.5% of height.
        float jolt = (float) Math.sin(progress * 115F) * height * 0.016F * impact;
        // Flushing before the lighting change keeps earlier GUI draws in the old state; the flush
        // after rendering draws the model before the pose is popped and lighting is restored.
        g.flush();
        Lighting.setupForEntityInInventory();
        PoseStack pose = g.pose();
        pose.pushPose();
        // Moves the head anchor to 50% width and 48% height; z of 200 lifts the model in front of
        // other GUI content.
        pose.translate(width * 0.5F - scale * slot.x + jolt, height * 0.48F - scale * slot.y, 200F);
        pose.scale(scale, scale, -scale);
        root.render(pose, g.bufferSource().getBuffer(RenderType.entityCutoutNoCull(texture)),
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        g.flush();
        pose.popPose();
        Lighting.setupFor3DItems();
        // The front fog layer is drawn after the model so it overlaps it.
        if (!listener) fog(g, width, height, progress, approach, true);
    }

    /**
     * Draws 24 translucent squares in a ring. The 2.39996 step between them spreads the patches,
     * and progress slowly turns the ring.
     */
    private static void fog(GuiGraphics g, int width, int height, float progress, float approach, boolean front) {
        for (int i = 0; i < 24; i++) {
            // Fog patches circling the screen; the front layer turns the other way.
            float a = i * 2.39996F + progress * (front ? -0.7F : 0.4F);
            float radius = (front ? 0.57F : 0.43F) + (float) Math.sin(i * 7 + progress * 3F) * 0.12F;
            int x = (int) (width * 0.5F + Math.cos(a) * width * radius);
            int y = (int) (height * 0.5F + Math.sin(a) * height * radius);
            // Four sizes from i % 4 (0.05 to 0.125 of height), each growing up to double as
            // `approach` reaches 1.
            int size = (int) (height * (0.05F + (i % 4) * 0.025F) * (1F + approach));
            int alpha = front ? 110 : 65;
            // Alpha goes into the top byte: 110 in front and 65 behind, over a near-black colour.
            g.fill(x - size, y - size, x + size, y + size, alpha << 24 | 0x101115);
        }
    }
}
