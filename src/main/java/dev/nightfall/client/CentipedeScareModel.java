/*
 * Draws the centipede head as a full-screen jump-scare in GUI space for an animation time `t`. The
 * head grows from 16% to 75% of the screen height by t = 0.16. It shakes briefly around that
 * moment and rocks slowly about the view axis.
 */
package dev.nightfall.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;

final class CentipedeScareModel {
    static void render(GuiGraphics g, int width, int height, float t) {
        // Eased rush towards the viewer, with a short shake peaking when the rush ends.
        float rush = Math.min(1.0f, t / 0.16f);
        // Quadratic ease-out. Example: at t = 0.08, rush 0.5 becomes 0.75, so size = height ×
        // (0.16 + 0.4425) ≈ 0.60 × height.
        rush = 1.0f - (1.0f - rush) * (1.0f - rush);
        float size = height * (0.16f + 0.59f * rush);
        // A Gaussian bump equal to 1 at t = 0.16. At t = 0.21 it is exp(−0.81) ≈ 0.44, and it is
        // near zero 0.1 away from the peak.
        float impact = (float) Math.exp(-Math.pow((t - 0.16f) * 18.0f, 2));

        // Pending GUI drawing is flushed before the lighting changes. The second flush draws the
        // head while the entity lighting is still set, before `setupFor3DItems` restores the other
        // mode.
        g.flush();
        Lighting.setupForEntityInInventory();
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(width * 0.5f + Math.sin(t * 113.0f) * height * 0.024f * impact,
                height * 0.48f + Math.cos(t * 97.0f) * height * 0.018f * impact, 400.0);
        // Y is negated because GUI coordinates grow downward while the model's up axis is
        // positive.
        pose.scale(size, -size, size);
        pose.mulPose(Axis.ZP.rotation(0.080f * (float) Math.sin(t * 19.0f)));
        CentipedeSmoothHead.renderScare(pose, g.bufferSource());
        g.flush();
        pose.popPose();
        Lighting.setupFor3DItems();
    }

    private CentipedeScareModel() {
    }
}
