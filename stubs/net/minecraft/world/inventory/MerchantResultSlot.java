// Stand-in for Minecraft's MerchantResultSlot: taking the result pays the trade.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

public class MerchantResultSlot extends Slot {
    private final MerchantContainer slots;
    private final Merchant merchant;

    public MerchantResultSlot(Player player, Merchant merchant, MerchantContainer slots, int slot, int x, int y) {
        super(slots, slot, x, y);
        this.merchant = merchant;
        this.slots = slots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        MerchantOffer offer = slots.getActiveOffer();
        // Payments are tried in one order only. Minecraft also tries them swapped and awards the
        // trade statistic.
        if (offer != null && offer.take(slots.getItem(0), slots.getItem(1))) {
            offer.increaseUses();
            merchant.notifyTrade(offer);
        }
        slots.updateSellItem();
        super.onTake(player, stack);
    }
}
