// Stand-in for Minecraft's PlayerList: the logged-in players and their saved data.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import dev.nightfall.mixin.DreamPlayerSaveAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList implements DreamPlayerSaveAccess {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, CompoundTag> saved = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Host step: the player gets its connection, joins its level and the login event fires. */
    public void placeNewPlayer(ServerPlayer player) {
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
        saved.put(player.getUUID(), player.saveWithoutId(new CompoundTag()));
    }

    @Override
    public void nightfall$savePlayer(ServerPlayer player) {
        save(player);
    }
}
