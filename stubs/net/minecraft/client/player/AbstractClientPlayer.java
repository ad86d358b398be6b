// Stand-in for Minecraft's AbstractClientPlayer: a player on the client side with a skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private static final ResourceLocation DEFAULT_SKIN =
            ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    public final ClientLevel clientLevel;
    private PlayerSkin skin = new PlayerSkin(DEFAULT_SKIN, null, null, null, PlayerSkin.Model.WIDE, true);

    public AbstractClientPlayer(ClientLevel clientLevel, GameProfile gameProfile) {
        super(clientLevel, new BlockPos(0, 0, 0), 0.0F, gameProfile);
        this.clientLevel = clientLevel;
    }

    /**
     * Always the fixed default wide skin; Minecraft looks it up from the player's info.
     */
    public PlayerSkin getSkin() {
        return skin;
    }
}
