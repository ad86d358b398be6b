// Stand-in for Minecraft's Enchantment: a data-driven enchantment, looked up by key only.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public class Enchantment {
    public Enchantment(Component description, int maxLevel) {
    }
}
