/*
 * Builds a fresh list of ten fixed trades, each taking one of the dark heart or black slag items
 * and giving a reward item from RewardContent. The enchanted chestplate and book are made by
 * helpers that look up the mod's enchantments in the given registries, so building the list throws
 * if either enchantment key is absent there. Every offer goes through add with the same unlimited,
 * experience-free terms.
 */
package dev.nightfall.reward;

import dev.nightfall.Nightfall;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public final class NightTrades {

    public static ItemStack chest(HolderLookup.Provider registries) {
        ItemStack chest = new ItemStack(RewardContent.BLACK_CHESTPLATE.get());
        // getOrThrow throws when the recovery enchantment is not present in the supplied
        // registries, so a missing enchantment fails the whole trade list.
        chest.enchant(registries.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(RewardContent.RECOVERY), 1);
        return chest;
    }

    public static ItemStack book(HolderLookup.Provider registries) {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        book.enchant(registries.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(RewardContent.FANG), 1);
        return book;
    }

    public static MerchantOffers create(HolderLookup.Provider registries) {
        MerchantOffers offers = new MerchantOffers();
        add(offers, Nightfall.DARK_HEART.get(), 1, new ItemStack(RewardContent.DARK_BOMB.get(), 4));
        add(offers, Nightfall.DARK_HEART_2.get(), 1, new ItemStack(RewardContent.BLACK_SPONGE.get()));
        // The third dark heart trade costs 3 items; every other trade costs 1.
        add(offers, Nightfall.DARK_HEART_3.get(), 3, chest(registries));
        add(offers, Nightfall.DARK_HEART_4.get(), 1, new ItemStack(RewardContent.DARK_GIFT.get(), 16));
        add(offers, Nightfall.DARK_HEART_5.get(), 1, new ItemStack(RewardContent.NIGHTFALL.get()));
        add(offers, Nightfall.BLACK_SLAG.get(), 1, new ItemStack(RewardContent.PIT_BOMB.get(), 8));
        add(offers, Nightfall.BLACK_SLAG_2.get(), 1, new ItemStack(RewardContent.PHANTOM_TORCH.get()));
        add(offers, Nightfall.BLACK_SLAG_3.get(), 1, new ItemStack(RewardContent.DARK_IRON.get()));
        add(offers, Nightfall.BLACK_SLAG_4.get(), 1, new ItemStack(RewardContent.CENTIPEDE_SCALE.get()));
        add(offers, Nightfall.BLACK_SLAG_5.get(), 1, book(registries));
        return offers;
    }

    private static void add(MerchantOffers offers, Item input, int count, ItemStack output) {
        // maxUses of Integer.MAX_VALUE keeps the offer from ever locking; 0 experience and a 0
        // price multiplier leave the price unchanged by demand.
        offers.add(new MerchantOffer(new ItemCost(input, count), output, Integer.MAX_VALUE, 0, 0));
    }

    private NightTrades() {
    }
}
