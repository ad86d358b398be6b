/*
 * Client setup for the Hell dimension: it registers a cutout render layer for the sky door block
 * and special sky effects for the "nightfall:hell" effects id.
 */
package dev.nightfall.client;

import dev.nightfall.world.hell.HellWorldgen;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;

@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class HellRendering {
    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // The setup event can run off the main thread; enqueueWork defers the render-layer call to
        // it.
        event.enqueueWork(() -> ItemBlockRenderTypes.setRenderLayer(HellWorldgen.SKY_DOOR.get(), RenderType.cutout()));
    }

    /** Registers Hell's sky effects: no clouds, no sky, no sunrise colour and darkened fog. */
    @SubscribeEvent
    public static void effects(RegisterDimensionSpecialEffectsEvent event) {
        // Applies to dimension types whose effects id is nightfall:hell.
        event.register(ResourceLocation.fromNamespaceAndPath("nightfall", "hell"), new DoorSkyEffects());
    }

    private static final class DoorSkyEffects extends DimensionSpecialEffects {
        /**
         * A NaN cloud height disables clouds; the true argument forces a bright lightmap.
         */
        DoorSkyEffects() { super(Float.NaN, false, SkyType.NONE, true, false); }

        @Override
        public Vec3 getBrightnessDependentFogColor(Vec3 color, float sun) {
            // Scales the fog colour to 15% whatever the sun angle; the literal is the float 0.15
            // widened to double.
            return color.scale(0.15000000596046448D);
        }

        @Override
        public boolean isFoggyAt(int x, int z) { return false; }

        @Override
        public float[] getSunriseColor(float time, float partialTick) { return null; }
    }

    private HellRendering() {}
}
