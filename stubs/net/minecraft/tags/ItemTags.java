// Stand-in for Minecraft's ItemTags: the item tags the mod checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Only two of vanilla's item tag keys exist here.
 */
public final class ItemTags {
    public static final TagKey<Item> FLOWERS = create("flowers");
    public static final TagKey<Item> PICKAXES = create("pickaxes");

    private ItemTags() {
    }

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name));
    }
}
