// Stand-in for Minecraft's PlayerList: the logged-in players, their persistent data kept in the world's playerdata/<uuid>.dat.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import dev.nightfall.mixin.DreamPlayerSaveAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList implements DreamPlayerSaveAccess {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Path playerData;

    /**
     * Vanilla's constructor takes registries, a player data storage and a player limit; here only
     * a playerdata directory, used through NbtIo.
     */
    public PlayerList(MinecraftServer server, Path playerData) {
        this.server = server;
        this.playerData = playerData;
    }

    /** Host step: the player's saved persistent data is read back, it gets its connection, joins its level and the login event fires. */
    public void placeNewPlayer(ServerPlayer player) {
        Path file = playerData.resolve(player.getUUID() + ".dat");
        try {
            // Only NeoForgeData is read back, into the persistent data; vanilla loads the whole
            // saved player tag.
            if (Files.exists(file)) player.getPersistentData().merge(NbtIo.readCompressed(file).getCompound("NeoForgeData"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (player.connection == null) new net.minecraft.server.network.ServerGamePacketListenerImpl(server, player);
        players.add(player);
        player.serverLevel().addNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Host step: the logout event fires, the player is saved and leaves its level. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        ServerLevel level = player.serverLevel();
        level.removePlayerImmediately(player, net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /** Host step (the respawn button): the dead player comes back at its respawn point, as the same object here. */
    public ServerPlayer respawn(ServerPlayer player, boolean keepInventory, net.minecraft.world.entity.Entity.RemovalReason reason) {
        net.minecraft.world.level.portal.DimensionTransition transition = player.findRespawnPositionAndUseSpawnBlock(!keepInventory,
                net.minecraft.world.level.portal.DimensionTransition.DO_NOTHING);
        player.serverLevel().removePlayerImmediately(player, reason);
        player.restoreFrom(player, keepInventory);
        // The Clone event gets the same player as both original and copy, and the respawn event
        // always reports no return from the End.
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, player, true));
        player.setLevel(transition.newLevel());
        player.moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        transition.newLevel().addNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        return player;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    protected void save(ServerPlayer player) {
        try {
            Files.createDirectories(playerData);
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), playerData.resolve(player.getUUID() + ".dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void nightfall$savePlayer(ServerPlayer player) {
        save(player);
    }
}
