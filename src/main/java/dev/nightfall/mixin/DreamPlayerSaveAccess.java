/*
 * Exposes PlayerList's save method for a single ServerPlayer, so other code can write one player's
 * data on demand through this accessor interface.
 */
package dev.nightfall.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(PlayerList.class)
public interface DreamPlayerSaveAccess {
    @Invoker("save")
    void nightfall$savePlayer(ServerPlayer player);
}
