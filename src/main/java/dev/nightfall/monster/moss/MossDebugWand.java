/*
 * Defines the wand item, which always renders with the enchantment glint and shows two translated
 * tooltip lines: a grey tip and a dark red warning. Its right-click behaviour is handled in
 * MossEvents, not here.
 */
package dev.nightfall.monster.moss;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Explicit creative-only operator wand for the Moss contamination stages. */
public final class MossDebugWand extends Item {
    public MossDebugWand(Properties properties) { super(properties); }

    @Override
    public boolean isFoil(ItemStack stack) { return true; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.translatable("item.nightfall.moss_debug_wand.tip").withStyle(ChatFormatting.GRAY));
        lines.add(Component.translatable("item.nightfall.moss_debug_wand.warning").withStyle(ChatFormatting.DARK_RED));
    }
}
