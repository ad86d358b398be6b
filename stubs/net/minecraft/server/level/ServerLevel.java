// Stand-in for Minecraft's ServerLevel: plain state of a server-side level and its tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.util.ProgressListener;
import net.minecraft.world.RandomSequences;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.CustomSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    private static final ThreadLocal<LevelStem> CONSTRUCTING = new ThreadLocal<>();

    private final MinecraftServer server;
    private final ServerLevelData serverLevelData;
    private final long seed;
    private final boolean tickTime;
    private final DimensionDataStorage dataStorage;
    private final PoiManager poiManager = new PoiManager();
    private final StructureManager structureManager;

    public ServerLevel(MinecraftServer server, Executor dispatcher, LevelStorageSource.LevelStorageAccess storage,
            ServerLevelData levelData, ResourceKey<Level> dimension, LevelStem stem, ChunkProgressListener progress,
            boolean isDebug, long seed, List<CustomSpawner> customSpawners, boolean tickTime,
            RandomSequences randomSequences) {
        super(stash(levelData, stem), dimension, server.registryAccess(), stem.type(), false);
        CONSTRUCTING.remove();
        this.server = server;
        this.serverLevelData = levelData;
        this.seed = seed;
        this.tickTime = tickTime;
        this.dataStorage = new DimensionDataStorage(storage.getDimensionPath(dimension).resolve("data"), server.registryAccess());
        this.structureManager = new StructureManager(this, true);
    }

    private static ServerLevelData stash(ServerLevelData levelData, LevelStem stem) {
        CONSTRUCTING.set(stem);
        return levelData;
    }

    @Override
    protected ChunkSource createChunkSource() {
        LevelStem stem = CONSTRUCTING.get();
        ChunkGenerator generator = stem == null ? null : stem.generator();
        return new ServerChunkCache(this, generator);
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return (ServerChunkCache) super.getChunkSource();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    public ServerLevelData getServerLevelData() {
        return serverLevelData;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    public StructureTemplateManager getStructureManager() {
        return server.getStructureManager();
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public void onStructureStartsAvailable(ChunkAccess chunk) {
    }

    public void save(ProgressListener progress, boolean flush, boolean skipSave) {
        // Only the saved data is written; Minecraft's save also writes chunks and entities.
        if (!skipSave) dataStorage.save();
    }

    /**
     * Always true here; Minecraft checks whether the chunk at the position is entity-ticking.
     */
    public boolean isPositionEntityTicking(BlockPos pos) {
        return true;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        // Builds a new filtered list on each call, where Minecraft returns its live player list.
        for (Entity entity : entityList()) if (entity instanceof ServerPlayer player && !player.isRemoved()) players.add(player);
        return players;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : players()) if (filter.test(player)) out.add(player);
        return out;
    }

    public ServerPlayer getRandomPlayer() {
        List<ServerPlayer> players = getPlayers(Entity::isAlive);
        return players.isEmpty() ? null : players.get(random.nextInt(players.size()));
    }

    public Entity getEntity(UUID id) {
        for (Entity entity : entityList()) if (entity.getUUID().equals(id)) return entity;
        return null;
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entityList());
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<? extends T> getEntities(EntityType<T> type, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : List.copyOf(entityList())) {
            if (entity.getType() == type && filter.test((T) entity)) out.add((T) entity);
        }
        return out;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        return super.addFreshEntity(entity);
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    /** A removed entity leaves with the leave event; a player's comes when it leaves the level (removePlayerImmediately). */
    @Override
    public void onEntityRemoved(Entity entity) {
        if (entities.remove(entity) && !(entity instanceof ServerPlayer)) NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        // The reason is ignored and the player is not marked removed; Minecraft calls remove with
        // the reason.
        entities.remove(player);
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(player, this));
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double xOffset, double yOffset, double zOffset, double speed) {
        // Sends nothing and returns 0; Minecraft sends the particles to nearby players and returns
        // how many received them.
        return 0;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance,
            double x, double y, double z, int count, double xOffset, double yOffset, double zOffset, double speed) {
        return false;
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        // Sets the rain and thunder levels at once and ignores both times; Minecraft stores the
        // times and flags in the level data and lets the weather fade in.
        setRainLevel(raining ? 1.0F : 0.0F);
        setThunderLevel(thundering ? 1.0F : 0.0F);
    }

    /** Ticks every block entity whose block gives a ticker for it, as the host does after the entities. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntities() {
        for (BlockPos pos : new ArrayList<>(blockEntityPositions())) {
            net.minecraft.world.level.block.entity.BlockEntity entity = getBlockEntity(pos);
            if (entity == null || entity.isRemoved()) continue;
            net.minecraft.world.level.block.state.BlockState state = getBlockState(pos);
            if (!(state.getBlock() instanceof net.minecraft.world.level.block.EntityBlock block)) continue;
            net.minecraft.world.level.block.entity.BlockEntityTicker ticker = block.getTicker(this, state, entity.getType());
            if (ticker != null) ticker.tick(this, pos, state, entity);
        }
    }

    /** One server tick of this level: time, then every entity (players included) with the tick events. */
    public void tick(BooleanSupplier hasTime) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTime, this));
        setGameTime(getGameTime() + 1);
        // Ignores the doDaylightCycle game rule, which Minecraft checks before advancing day time.
        if (tickTime && !dimensionType().hasFixedTime()) setDayTime(getDayTime() + 1);
        updateSkyBrightness();
        for (Entity entity : new ArrayList<>(entityList())) {
            if (entity.isRemoved()) continue;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
            if (entity instanceof Player player) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
                player.tick();
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            } else {
                entity.tick();
            }
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        // Everyone asleep for 100 ticks: the night is skipped, then the level wakes them.
        List<ServerPlayer> players = players();
        // Every player, spectators included, must be asleep; Minecraft ignores spectators, uses
        // the playersSleepingPercentage rule and also resets the weather.
        if (!players.isEmpty() && players.stream().allMatch(player -> player.getSleepTimer() >= 100)) {
            setDayTime(getDayTime() + 24000L - getDayTime() % 24000L);
            for (ServerPlayer player : players) player.stopSleepInBed(false, false);
        }
        tickBlockEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTime, this));
    }
}
