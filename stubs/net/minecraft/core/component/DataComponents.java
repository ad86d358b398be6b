// Stand-in for Minecraft's DataComponents: the component types the mod reads and writes on stacks.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.saveddata.maps.MapId;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = type("custom_data");
    public static final DataComponentType<Component> CUSTOM_NAME = type("custom_name");
    public static final DataComponentType<ItemLore> LORE = type("lore");
    public static final DataComponentType<DyedItemColor> DYED_COLOR = type("dyed_color");
    public static final DataComponentType<MapId> MAP_ID = type("map_id");
    public static final DataComponentType<ItemContainerContents> CONTAINER = type("container");
    public static final DataComponentType<BundleContents> BUNDLE_CONTENTS = type("bundle_contents");
    public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT = type("written_book_content");

    private DataComponents() {
    }

    /**
     * Only wraps the id and registers nothing, unlike the game, which registers each component
     * type in its data component type registry.
     */
    private static <T> DataComponentType<T> type(String name) {
        return new DataComponentType<>(ResourceLocation.withDefaultNamespace(name));
    }
}
