package dev.nightfall.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.nightfall.Nightfall;
import dev.nightfall.event.Watcher;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Human-shaped rig: a player model whose head is locked to the body, with the
 * hat following the head. Wears the DreamRunner skin with its moss and eyes
 * overlays.
 */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class WatcherRenderer extends MobRenderer<Watcher, PlayerModel<Watcher>> {

    public WatcherRenderer(net.minecraft.client.renderer.entity.EntityRendererProvider.Context ctx) {
        // The shadow radius of 0.5 matches a player-sized entity; the stock player layer is baked
        // here, so the rig has the player's part layout.
        super(ctx, new RigidModel(ctx.bakeLayer(ModelLayers.PLAYER)), 0.5f);
        // moss and eyes overlays shared with the dream runner
        addLayer(new RenderLayer<Watcher, PlayerModel<Watcher>>(this) {
            @Override
            public void render(PoseStack pose, MultiBufferSource src, int light,
                    Watcher e, float a, float b, float c, float d, float yaw, float head) {
                // Both overlays draw with the parent model as posed for this frame, so they follow
                // the locked head and the facing yaw.
                DreamRunnerAppearance.moss(getParentModel(), pose, src, light, OverlayTexture.NO_OVERLAY);
                DreamRunnerAppearance.eyes(getParentModel(), pose, src, light, OverlayTexture.NO_OVERLAY);
            }
        });
    }

    /**
     * Body yaw turned toward the watcher's visual target. Without a target this is
     * the interpolated body yaw; when standing right over the target the bearing
     * is meaningless, so the current body yaw is kept.
     */
    public static float facingYaw(Watcher self, float partialTick) {
        Entity target = self.visualTarget();
        if (target == null) {
            return Mth.rotLerp(partialTick, self.yBodyRotO, self.yBodyRot);
        }
        // Both positions are interpolated with the same partial tick, so the bearing moves
        // smoothly between ticks.
        Vec3 toward = target.getPosition(partialTick).subtract(self.getPosition(partialTick));
        // Below 1.0E-8 squared blocks the horizontal offset is effectively zero and atan2 would
        // give an arbitrary direction.
        if (toward.horizontalDistanceSqr() < 1.0E-8) {
            // Uses the current body yaw without interpolation, since there is no bearing to blend
            // toward.
            return self.yBodyRot;
        }
        // convert the atan2 bearing into Minecraft's yaw convention
        return (float) (Math.toDegrees(Math.atan2(toward.z, toward.x)) - 90.0);
    }

    /** Replaces the body yaw with the yaw that faces the target. */
    @Override
    protected void setupRotations(Watcher self, PoseStack pose, float bob, float yaw, float partialTick, float scale) {
        // Only the yaw argument is replaced; bob, partial tick and scale pass through unchanged to
        // the vanilla rotation.
        super.setupRotations(self, pose, bob, facingYaw(self, partialTick), partialTick, scale);
    }

    /** Head locked to the body's rotation; no independent head look. */
    public static final class RigidModel extends PlayerModel<Watcher> {
        public RigidModel(ModelPart root) {
            // false selects the wide-arm player layout.
            super(root, false);
        }

        @Override
        public void setupAnim(Watcher e, float walk, float walkAmount, float bob, float yaw, float pitch) {
            // run the vanilla pass without head look, then lock the head to the body
            super.setupAnim(e, walk, walkAmount, bob, 0, 0);
            // The head copies the body's rotation after the vanilla pass, so any head rotation it
            // set is overwritten.
            head.xRot = body.xRot;
            head.yRot = body.yRot;
            head.zRot = body.zRot;
            // The hat is copied last so it takes the locked head pose, not the one from the
            // vanilla pass.
            hat.copyFrom(head);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(Watcher e) {
        return DreamRunnerAppearance.SKIN;
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(Nightfall.WATCHER.get(), WatcherRenderer::new);
    }
}
