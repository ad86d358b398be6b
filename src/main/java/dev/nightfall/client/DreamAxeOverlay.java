/*
 * Draws the remaining durability of dream axes as a number over their item slots, both in any open
 * container screen and on the HUD hotbar. Each event handler walks its slots and passes each stack
 * to `draw`, which skips stacks that are not dream-resource wooden or iron axes.
 */
package dev.nightfall.client;

import dev.nightfall.world.snow.dream.DreamSetup;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/** Shows the remaining uses of dream axes in container slots and on the hotbar. */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class DreamAxeOverlay {
    /**
     * Only wooden or iron axes that `DreamSetup` marks as the "axe" resource count, so ordinary
     * axes get no number.
     */
    private static boolean axe(ItemStack stack) {
        return (stack.is(Items.WOODEN_AXE) || stack.is(Items.IRON_AXE)) && DreamSetup.resource(stack, "axe");
    }

    private static void draw(GuiGraphics graphics, ItemStack stack, int x, int y) {
        if (!axe(stack) || !stack.isDamageableItem()) return;
        Font font = Minecraft.getInstance().font;
        // Remaining uses are max damage minus current damage, clamped at 0.
        String text = Integer.toString(Math.max(0, stack.getMaxDamage() - stack.getDamageValue()));
        // Right-aligns the text to the slot's edge: with a 12-pixel-wide number it starts at x +
        // 5; y + 8 puts it in the slot's lower half.
        graphics.drawString(font, text, x + 17 - font.width(text), y + 8, 0xffffffff, true);
    }

    @SubscribeEvent
    public static void container(ContainerScreenEvent.Render.Foreground event) {
        for (Slot slot : event.getContainerScreen().getMenu().slots) {
            if (slot.isActive()) draw(event.getGuiGraphics(), slot.getItem(), slot.x, slot.y);
        }
    }

    @SubscribeEvent
    public static void hud(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.HOTBAR)) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.player.isSpectator() || mc.options.hideGui) return;
        GuiGraphics graphics = event.getGuiGraphics();
        // The hotbar is centred and 182 pixels wide, so it starts 90 pixels left of centre; slot 3
        // is drawn at left + 62, and 19 pixels above the bottom.
        int left = graphics.guiWidth() / 2 - 90;
        for (int slot = 0; slot < 9; slot++) draw(graphics, mc.player.getInventory().getItem(slot), left + slot * 20 + 2,
                graphics.guiHeight() - 19);
    }
}
