// Stand-in for Minecraft's MinecraftServer: the levels by key, players, tick count and commands of the running game.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import dev.nightfall.mixin.SnowServerAccess;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.WorldData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements SnowServerAccess, CommandSource {
    private static volatile MinecraftServer current;

    protected final LevelStorageSource.LevelStorageAccess storageSource;
    protected final WorldData worldData;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Thread serverThread;
    private StructureTemplateManager structureTemplateManager;
    private Commands commands;
    private int tickCount;

    public MinecraftServer(LevelStorageSource.LevelStorageAccess storageSource, WorldData worldData,
            StructureTemplateManager structureTemplateManager, Commands commands) {
        this.storageSource = storageSource;
        this.worldData = worldData;
        this.structureTemplateManager = structureTemplateManager;
        this.commands = commands;
        this.playerList = new PlayerList(this, storageSource.getLevelPath(LevelResource.PLAYER_DATA_DIR));
        this.serverThread = Thread.currentThread();
        current = this;
    }

    /** The server currently running in this process (the host runs one). */
    public static MinecraftServer current() {
        return current;
    }

    @Override
    public LevelStorageSource.LevelStorageAccess nightfall$storage() {
        return storageSource;
    }

    public RegistryAccess.Frozen registryAccess() {
        return RegistryAccess.SHARED;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public StructureTemplateManager getStructureManager() {
        return structureTemplateManager;
    }

    public Commands getCommands() {
        return commands;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        // Builds a new list on each call, where Minecraft returns a live view of the map's values.
        return new ArrayList<>(levels.values());
    }

    /** NeoForge's access to the level map, used to add or drop levels at run time. */
    public Map<ResourceKey<Level>, ServerLevel> forgeGetWorldMap() {
        return levels;
    }

    public void markWorldsDirty() {
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isSpawningAnimals() {
        return true;
    }

    /**
     * Does nothing in this stub; Minecraft's halt stops the server loop and, when asked, waits for
     * the server thread to end.
     */
    public void halt(boolean waitForShutdown) {
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /**
     * Always runs the task at once on the calling thread; Minecraft queues it for the server
     * thread when called from another thread.
     */
    public void execute(Runnable task) {
        task.run();
    }

    /** One server tick: tick events around every level's tick (entities and players included). */
    public void tickServer(BooleanSupplier hasTime) {
        // Only the levels are ticked between the events; Minecraft's tick also ticks connections
        // and the player list, and autosaves.
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTime, this));
        for (ServerLevel level : getAllLevels()) level.tick(hasTime);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTime, this));
    }

    @Override
    public void sendSystemMessage(Component component) {
        System.out.println("[server] " + component.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return false;
    }
}
