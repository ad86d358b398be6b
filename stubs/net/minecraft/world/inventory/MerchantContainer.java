// Stand-in for Minecraft's MerchantContainer: two payment slots and the offered result.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

public class MerchantContainer extends SimpleContainer {
    private final Merchant merchant;
    private MerchantOffer activeOffer;

    public MerchantContainer(Merchant merchant) {
        super(3);
        this.merchant = merchant;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        super.setItem(slot, stack);
        if (slot != 2)
            updateSellItem();
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack removed = super.removeItem(slot, amount);
        if (slot != 2)
            updateSellItem();
        return removed;
    }

    @Override
    public boolean stillValid(Player player) {
        return merchant.getTradingPlayer() == player;
    }

    /**
     * Picks the first in-stock offer that the payments satisfy. Minecraft honours the selected
     * trade, also tries the payments swapped, and notifies the merchant.
     */
    public void updateSellItem() {
        activeOffer = null;
        ItemStack a = getItem(0);
        ItemStack b = getItem(1);
        for (MerchantOffer offer : merchant.getOffers()) {
            if (!offer.isOutOfStock() && offer.satisfiedBy(a, b)) {
                activeOffer = offer;
                break;
            }
        }
        super.setItem(2, activeOffer == null ? ItemStack.EMPTY : activeOffer.assemble());
    }

    public MerchantOffer getActiveOffer() {
        return activeOffer;
    }
}
