/*
 * Binds the window ghost entity type to this renderer on the mod event bus. It draws every ghost
 * with the stock wide-arm player model and one fixed texture, and casts no shadow.
 */
package dev.nightfall.client;

import dev.nightfall.Nightfall;
import dev.nightfall.world.snow.dream.WindowGhost;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Renders window ghosts as a shadowless player model wearing the darkness texture.
 */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class WindowGhostRenderer extends MobRenderer<WindowGhost, PlayerModel<WindowGhost>> {

    /**
     * One texture serves every ghost, whatever its stage or state.
     */
    private static final ResourceLocation SKIN =
            ResourceLocation.fromNamespaceAndPath("nightfall", "textures/entity/darkness.png");

    public WindowGhostRenderer(EntityRendererProvider.Context context) {
        // The false argument picks the wide-arm player model, and the shadow radius given to the
        // base renderer is zero.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.0f);
        this.shadowRadius = 0.0f;
    }

    @Override
    public ResourceLocation getTextureLocation(WindowGhost entity) {
        return SKIN;
    }

    /**
     * Called during renderer registration, so the entity type must already be registered for get()
     * to resolve.
     */
    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(Nightfall.WINDOW_GHOST.get(), WindowGhostRenderer::new);
    }
}
