// Stand-in for Minecraft's PickaxeItem: a tool counted as correct for breaking any block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.state.BlockState;

public class PickaxeItem extends Item {
    public PickaxeItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // True for every block here, while Minecraft checks the tool tier and the block's mineable
        // tag.
        return true;
    }
}
