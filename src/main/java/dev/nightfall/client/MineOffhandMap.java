/*
 * While the player is in the mine holding a mine map in the off hand, stops that map from being
 * drawn in the hand and instead draws it in the top-left corner of the HUD through the game's map
 * renderer. active() is the shared condition, so the hand is hidden exactly when the overlay can
 * appear; the overlay also needs a map id and saved map data, and it returns early when the GUI is
 * hidden.
 */
package dev.nightfall.client;

import dev.nightfall.world.mine.MineDimension;
import dev.nightfall.world.mine.MineMapItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;

/** Draws a mine map held in the off hand as a corner overlay instead of in the hand. */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class MineOffhandMap {
    private static boolean active(Minecraft mc) {
        return mc.level != null && mc.player != null && mc.player.isAlive() && !mc.player.isSpectator()
                && MineDimension.isMine(mc.level) && mc.player.getOffhandItem().getItem() instanceof MineMapItem;
    }

    @SubscribeEvent
    public static void hand(RenderHandEvent event) {
        // Only the off hand is cancelled, so a mine map in the main hand still renders normally.
        if (event.getHand() == InteractionHand.OFF_HAND && active(Minecraft.getInstance())
                && event.getItemStack().getItem() instanceof MineMapItem) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void overlay(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (!active(mc) || mc.options.hideGui) return;
        ItemStack stack = mc.player.getOffhandItem();
        MapId id = stack.get(DataComponents.MAP_ID);
        MapItemSavedData data = MapItem.getSavedData(stack, mc.level);
        if (id == null || data == null) return;

        GuiGraphics graphics = event.getGuiGraphics();
        // Example: a 480 by 270 GUI gives min(160, 270 * 0.45) = 121 pixels; the size never
        // exceeds 160.
        int size = Math.min(160, (int)(Math.min(graphics.guiWidth(), graphics.guiHeight()) * 0.45f));
        // An outer dark frame from 6 and an inner light panel from 8, leaving a 2-pixel margin
        // around the map drawn at 10; the flush draws these fills before the map.
        graphics.fill(6, 6, size + 14, size + 14, 0xFF493B29);
        graphics.fill(8, 8, size + 12, size + 12, 0xFFD7C393);
        graphics.flush();

        graphics.pose().pushPose();
        try {
            graphics.pose().translate(10, 10, 1f);
            // Scales the map's 128-pixel space down or up to the chosen size.
            graphics.pose().scale(size / 128f, size / 128f, -1f);
            mc.gameRenderer.getMapRenderer().render(graphics.pose(), graphics.bufferSource(), id, data, false, LightTexture.FULL_BRIGHT);
            graphics.flush();
        } finally {
            graphics.pose().popPose();
        }
    }

    private MineOffhandMap() {}
}
