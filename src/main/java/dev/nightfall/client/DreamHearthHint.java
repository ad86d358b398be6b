/*
 * Draws a warning above the dream hearth's furnace-style screen when the item in its input slot
 * needs a higher stage than the player has unlocked. It only runs in the snow world and only for a
 * `FurnaceScreen` whose title carries the hearth's translation key.
 */
package dev.nightfall.client;

import dev.nightfall.world.snow.SnowWorldgen;
import dev.nightfall.world.snow.dream.DreamHearth;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.FurnaceScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/** Shows a locked-stage notice above the dream hearth screen. */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class DreamHearthHint {
    private DreamHearthHint() {
    }

    @SubscribeEvent
    public static void render(ScreenEvent.Render.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !SnowWorldgen.isSnow(mc.level) || !(event.getScreen() instanceof FurnaceScreen screen)) {
            return;
        }
        // The hearth reuses `FurnaceScreen`, so it is told apart from ordinary furnaces only by
        // its title's translation key.
        if (!(screen.getTitle().getContents() instanceof TranslatableContents contents)
                || !contents.getKey().equals("container.nightfall.dream_hearth")) return;
        int required = DreamHearth.inputStage(screen.getMenu().getSlot(0).getItem());
        int allowed = DreamPresentation.unlockedStage();
        // An unlocked stage of 0 shows no notice. For example, required 3 with allowed 2 shows it,
        // while required 2 does not.
        if (allowed == 0 || required <= allowed) return;
        MutableComponent message = Component.translatable("message.nightfall.stage_locked", required, allowed);
        GuiGraphics graphics = event.getGuiGraphics();
        int x = graphics.guiWidth() / 2;
        // 166 is the furnace screen's height, so this places the text 16 pixels above the screen's
        // top edge.
        int y = (graphics.guiHeight() - 166) / 2 - 16;
        int width = mc.font.width(message);
        // Dark backing box, 5 pixels wider than the text on each side and 15 pixels tall.
        graphics.fill(x - width / 2 - 5, y - 3, x + width / 2 + 5, y + 12, 0xe0202020);
        graphics.drawCenteredString(mc.font, message, x, y, 0xffffce91);
    }
}
