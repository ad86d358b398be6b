/*
 * Registers one creative tab that rebuilds its contents from the item registry each time it is
 * shown. It keeps only ids in the mod namespace that pass the visibility filter. It orders them by
 * their position in ORDER and then alphabetically. One chestplate item is swapped for a prepared
 * stack, and a book is added at the end. register() must be passed the mod bus, as Nightfall's
 * constructor does.
 */
package dev.nightfall;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class NightfallCreativeTab {
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, Nightfall.ID);
    /**
     * Exact ids to leave out; visible() also drops the whole black_snowball and dark_stone
     * families by name.
     */
    private static final java.util.Set<String> HIDDEN = java.util.Set.of("mine_map", "black_seeds", "black_coal", "mine_iron", "room_editor_wand");

    /**
     * A family is matched by its exact base id plus the base_ prefix. For example,
     * black_snowball_3 and dark_stone are hidden, while black_slag_3 stays visible because no rule
     * covers it.
     */
    private static boolean visible(String id) {
        return !HIDDEN.contains(id) && !id.equals("black_snowball") && !id.startsWith("black_snowball_")
                && !id.equals("dark_stone") && !id.startsWith("dark_stone_");
    }

    /**
     * An id's index here is its sort key, from 0 to 21; ids missing from the list sort after all
     * of them.
     */
    private static final List<String> ORDER = List.of(
            "dream_key", "dream_stone", "dark_heart", "dark_heart_2", "dark_heart_3",
            "dark_heart_4", "dark_heart_5", "black_slag", "black_slag_2",
            "black_slag_3", "black_slag_4", "black_slag_5",
            "dark_bomb", "black_sponge", "black_liquid_chestplate",
            "dark_gift", "nightfall", "pit_bomb", "phantom_torch", "dark_iron",
            "centipede_scale", "moss_debug_wand");

    static {
        TABS.register("nightfall", () -> CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.nightfall.main"))
                .icon(() -> new ItemStack(Nightfall.DARK_HEART.get()))
                .displayItems((parameters, output) -> {
                    // Scans the whole item registry, so this includes items registered through any
                    // register under this namespace, not just Nightfall.ITEMS.
                    BuiltInRegistries.ITEM.keySet().stream()
                            .filter(id -> id.getNamespace().equals(Nightfall.ID) && visible(id.getPath()))
                            .sorted(Comparator
                                    .<net.minecraft.resources.ResourceLocation>comparingInt(id -> {
                                        // Unlisted ids get ORDER.size(), which is 22, and then
                                        // sort by path: dream_key gets 0 and comes first,
                                        // moss_debug_wand gets 21, and any unlisted id follows in
                                        // alphabetical order.
                                        int index = ORDER.indexOf(id.getPath());
                                        return index < 0 ? ORDER.size() : index;
                                    })
                                    .thenComparing(id -> id.getPath()))
                            .forEach(id -> {
                                Item item = BuiltInRegistries.ITEM.get(id);
                                // Compares by identity against the registered chestplate and shows
                                // the stack built by NightTrades.chest from the tab's registry
                                // lookup in place of a bare ItemStack.
                                output.accept(item == dev.nightfall.reward.RewardContent.BLACK_CHESTPLATE.get()
                                        ? dev.nightfall.reward.NightTrades.chest(parameters.holders())
                                        : new ItemStack(item));
                            });
                    // Added after the sorted stream, so the book always appears last in the tab.
                    output.accept(dev.nightfall.reward.NightTrades.book(parameters.holders()));
                })
                .build());
    }

    public static void register(net.neoforged.bus.api.IEventBus bus) { TABS.register(bus); }
    private NightfallCreativeTab() {}
}
