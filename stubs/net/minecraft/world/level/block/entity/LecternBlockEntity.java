// Stand-in for Minecraft's LecternBlockEntity: a lectern's block entity; placing a book only marks it changed.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class LecternBlockEntity extends BlockEntity {
    public LecternBlockEntity(BlockPos pos, BlockState blockState) {
        super(BlockEntityType.LECTERN, pos, blockState);
    }

    public void setBook(ItemStack book) {
        // The book is ignored here; Minecraft's lectern keeps it.
        setChanged();
    }
}
