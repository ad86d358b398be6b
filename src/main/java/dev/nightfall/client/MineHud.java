/*
 * Keeps the latest mine progress payload from the server, with the client level and the time it
 * arrived, and uses it both to answer dreamActive() and to draw HUD text. The state goes stale
 * three seconds after its last update unless the game is paused, and it is ignored once the client
 * level differs from the one it arrived in. Setup installs the payload handler and the fast-mining
 * hook during client setup, so neither works before that event.
 */
package dev.nightfall.client;

import dev.nightfall.world.mine.MineDimension;
import dev.nightfall.world.mine.MineMiningSpeed;
import dev.nightfall.world.mine.MineProgressPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/** Receives mine progress updates and draws the countdown or objective counter. */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class MineHud {
    /**
     * Null until the first payload arrives; never reset afterwards, only replaced.
     */
    private static MineProgressPayload state;
    private static ClientLevel world;
    /**
     * System.nanoTime() at arrival, compared against a 3,000,000,000 ns (three second) limit.
     */
    private static long received;

    @EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent
        public static void setup(FMLClientSetupEvent e) {
            MineProgressPayload.clientHandler = p -> {
                world = Minecraft.getInstance().level;
                state = p;
                received = System.nanoTime();
            };
            // state.fastMining() is reached only after dreamActive() has found state non-null,
            // because && stops at the first false.
            MineMiningSpeed.clientEnabled = () -> dreamActive() && state.fastMining();
        }
    }

    /**
     * True only in the level the payload came from, inside the mine, while the payload says
     * visible and running, and while the data is under three seconds old or the game is paused.
     */
    public static boolean dreamActive() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level == world && MineDimension.isMine(mc.level)
                && state != null && state.visible() && state.running()
                && (mc.isPaused() || System.nanoTime() - received <= 3_000_000_000L);
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.level != world || !MineDimension.isMine(mc.level)
                || state == null || (!mc.isPaused() && System.nanoTime() - received > 3_000_000_000L) || mc.options.hideGui) return;
        // The darkness warning is shown even when the counter is hidden, but only to a living
        // player who is neither in creative nor spectating.
        if (state.darkDanger() && mc.player != null && mc.player.isAlive() && !mc.player.isCreative() && !mc.player.isSpectator()) {
            GuiGraphics g = e.getGuiGraphics();
            MutableComponent text = Component.translatable("text.nightfall.mine.escape_darkness");
            g.pose().pushPose();
            g.pose().translate(g.guiWidth() / 2f, 24f, 0f);
            g.pose().scale(1.5f, 1.5f, 1f);
            // Scaled 1.5 times and shifted left by half the text width, so the line is centred 24
            // pixels below the top edge.
            g.drawString(mc.font, text, -mc.font.width(text) / 2, 0, 0xFFFF1717, true);
            g.pose().popPose();
        }
        if (!state.visible()) return;
        GuiGraphics g = e.getGuiGraphics();
        g.pose().pushPose();
        g.pose().translate(g.guiWidth() / 2f, g.guiHeight() / 2f - 28f, 0f);
        g.pose().scale(1.5f, 1.5f, 1f);
        // A non-negative seconds value shows a countdown; otherwise the objective is shown, e.g.
        // seconds -1, count 3, goal 10 gives "3/10".
        g.drawCenteredString(mc.font, state.seconds() >= 0 ? Integer.toString(state.seconds()) : state.count() + "/" + state.goal(), 0, 0, 0xFFFFFFFF);
        g.pose().popPose();
    }
}
