// Stand-in for Minecraft's Enchantment: a data-driven enchantment, kept as its description and max level.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;

public class Enchantment {
    private final Component description;
    private final int maxLevel;

    public Enchantment(Component description, int maxLevel) {
        this.description = description;
        this.maxLevel = maxLevel;
    }

    public Component description() {
        return description;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getMinLevel() {
        return 1;
    }

    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        return enchantment.value().description.copy().append(" " + level);
    }
}
