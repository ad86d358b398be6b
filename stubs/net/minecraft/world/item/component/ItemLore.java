// Stand-in for Minecraft's ItemLore: tooltip lore lines of a stack.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines, List<Component> styledLines) {
    public static final ItemLore EMPTY = new ItemLore(List.of());

    public ItemLore(List<Component> lines) {
        // Unstyled here, while Minecraft gives styledLines the italic purple lore style.
        this(lines, lines);
    }
}
