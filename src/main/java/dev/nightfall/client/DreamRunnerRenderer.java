/*
 * Renders dream runners with the vanilla player model and a fixed default skin, and registers that
 * renderer on the mod event bus. A render layer added in the constructor draws the moss overlay
 * and the eye quads from DreamRunnerAppearance after the base model, without the hurt overlay. The
 * 0.5 sets the shadow radius.
 */
package dev.nightfall.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.nightfall.Nightfall;
import dev.nightfall.world.snow.dream.DreamRunner;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class DreamRunnerRenderer extends MobRenderer<DreamRunner, PlayerModel<DreamRunner>> {

    public DreamRunnerRenderer(EntityRendererProvider.Context context) {
        // false picks the wide-armed player model, which fits the wide skin path that
        // getTextureLocation returns.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        addLayer(new RenderLayer<>(this) {
            @Override
            public void render(PoseStack pose, MultiBufferSource buffers, int light, DreamRunner entity,
                               float limb, float amount, float partial, float age, float yaw, float pitch) {
                DreamRunnerAppearance.moss(getParentModel(), pose, buffers, light, OverlayTexture.NO_OVERLAY);
                DreamRunnerAppearance.eyes(getParentModel(), pose, buffers, light, OverlayTexture.NO_OVERLAY);
            }
        });
    }

    @Override
    public ResourceLocation getTextureLocation(DreamRunner entity) {
        return DreamRunnerAppearance.SKIN;
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference serves as the provider, called with a context when renderers
        // are built.
        event.registerEntityRenderer(Nightfall.DREAM_RUNNER.get(), DreamRunnerRenderer::new);
    }
}
