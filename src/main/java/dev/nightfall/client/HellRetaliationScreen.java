package dev.nightfall.client;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/** Red screen-space pulse drawn while a retaliating animal shakes the camera. */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class HellRetaliationScreen {
    /**
     * Last drawn strength, 0 to 1; it only falls by the fade in render, so each frame takes the
     * higher of the live shake and the fading value.
     */
    private static float shown;

    private HellRetaliationScreen() {
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post e) {
        // Follows the shake strength up at once and fades out over a few frames.
        shown = Math.max(HellRetaliationEffects.strength(), shown * 0.9f);
        // Below 0.01 the alpha would be 0 anyway (0.0099 × 96 truncates to 0), so the fill is
        // skipped.
        if (shown < 0.01f) return;
        GuiGraphics g = e.getGuiGraphics();
        // The alpha byte is shown × 96, so full strength is 96 of 255 (0.5 gives 48) over the
        // fixed RGB.
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), (int) (shown * 96) << 24 | 0x600000);
    }

    /**
     * Drops the fade at once, so no leftover pulse carries into the next scene.
     */
    public static void clear() {
        shown = 0;
    }
}
