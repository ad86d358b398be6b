/*
 * Handles the creative-mode slot packet on the server. It rejects writes to inventory-menu slots
 * that SlotPollution blocks, then resends the whole menu so the client's own copy of the slot is
 * overwritten.
 */
package dev.nightfall.mixin;

import dev.nightfall.pollution.SlotPollution;

import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** 创造模式有独立的数据包入口，须拒绝写入受污染栏位并重新同步库存。 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class PollutionCreativePacketMixin {
    @Shadow public ServerPlayer player;

    @Inject(method = "handleSetCreativeModeSlot", at = @At("HEAD"), cancellable = true)
    private void nightfall$creative(ServerboundSetCreativeModeSlotPacket packet, CallbackInfo ci) {
        // Off the server thread it returns at once and leaves the original method to proceed; the
        // check takes effect when the handler runs on the server thread.
        if (!player.getServer().isSameThread()) return;
        int slot = packet.slotNum();
        // The slot number comes from the client, so it is range-checked against the inventory menu
        // before getSlot is called.
        if (slot >= 0 && slot < player.inventoryMenu.slots.size()
                && SlotPollution.blocked(player.inventoryMenu.getSlot(slot))) {
            player.inventoryMenu.sendAllDataToRemote();
            ci.cancel();
        }
    }
}
