// Stand-in for Minecraft's ItemContainerContents: the stacks stored inside a container item.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    /**
     * Keeps trailing empty stacks, while Minecraft's version cuts the list after the last
     * non-empty one.
     */
    public static ItemContainerContents fromItems(List<ItemStack> items) {
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack stack : items)
            copies.add(stack.copy());
        return new ItemContainerContents(List.copyOf(copies));
    }

    public Stream<ItemStack> stream() {
        return items.stream().map(ItemStack::copy);
    }
}
