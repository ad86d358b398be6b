/*
 * Item that opens the room editor menu, with "all" and 0, for a server-side player who holds
 * gamemaster permission, whether it is used in the air or on a block; other players get no menu.
 */
package dev.nightfall.world.snow.editor;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class RoomEditorWand extends Item {
    public RoomEditorWand(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.hasPermissions(Commands.LEVEL_GAMEMASTERS)) {
            RoomEditorMenu.open(serverPlayer, "all", 0);
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server whether or not a menu
        // opened, so the use is never passed on to other handling.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getPlayer() instanceof ServerPlayer serverPlayer && serverPlayer.hasPermissions(Commands.LEVEL_GAMEMASTERS)) {
            RoomEditorMenu.open(serverPlayer, "all", 0);
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide());
    }
}
