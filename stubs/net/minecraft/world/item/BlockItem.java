// Stand-in for Minecraft's BlockItem: an item that stands for a block and places it on use.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    /** Places the block, then posts NeoForge's place event; a cancelled placement puts the old block back. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // Always targets the block beside the clicked face, in its default state, and needs air
        // there. Minecraft may replace a replaceable block and asks the block for its placement
        // state.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        if (!level.getBlockState(pos).isAir())
            return InteractionResult.FAIL;
        if (!level.isClientSide) {
            BlockState old = level.getBlockState(pos);
            level.setBlockAndUpdate(pos, block.defaultBlockState());
            if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(new BlockSnapshot(level, pos, old),
                    level.getBlockState(context.getClickedPos()), context.getPlayer())).isCanceled()) {
                level.setBlockAndUpdate(pos, old);
                return InteractionResult.FAIL;
            }
            context.getItemInHand().consume(1, context.getPlayer());
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
