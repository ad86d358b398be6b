/*
 * Renders the dream listener entity with the vanilla warden model and a texture from this mod. A
 * static handler on the mod bus registers the renderer for the `DREAM_LISTENER` entity type.
 */
package dev.nightfall.client;

import dev.nightfall.Nightfall;
import dev.nightfall.world.snow.dream.DreamListener;

import net.minecraft.client.model.WardenModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Renders the dream listener with the warden model and its own texture. */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class DreamListenerRenderer extends MobRenderer<DreamListener, WardenModel<DreamListener>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("nightfall",
            "textures/entity/dream_listener.png");

    public DreamListenerRenderer(EntityRendererProvider.Context context) {
        // The model is baked from the warden layer; 0.9 is the shadow radius.
        super(context, new WardenModel<>(context.bakeLayer(ModelLayers.WARDEN)), 0.9F);
    }

    @Override
    public ResourceLocation getTextureLocation(DreamListener entity) {
        return TEXTURE;
    }

    /**
     * Runs on the mod event bus, as set in the annotation, which is where renderer registration is
     * posted.
     */
    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(Nightfall.DREAM_LISTENER.get(), DreamListenerRenderer::new);
    }
}
