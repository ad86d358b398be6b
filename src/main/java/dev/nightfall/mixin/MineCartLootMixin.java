/*
 * Swaps the loot table given to a chest minecart for MineCartLoot.TABLE when the cart is
 * server-side in the mine dimension. It rewrites the argument at the head of both setLootTable
 * overloads, seeded and unseeded, so the original code stores the swapped key.
 */
package dev.nightfall.mixin;

import dev.nightfall.world.mine.MineCartLoot;
import dev.nightfall.world.mine.MineDimension;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.vehicle.AbstractMinecartContainer;
import net.minecraft.world.entity.vehicle.MinecartChest;
import net.minecraft.world.level.storage.loot.LootTable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(AbstractMinecartContainer.class)
public abstract class MineCartLootMixin {
    @ModifyVariable(method = {"setLootTable(Lnet/minecraft/resources/ResourceKey;)V",
                    "setLootTable(Lnet/minecraft/resources/ResourceKey;J)V"},
            at = @At("HEAD"), argsOnly = true)
    private ResourceKey<LootTable> nightfall$loot(ResourceKey<LootTable> table) {
        AbstractMinecartContainer self = (AbstractMinecartContainer) (Object) this;
        // A null table passes through unchanged, so clearing the loot still clears it. Other
        // container carts, client-side copies and carts outside the mine keep the requested table.
        return table == null || !(self instanceof MinecartChest) || self.level().isClientSide
                || !MineDimension.isMine(self.level()) ? table : MineCartLoot.TABLE;
    }
}
