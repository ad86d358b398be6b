// Stand-in for Minecraft's MultiPlayerGameMode: whether the local player can be hurt.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public class MultiPlayerGameMode {
    public boolean canHurtPlayer() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player == null || !player.isCreative() && !player.isSpectator();
    }
}
