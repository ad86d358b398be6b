// Stand-in for Minecraft's ServerPlayer: the server side of a player, its connection, game mode and respawn point.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation info) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** Opens the provider's menu as this player's current menu (the previous one is closed first). */
    @Override
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) {
        if (provider == null) return java.util.OptionalInt.empty();
        if (containerMenu != inventoryMenu) {
            containerMenu.removed(this);
            closeContainer();
        }
        // Derived from the current menu's id as (id % 100) + 1; Minecraft steps a counter held on
        // the player and also sends an open-screen packet.
        int id = containerMenu.containerId % 100 + 1;
        net.minecraft.world.inventory.AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) return java.util.OptionalInt.empty();
        containerMenu = menu;
        return java.util.OptionalInt.of(id);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public boolean hasPermissions(int level) {
        // Compares a stored level; Minecraft gets the level from the server's operator list.
        return permissionLevel >= level;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    public boolean setGameMode(GameType type) {
        if (!gameMode.changeGameModeForPlayer(type)) return false;
        boolean creative = type == GameType.CREATIVE;
        getAbilities().instabuild = creative;
        getAbilities().mayfly = creative || type == GameType.SPECTATOR;
        getAbilities().invulnerable = creative || type == GameType.SPECTATOR;
        // For spectator mode Minecraft also sets flying to true, which this stub leaves unchanged.
        if (!getAbilities().mayfly) getAbilities().flying = false;
        onUpdateAbilities();
        return true;
    }

    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public DimensionTransition findRespawnPositionAndUseSpawnBlock(boolean keepInventory,
            DimensionTransition.PostDimensionTransition postTransition) {
        ServerLevel level = server.getLevel(respawnDimension);
        // The stored point is used as is; Minecraft first checks the bed or respawn anchor there.
        if (level == null || respawnPosition == null) {
            ServerLevel overworld = server.overworld();
            return new DimensionTransition(overworld, Vec3.atBottomCenterOf(overworld.getSharedSpawnPos()),
                    Vec3.ZERO, 0.0F, 0.0F, postTransition);
        }
        return new DimensionTransition(level, Vec3.atBottomCenterOf(respawnPosition), Vec3.ZERO, respawnAngle, 0.0F,
                postTransition);
    }

    /** The respawned player takes over from the dead one; the host keeps one object for its player, so it comes back to life. */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        // Ignores that and keepEverything; Minecraft copies inventory, experience and other state
        // from the old player.
        unsetRemoved();
        dead = false;
        setHealth(getMaxHealth());
        setDeltaMovement(Vec3.ZERO);
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        if (level != from) {
            from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
            setLevel(level);
            moveTo(x, y, z, yRot, xRot);
            level.addNewPlayer(this);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), level.dimension()));
        } else {
            moveTo(x, y, z, yRot, xRot);
        }
    }

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        System.out.println((overlay ? "[actionbar] " : "[chat] ") + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }
}
