// Stand-in for Minecraft's BundleContents: the stacks carried in a bundle.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

public final class BundleContents {
    public static final BundleContents EMPTY = new BundleContents(List.of());

    /**
     * Keeps no total weight, which Minecraft's BundleContents works out from its stacks.
     */
    private final List<ItemStack> items;

    public BundleContents(List<ItemStack> items) {
        this.items = new ArrayList<>(items);
    }

    public Stream<ItemStack> itemCopyStream() {
        return items.stream().map(ItemStack::copy);
    }
}
