/*
 * Draws an extra player-skin head, two eye quads and infection pixels on animals that
 * HellAnimalForm reports as active. All state is static and covers one entity render at a time.
 * before() resets that state, records facts about the entity, pushes the pose stack and registers
 * the model's head parts through heads(). capture() copies the pose of the anchoring head part
 * when it is drawn. after() pops the stack and, if a pose was captured, draws the head, the eyes
 * and the HellHeadPixels patches from that copied pose, so the calls must run in that order.
 */
package dev.nightfall.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.nightfall.world.hell.HellAnimalForm;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Chicken;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/** Renders the Steve head worn by affected animals. */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class HellAnimalRenderer {
    private static final ResourceLocation STEVE =
            ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    private static final ResourceLocation EYE =
            ResourceLocation.fromNamespaceAndPath("nightfall", "textures/entity/hell/bloodshot_eye.png");
    /**
     * An 8x8x8 cube whose top sits at y = -4; the chicken variant starts at -6, and HellHeadPixels
     * uses the same base offsets.
     */
    private static final ModelPart HEAD = createHead(-4f);
    private static final ModelPart CHICKEN_HEAD = createHead(-6f);
    /**
     * Identity map from each registered head part to whether it anchors the extra head; compared
     * by reference, not by equals.
     */
    private static final Map<ModelPart, Boolean> parts = new IdentityHashMap<>();
    private static boolean active, chicken, baby, registered;
    private static PoseStack headPose;
    /**
     * Light, overlay and colour are copied from the anchoring part in capture() and reused for
     * every quad drawn in after().
     */
    private static int light, overlay, color, infection, pattern;

    /**
     * Bakes a 64x64-textured mesh with a single box spanning x -4..4, y from y to y+8 and z -8..0,
     * then returns that child part.
     */
    private static ModelPart createHead(float y) {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4f, y, -8f, 8f, 8f, 8f), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64).bakeRoot().getChild("head");
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void before(RenderLivingEvent.Pre<?, ?> event) {
        // State is static and still holds the previous entity's values, so it is reset before the
        // active check.
        parts.clear();
        headPose = null;
        registered = false;
        active = HellAnimalForm.active(event.getEntity());
        // Returning here skips pushPose; after() checks the same flag, so pushes and pops stay
        // paired.
        if (!active) return;
        chicken = event.getEntity() instanceof Chicken;
        baby = event.getEntity().isBaby();
        infection = HellHeadPixels.stage(event.getEntity());
        // Unsigned shift drops the low 8 bits and makes the value non-negative; HellHeadPixels
        // later uses only its low 3 bits.
        pattern = event.getEntity().getUUID().hashCode() >>> 8;
        event.getPoseStack().pushPose();
        // Models exposing their head parts register them directly; hierarchical models are searched for a "head" child.
        if (event.getRenderer().getModel() instanceof AnimalHeadPartsAccess access) heads(access.nightfall$headParts());
        // Runs even when the access path above already registered parts; putIfAbsent in heads()
        // keeps the earlier anchor flag.
        if (event.getRenderer().getModel() instanceof HierarchicalModel<?> model) {
            model.root().getAllParts().filter(p -> p.hasChild("head"))
                    .findFirst().ifPresent(p -> heads(List.of(p.getChild("head"))));
        }
    }

    /** Registers head parts of the animal being rendered; only the first one ever registered anchors the extra head. */
    public static void heads(Iterable<ModelPart> heads) {
        if (!active) return;
        // Only the first part of the first non-empty call gets TRUE: heads([a, b]) then heads([c])
        // marks a true and b, c false.
        boolean first = true;
        for (ModelPart part : heads) {
            // A registered part that has its own "head" child is replaced by that child.
            ModelPart target = part.hasChild("head") ? part.getChild("head") : part;
            parts.putIfAbsent(target, !registered && first);
            first = false;
        }
        // An empty iterable leaves registered false, so a later call can still choose the anchor.
        if (!first) registered = true;
    }

    /** Captures the vanilla head pose from the anchoring part; returns whether the part is a registered head. */
    public static boolean capture(ModelPart part, PoseStack pose, int packedLight, int packedOverlay, int tint) {
        // Returns true for every registered part, including non-anchors; the pose is only copied
        // for the anchor.
        if (!active || !parts.containsKey(part)) return false;
        // Copies at most once per entity, and only while the part is visible.
        if (Boolean.TRUE.equals(parts.get(part)) && part.visible && headPose == null) {
            headPose = new PoseStack();
            // The matrices are copied so later changes to the caller's stack do not move the extra
            // head.
            headPose.last().pose().set(pose.last().pose());
            headPose.last().normal().set(pose.last().normal());
            if (chicken) {
                // Put chickens upright and align the eye/nose to the vanilla head direction.
                headPose.translate(-0.16875f, (18.6f - (baby ? 5 : 0)) / 16f,
                        (-4f - (baby ? 2 : 0)) / 16f);
                headPose.mulPose(Axis.ZP.rotationDegrees(90f));
            } else {
                part.translateAndRotate(headPose);
            }
            // Scale of 1.35 for chickens and 1.1 for other animals, applied after the placement
            // transform.
            float scale = chicken ? 1.35f : 1.1f;
            headPose.scale(scale, scale, scale);
            light = packedLight;
            overlay = packedOverlay;
            color = tint;
        }
        return true;
    }

    @SubscribeEvent
    public static void after(RenderLivingEvent.Post<?, ?> event) {
        if (!active) return;
        // Cleared here so any capture() call after this render returns false.
        active = false;
        parts.clear();
        // Popped before drawing; headPose is an independent copy, so it is unaffected.
        event.getPoseStack().popPose();
        if (headPose != null) {
            (chicken ? CHICKEN_HEAD : HEAD).render(headPose,
                    event.getMultiBufferSource().getBuffer(RenderType.entityCutoutNoCull(STEVE)),
                    light, overlay, color);
            VertexConsumer buffer = event.getMultiBufferSource().getBuffer(RenderType.entityCutoutNoCull(EYE));
            // The two eyes span x -3..-0.5 and 0.5..3 in model pixels; on chickens they move 2
            // pixels up to match the higher box.
            eye(buffer, -3f, -0.5f, chicken ? -2f : 0f);
            eye(buffer, 0.5f, 3f, chicken ? -2f : 0f);
            HellHeadPixels.render(event.getMultiBufferSource().getBuffer(RenderType.entityCutoutNoCull(STEVE)),
                    headPose, light, overlay, infection, pattern, chicken);
        }
        headPose = null;
    }

    /**
     * One quad 1.25 pixels tall whose UVs cover the whole eye texture; z = -0.50075 places it just
     * in front of the box's front face at -8/16.
     */
    private static void eye(VertexConsumer buffer, float left, float right, float top) {
        PoseStack.Pose pose = headPose.last();
        float z = -0.50075f;
        buffer.addVertex(pose, left / 16f, top / 16f, z).setColor(color).setUv(0f, 0f)
                .setOverlay(overlay).setLight(light).setNormal(pose, 0, 0, -1);
        buffer.addVertex(pose, left / 16f, (top + 1.25f) / 16f, z).setColor(color).setUv(0f, 1f)
                .setOverlay(overlay).setLight(light).setNormal(pose, 0, 0, -1);
        buffer.addVertex(pose, right / 16f, (top + 1.25f) / 16f, z).setColor(color).setUv(1f, 1f)
                .setOverlay(overlay).setLight(light).setNormal(pose, 0, 0, -1);
        buffer.addVertex(pose, right / 16f, top / 16f, z).setColor(color).setUv(1f, 0f)
                .setOverlay(overlay).setLight(light).setNormal(pose, 0, 0, -1);
    }

    private HellAnimalRenderer() {}
}
