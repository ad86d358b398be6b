/*
 * Draws the NPC as a solid black player body, then adds eyes built from quads and a subtitle that
 * types itself out above it. render poses the model from interpolated body and head rotation and
 * draws it at full brightness. It then moves into the head's space to draw two eyes. Each NPC
 * keeps its own State in a weak map, and render eases that state's eye opening, lid halves and
 * pupil offset toward targets taken from its expression and gaze target. subtitle then shows the
 * entity's subtitle one code point per two ticks and fades it out near the end. The static
 * register handler binds this renderer to the NIGHT_NPC entity type.
 */
package dev.nightfall.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.nightfall.Nightfall;
import dev.nightfall.npc.NightNpc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Renders NightNpc as a black player body with animated, blinking eyes and a typed-out subtitle. */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class NightNpcRenderer extends EntityRenderer<NightNpc> {

    private final PlayerModel<NightNpc> model;
    /**
     * Smoothing state for each NPC; weak keys let an entry go away once nothing else references
     * that NPC.
     */
    private final Map<NightNpc, State> states = new WeakHashMap<>();

    private static final class State {
        /**
         * open scales eye height, upper and lower scale the top and bottom halves of the eye, x
         * and y are the pupil offset, and last is the time of the previous frame; the eyes start
         * fully open at 1.
         */
        float open = 1F, upper = 1F, lower = 1F, x, y, last;
    }

    public NightNpcRenderer(EntityRendererProvider.Context c) {
        super(c);
        this.model = new PlayerModel<>(c.bakeLayer(ModelLayers.PLAYER), false);
        this.shadowRadius = 0F;
    }

    @Override
    public ResourceLocation getTextureLocation(NightNpc e) {
        return ResourceLocation.fromNamespaceAndPath("nightfall", "textures/entity/darkness.png");
    }

    @Override
    public void render(NightNpc e, float yaw, float pt, PoseStack pose, MultiBufferSource buffers, int light) {
        float time = e.tickCount + pt;
        float body = Mth.rotLerp(pt, e.yBodyRotO, e.yBodyRot), head = Mth.rotLerp(pt, e.yHeadRotO, e.yHeadRot);
        model.young = false;
        model.riding = e.isPassenger();
        model.prepareMobModel(e, e.walkAnimation.position(pt), e.walkAnimation.speed(pt), pt);
        model.setupAnim(e, e.walkAnimation.position(pt), e.walkAnimation.speed(pt), time,
                Mth.wrapDegrees(head - body), Mth.lerp(pt, e.xRotO, e.getXRot()));
        // Turns off the overlay parts so only the base body is drawn, tinted black.
        model.hat.visible = model.jacket.visible = model.leftSleeve.visible = model.rightSleeve.visible =
                model.leftPants.visible = model.rightPants.visible = false;
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(180 - body));
        // Model space has Y pointing down, so mirroring X and Y and shifting by -1.501 stands the
        // body upright on the entity's position.
        pose.scale(-e.getScale(), -e.getScale(), e.getScale());
        pose.translate(0, -1.501, 0);
        VertexConsumer out = buffers.getBuffer(NightNpcRenderType.solid());
        // A full-bright light value and the colour 0xFF000000 make every texel opaque black,
        // whatever the texture or the world light.
        model.renderToBuffer(pose, out, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0xFF000000);

        pose.pushPose();
        // Moving into head space makes the eyes follow head yaw and pitch.
        model.head.translateAndRotate(pose);
        State s = states.computeIfAbsent(e, k -> new State());
        // dt is clamped to 0..3 ticks so the first frame (last is 0) or a long gap cannot snap the
        // eyes. r = 1 - e^(-0.35·dt) eases at the same speed at any frame rate: at dt = 1, r ≈
        // 0.295, so each value closes about 30% of its gap per tick.
        float dt = Math.clamp(time - s.last, 0F, 3F); s.last = time;
        float r = 1F - (float) Math.exp(-dt * 0.35);
        // SQUINT narrows the eye to 0.22 of full height.
        float target = e.expression() == NightNpc.Expression.SQUINT ? 0.22F : 1F;
        s.open += (target - s.open) * r;
        // LOWER drives upper to 0, which leaves only the lower half of the eye; UPPER does the
        // reverse for lower.
        s.upper += ((e.expression() == NightNpc.Expression.LOWER ? 0 : 1) - s.upper) * r;
        s.lower += ((e.expression() == NightNpc.Expression.UPPER ? 0 : 1) - s.lower) * r;
        // If no gaze entity is found, gx and gy stay 0 and the pupils ease back to centre.
        Entity gaze = e.level().getEntity(e.gazeTargetId());
        float gx = 0, gy = 0;
        if (gaze != null) {
            Vec3 to = gaze.getEyePosition(pt).subtract(e.getEyePosition(pt));
            // Turns the horizontal direction into a yaw in degrees; the -90 shift lines atan2's
            // zero (+X) up with yaw zero (+Z).
            float wantYaw = (float) (Math.atan2(to.z, to.x) * 180 / Math.PI) - 90F;
            // The horizontal distance is floored at 0.001 so that a target straight above or below
            // still gives a defined pitch.
            float wantPitch = (float) (-Math.atan2(to.y, Math.max(0.001, to.horizontalDistance())) * 180 / Math.PI);
            // A yaw error of ±50° gives the full pupil shift of 0.033, negated; a pitch error of
            // ±45° gives 0.015. For example, a target 25° off gives 0.5 × -0.033 = -0.0165.
            gx = Math.clamp(Mth.wrapDegrees(wantYaw - head) / 50F, -1F, 1F) * -0.033F;
            gy = Math.clamp((wantPitch - Mth.lerp(pt, e.xRotO, e.getXRot())) / 45F, -1F, 1F) * 0.015F;
        }
        s.x += (gx - s.x) * r;
        s.y += (gy - s.y) * r;
        // Every NPC blinks once per 97 ticks, with its cycle offset by id·37 mod 97. In the first
        // 5 ticks of a cycle the lid goes 1 → 0.04 at 2.5 → 1; a phase of 1.25 gives |1.25 - 2.5|
        // / 2.5 = 0.5.
        float blinkPhase = (time + Math.floorMod(e.getId() * 37, 97)) % 97F;
        float lid = blinkPhase < 5F ? Math.max(0.04F, Math.abs(blinkPhase - 2.5F) / 2.5F) : 1F;
        // The eye centres sit 0.135 to either side of the head's centre line.
        float[] centers = {-0.135F, 0.135F};
        for (float centre : centers) eye(pose, out, centre, s, lid);
        // Pops the head pose, then the body pose, so the subtitle is drawn from the entity's base
        // pose.
        pose.popPose();
        pose.popPose();
        subtitle(e, pt, pose, buffers);
    }

    /**
     * Returns early when the GUI is hidden, the NPC is invisible, it is more than 32 blocks away,
     * or the subtitle text is empty.
     */
    private void subtitle(NightNpc e, float pt, PoseStack pose, MultiBufferSource buffers) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || e.isInvisible()
                || entityRenderDispatcher.distanceToSqr(e) > 32 * 32) return;
        Component component = e.subtitle();
        if (component.getString().isEmpty()) return;
        float age = e.level().getGameTime() - e.subtitleStart() + pt;
        String plain = component.getString();
        // The display time is at least SUBTITLE_TICKS, and otherwise 2 ticks per code point plus
        // 52, so typing ends 52 ticks before the text disappears. For example, 40 code points give
        // 132 ticks unless SUBTITLE_TICKS is larger.
        int visible = Math.max(NightNpc.SUBTITLE_TICKS, plain.codePointCount(0, plain.length()) * 2 + 52);
        if (e.subtitleStart() < 0 || age < 0 || age >= visible) return;
        // The fade is linear over the last 12 ticks and then smoothstepped; with 6 ticks left,
        // fade stays 0.5 and alpha is 127.
        float fade = Mth.clamp((visible - age) / 12F, 0F, 1F);
        fade = fade * fade * (3F - 2F * fade);
        int alpha = (int) (255F * fade);
        // Font draws a colour whose alpha is below 4 as fully opaque, so these frames are skipped
        // instead of flashing solid text.
        if (alpha < 4) return;
        Font font = getFont();
        // The full text is wrapped at 180 units, so line breaks stay fixed while the text is still
        // typing.
        List<FormattedCharSequence> full = font.split(component, 180);
        // One code point is revealed every two ticks, and the budget is spent across the wrapped
        // lines in order.
        int rawBudget = (int) (age / 2F);
        if (rawBudget <= 0) return;
        Vec3 camera = entityRenderDispatcher.camera.getPosition();
        // The text is offset 0.8 blocks horizontally toward the camera so it sits in front of the
        // body.
        Vec3 from = camera.subtract(e.getPosition(pt)).multiply(1, 0, 1).normalize().scale(0.8);

        pose.pushPose();
        pose.translate(from.x, e.getBbHeight() * 0.7, from.z);
        pose.mulPose(entityRenderDispatcher.cameraOrientation());
        // Y is negated so the glyphs read upright in this space.
        pose.scale(0.024F, -0.024F, 0.024F);

        List<FormattedCharSequence> typed = new ArrayList<>();
        for (FormattedCharSequence original : full) {
            StringBuilder prefix = new StringBuilder();
            // Flattens each wrapped line to plain code points; the typed lines are rebuilt with
            // Style.EMPTY, so any formatting is dropped.
            original.accept((index, style, codepoint) -> { prefix.appendCodePoint(codepoint); return true; });
            int count = prefix.codePointCount(0, prefix.length());
            int take = Math.min(rawBudget, count);
            // offsetByCodePoints cuts by code point, so surrogate pairs are never split.
            typed.add(FormattedCharSequence.forward(
                    prefix.substring(0, prefix.offsetByCodePoints(0, take)), Style.EMPTY));
            rawBudget -= take;
        }

        // The outline is grey and the main text black, both at the fade alpha.
        int edge = alpha << 24 | 0xAAAAAA;
        int solid = alpha << 24;
        for (int i = 0; i < typed.size(); i++) {
            FormattedCharSequence line = typed.get(i);
            // x comes from the width of the full line, so partly typed text starts where the
            // finished line will, without re-centring. Lines are 11 units apart.
            float x = -font.width(full.get(i)) / 2F, y = i * 11F;
            // Eight copies offset by one unit form the outline.
            for (int ox = -1; ox <= 1; ++ox) for (int oy = -1; oy <= 1; ++oy) {
                if (ox == 0 && oy == 0) continue;
                font.drawInBatch(line, x + ox, y + oy, edge, false, pose.last().pose(), buffers,
                        Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
            }
            pose.pushPose();
            // Moves the main text apart from the outline copies in depth.
            pose.translate(0, 0, 0.05);
            font.drawInBatch(line, x, y, solid, false, pose.last().pose(), buffers,
                    Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
            pose.popPose();
        }
        pose.popPose();
    }

    /**
     * Builds one eye from 40 vertical strips across 0.174 units centred on c. Each strip's
     * half-height is 0.041 × (1 - m²/0.087²)^0.65 × open × lid, so it is 0.041 at the centre and 0
     * at the edges. The white strip is then overlaid with the part of a radius-0.060 pupil circle,
     * centred at (s.x, s.y), that falls inside the white.
     */
    private static void eye(PoseStack p, VertexConsumer out, float c, State s, float lid) {
        for (int i = 0; i < 40; i++) {
            float a = -0.087F + i * 0.174F / 40, b = a + 0.174F / 40, m = (a + b) / 2;
            float h = 0.041F * (float) Math.pow(Math.max(0F, 1 - m * m / (0.087F * 0.087F)), 0.65) * s.open * lid;
            float up = -h * s.upper, down = h * s.lower;
            // The white sits at z -0.251, just past the head's front face, and the pupil sits at
            // -0.252, slightly further along -Z, so it lies over the white.
            quad(p, out, c + a, -0.265F + up, c + b, -0.265F + down, -0.251F, 0xFFEEEEEE);
            float d = m - s.x, rr = 0.060F;
            if (Math.abs(d) < rr) {
                // yhalf is the half-height of the pupil circle at this strip's horizontal distance
                // d from the pupil centre.
                float yhalf = (float) Math.sqrt(rr * rr - d * d);
                float pupilTop = Math.max(up, s.y - yhalf), pupilBottom = Math.min(down, s.y + yhalf);
                if (pupilTop < pupilBottom)
                    quad(p, out, c + a, -0.265F + pupilTop, c + b, -0.265F + pupilBottom, -0.252F,
                            0xFF000000);
            }
        }
    }

    private static void quad(PoseStack p, VertexConsumer v, float x0, float y0, float x1, float y1,
                             float z, int color) {
        vertex(p, v, x0, y0, z, color);
        vertex(p, v, x0, y1, z, color);
        vertex(p, v, x1, y1, z, color);
        vertex(p, v, x1, y0, z, color);
    }

    private static void vertex(PoseStack p, VertexConsumer v, float x, float y, float z, int c) {
        // Every vertex is full bright with no overlay and a normal along -Z; UV 0,0 samples a
        // single texel of whatever texture the render type binds.
        v.addVertex(p.last(), x, y, z).setColor(c).setUv(0, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(p.last(), 0, 0, -1);
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers e) {
        e.registerEntityRenderer(Nightfall.NIGHT_NPC.get(), NightNpcRenderer::new);
    }
}
