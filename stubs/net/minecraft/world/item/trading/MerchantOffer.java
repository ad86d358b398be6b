// Stand-in for Minecraft's MerchantOffer: costs, result and use counts of one trade.
package net.minecraft.world.item.trading;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, Optional.empty(), result, maxUses, xp, priceMultiplier);
    }

    /**
     * xp and priceMultiplier are dropped, so the price never moves with demand or a special price
     * as in Minecraft's offers.
     */
    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp,
            float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
    }

    public ItemStack getResult() {
        return result;
    }

    public ItemStack assemble() {
        return result.copy();
    }

    public void resetUses() {
        uses = 0;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    public void increaseUses() {
        uses++;
    }

    public boolean satisfiedBy(ItemStack a, ItemStack b) {
        return baseCostA.test(a) && a.getCount() >= baseCostA.count()
                && (costB.isEmpty() ? b.isEmpty() : costB.get().test(b) && b.getCount() >= costB.get().count());
    }

    public boolean take(ItemStack a, ItemStack b) {
        if (!satisfiedBy(a, b))
            return false;
        a.shrink(baseCostA.count());
        costB.ifPresent(cost -> b.shrink(cost.count()));
        return true;
    }
}
