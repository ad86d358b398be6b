// Stand-in for Minecraft's EnchantmentHelper: reads the enchantments kept on a stack.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getEnchantments().getLevel(enchantment);
    }

    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getEnchantments();
    }

    public static void setEnchantments(ItemStack stack, ItemEnchantments enchantments) {
        stack.setEnchantments(enchantments);
    }
}
