// Stand-in for Minecraft's MerchantMenu: payment and result slots over a merchant's offers.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;

public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    private final MerchantContainer tradeContainer;

    public MerchantMenu(int containerId, Inventory inventory) {
        // The client constructor leaves the trader null, so stillValid is always false. Minecraft
        // gives the client menu a merchant object bound to the player.
        this(containerId, inventory, null);
    }

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
        this.tradeContainer = new MerchantContainer(trader);
        addSlot(new Slot(tradeContainer, 0, 136, 37));
        addSlot(new Slot(tradeContainer, 1, 162, 37));
        addSlot(new MerchantResultSlot(inventory.player, trader, tradeContainer, 2, 220, 37));
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                addSlot(new Slot(inventory, column + row * 9 + 9, 108 + column * 18, 84 + row * 18));
        for (int column = 0; column < 9; column++)
            addSlot(new Slot(inventory, column, 108 + column * 18, 142));
    }

    @Override
    public boolean stillValid(Player player) {
        return trader != null && trader.getTradingPlayer() == player;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return quickMoveBetween(player, index, 3);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (trader != null)
            trader.setTradingPlayer(null);
        for (int i = 0; i < 2; i++) {
            ItemStack stack = tradeContainer.removeItemNoUpdate(i);
            if (!stack.isEmpty())
                player.getInventory().add(stack);
        }
    }
}
