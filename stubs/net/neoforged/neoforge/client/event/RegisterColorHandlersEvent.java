// Stand-in for NeoForge's RegisterColorHandlersEvent: registers item tint functions.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

public abstract class RegisterColorHandlersEvent extends Event implements net.neoforged.fml.event.IModBusEvent {
    public static class Item extends RegisterColorHandlersEvent {
        private final Map<ItemLike, ItemColor> colors = new HashMap<>();

        public void register(ItemColor itemColor, ItemLike... items) {
            // This stub only fills its own map, not the game's item colour table as NeoForge does.
            for (ItemLike item : items) colors.put(item, itemColor);
        }

        public Map<ItemLike, ItemColor> getColors() {
            return colors;
        }
    }
}
