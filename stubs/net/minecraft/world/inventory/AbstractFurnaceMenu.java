// Stand-in for Minecraft's AbstractFurnaceMenu: ingredient, fuel and result slots plus progress data.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

public abstract class AbstractFurnaceMenu extends AbstractContainerMenu {
    private final Container container;
    private final RecipeType<?> recipeType;

    protected AbstractFurnaceMenu(MenuType<?> type, RecipeType<?> recipeType, int containerId, Inventory inventory) {
        this(type, recipeType, containerId, inventory, new SimpleContainer(3), new SimpleContainerData(4));
    }

    protected AbstractFurnaceMenu(MenuType<?> type, RecipeType<?> recipeType, int containerId, Inventory inventory,
            Container container, ContainerData data) {
        super(type, containerId);
        this.container = container;
        this.recipeType = recipeType;
        addSlot(new Slot(container, 0, 56, 17));
        addSlot(new Slot(container, 1, 56, 53) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return isFuel(stack);
            }
        });
        addSlot(new Slot(container, 2, 116, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
        for (int column = 0; column < 9; column++)
            addSlot(new Slot(inventory, column, 8 + column * 18, 142));
        addDataSlots(data);
    }

    /**
     * Always false here, while Minecraft checks for a recipe of this menu's type that accepts the
     * stack.
     */
    protected boolean canSmelt(ItemStack stack) {
        return false;
    }

    protected boolean isFuel(ItemStack stack) {
        return stack.getBurnTime(recipeType) > 0;
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Moves stacks into the first matching or free furnace slot, while Minecraft sends
        // smeltables to the ingredient slot and fuel to the fuel slot.
        return quickMoveBetween(player, index, 3);
    }
}
