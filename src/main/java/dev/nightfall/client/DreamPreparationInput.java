/*
 * While `DreamPresentation` reports that the dream is being prepared, cancels on the client any
 * attack on a block and some right-clicks on blocks. Attacks aimed at non-block targets and all
 * input outside preparation pass through untouched.
 */
package dev.nightfall.client;

import dev.nightfall.world.snow.dream.DreamHearth;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Blocks breaking and some block interactions while the dream is being prepared. */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class DreamPreparationInput {
    private DreamPreparationInput() {
    }

    @SubscribeEvent
    public static void attack(InputEvent.InteractionKeyMappingTriggered event) {
        // Only attacks aimed at a block are stopped, and the arm swing is suppressed too; hitting
        // entities still works.
        if (DreamPresentation.preparing() && event.isAttack()
                && Minecraft.getInstance().hitResult instanceof BlockHitResult) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void use(PlayerInteractEvent.RightClickBlock event) {
        // Only client-side levels are handled, so the same event fired on a server level is left
        // alone.
        if (!event.getLevel().isClientSide() || !DreamPresentation.preparing()) return;
        Block block = event.getLevel().getBlockState(event.getPos()).getBlock();
        // Doors, trapdoors and fence gates cannot be opened or closed during preparation.
        if (block instanceof DoorBlock || block instanceof TrapDoorBlock || block instanceof FenceGateBlock) {
            event.setCanceled(true);
            return;
        }
        // Block item placement, except on chests, lecterns and the dream hearth.
        if (event.getItemStack().getItem() instanceof BlockItem
                && !(block instanceof ChestBlock) && !(block instanceof LecternBlock)
                && block != DreamHearth.BLOCK.get()) {
            event.setCanceled(true);
        }
    }
}
