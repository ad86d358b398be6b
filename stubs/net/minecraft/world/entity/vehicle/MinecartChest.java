// Stand-in for Minecraft's MinecartChest: plain state for the members this mod calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class MinecartChest extends AbstractMinecartContainer {
    public MinecartChest(EntityType<? extends MinecartChest> type, Level level) {
        super(type, level);
    }

    public MinecartChest(Level level, double x, double y, double z) {
        super(EntityType.CHEST_MINECART, x, y, z, level);
    }

    /**
     * Opens no menu here, while Minecraft opens the chest minecart's container for the player.
     */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.sidedSuccess(level().isClientSide); }
}
