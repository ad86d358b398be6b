// Stand-in for Minecraft's EnchantmentHelper: reads the enchantments kept on a stack.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        // Gives the same enchantments for enchanted books, while Minecraft reads their stored
        // enchantments.
        return stack.getEnchantments();
    }
}
