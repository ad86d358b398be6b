/*
 * Client-side renderer for the darkness entity type, registered on the client mod bus. Every
 * instance gets the standard player model baked from the vanilla player layer, one fixed texture
 * and a 0.5 shadow radius.
 */
package dev.nightfall.client;

import dev.nightfall.Nightfall;
import dev.nightfall.monster.darkness.DarknessEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Renders the darkness entity with the player model and its own texture. */
@EventBusSubscriber(modid = "nightfall", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class DarknessRenderer extends MobRenderer<DarknessEntity, PlayerModel<DarknessEntity>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("nightfall",
        "textures/entity/darkness.png");

    public DarknessRenderer(EntityRendererProvider.Context context) {
        // false selects the wide-arm variant of the player model instead of the slim one.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
    }

    @Override public ResourceLocation getTextureLocation(DarknessEntity entity) { return TEXTURE; }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(Nightfall.DARKNESS.get(), DarknessRenderer::new);
    }
}
