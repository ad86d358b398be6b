// Stand-in for Minecraft's EntitySelector: a player named on the command line (or @s / @p).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String playerName;

    public EntitySelector(String playerName) {
        this.playerName = playerName;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        // @p gives the source's own player here, unlike Minecraft, which picks the player nearest
        // the source.
        if (playerName.equals("@s") || playerName.equals("@p")) {
            return source.getPlayerOrException();
        }
        ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(playerName);
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }
}
