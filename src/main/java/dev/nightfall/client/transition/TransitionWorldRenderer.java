package dev.nightfall.client.transition;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/** Darkens the world during a transition by pulling black fog in by the transition's world darkness. */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class TransitionWorldRenderer {
    private static float darkness;

    private TransitionWorldRenderer() {
    }

    @SubscribeEvent
    public static void color(ViewportEvent.ComputeFogColor e) {
        // Stored for fog(), which relies on the colour event firing first in the frame; it is
        // recomputed every frame.
        darkness = TransitionClient.active() ? TransitionClient.worldDarkness() : 0;
        if (darkness <= 0) return;
        // Each channel is scaled by 1 − darkness: 0.5 halves it, 1 gives black.
        e.setRed(e.getRed() * (1 - darkness));
        e.setGreen(e.getGreen() * (1 - darkness));
        e.setBlue(e.getBlue() * (1 - darkness));
    }

    @SubscribeEvent
    public static void fog(ViewportEvent.RenderFog e) {
        if (darkness <= 0) return;
        // At full darkness the fog closes in to two blocks around the camera.
        e.setNearPlaneDistance(e.getNearPlaneDistance() * (1 - darkness));
        // For example, far 192 at darkness 0.75 becomes 48. Anything under 2 is raised to 2.
        e.setFarPlaneDistance(Math.max(2f, e.getFarPlaneDistance() * (1 - darkness)));
        // NeoForge applies changed fog distances only when this event is cancelled.
        e.setCanceled(true);
    }

    /**
     * Resets the value that fog() reads until the next colour event sets it again.
     */
    static void clear() {
        darkness = 0;
    }
}
