/*
 * Registers a single item color handler for the listed dark stone, slag, seeds, coal and snow
 * items. It returns 0xFF080808 for tint index 0 and opaque white for every other index.
 */
package dev.nightfall.client;

import dev.nightfall.Nightfall;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

/** Tints the first layer of the dark items near-black; other layers stay untinted. */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class BlackSeedsColor {
    @SubscribeEvent
    public static void items(RegisterColorHandlersEvent.Item event) {
        // Values are ARGB with full alpha; the tint multiplies the layer's texture, so white
        // leaves layers other than index 0 unchanged.
        event.register((stack, tint) -> tint == 0 ? 0xFF080808 : 0xFFFFFFFF,
                Nightfall.DARK_STONE.get(), Nightfall.DARK_STONE_2.get(), Nightfall.DARK_STONE_3.get(),
                Nightfall.DARK_STONE_4.get(), Nightfall.DARK_STONE_5.get(),
                Nightfall.BLACK_SLAG_5.get(), Nightfall.BLACK_SLAG_4.get(), Nightfall.BLACK_SLAG_3.get(),
                Nightfall.BLACK_SLAG.get(), Nightfall.BLACK_SLAG_2.get(), Nightfall.BLACK_SEEDS.get(), Nightfall.BLACK_COAL.get(),
                Nightfall.BLACK_SNOW.get(), Nightfall.BLACK_SNOW_2.get(), Nightfall.BLACK_SNOW_3.get(),
                Nightfall.BLACK_SNOW_4.get(), Nightfall.BLACK_SNOW_5.get());
    }
}
