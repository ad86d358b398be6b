// Stand-in for Minecraft's Level: plain state for blocks, block entities, entities, time and rules.
package net.minecraft.world.level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.WritableLevelData;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    protected final WritableLevelData levelData;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Holder<DimensionType> dimensionTypeRegistration;
    protected final Map<Long, BlockState> blocks = new HashMap<>();
    /** Light-emitting block positions by 16-block section, so a light lookup reads only the emitters near it. */
    private final Map<Long, java.util.Set<Long>> emitters = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected final ChunkSource chunkSource;
    private final GameRules gameRules = new GameRules();
    private final WorldBorder worldBorder = new WorldBorder();
    private final Map<MapId, MapItemSavedData> maps = new HashMap<>();
    private int nextMapId;
    private long gameTime;
    private long dayTime;
    private int skyDarken;
    private float rainLevel;
    private float thunderLevel;
    private Difficulty difficulty = Difficulty.NORMAL;
    private final DamageSources damageSources;

    protected Level(WritableLevelData levelData, ResourceKey<Level> dimension, RegistryAccess registryAccess,
            Holder<DimensionType> dimensionTypeRegistration, boolean isClientSide) {
        this.levelData = levelData;
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.dimensionTypeRegistration = dimensionTypeRegistration;
        this.isClientSide = isClientSide;
        this.damageSources = new DamageSources(registryAccess);
        this.chunkSource = createChunkSource();
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    protected ChunkSource createChunkSource() {
        return new ChunkSource(this);
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public DimensionType dimensionType() {
        return dimensionTypeRegistration.value();
    }

    public Holder<DimensionType> dimensionTypeRegistration() {
        return dimensionTypeRegistration;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public WritableLevelData getLevelData() {
        return levelData;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    public BlockPos getSharedSpawnPos() {
        return levelData == null ? new BlockPos(0, 64, 0) : levelData.getSpawnPos();
    }

    public float getSharedSpawnAngle() {
        return levelData == null ? 0.0F : levelData.getSpawnAngle();
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    @Override
    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Inhabited time is fixed at zero; Minecraft reads it from the chunk at that position.
        return new DifficultyInstance(difficulty, dayTime, 0L, getMoonBrightness());
    }

    // Time

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    @Override
    public long dayTime() {
        return dayTime;
    }

    public float getTimeOfDay(float partialTick) {
        double d = ((dimensionType().fixedTime().orElse(dayTime) % 24000L) / 24000.0) - 0.25;
        if (d < 0.0) d += 1.0;
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0F;
    }

    public int getMoonPhase() {
        return (int) (dayTime / 24000L % 8L + 8L) % 8;
    }

    public float getMoonBrightness() {
        return new float[] {1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F}[getMoonPhase()];
    }

    // Sky darkness from the time of day: 0 at noon, 11 at midnight.
    public void updateSkyBrightness() {
        float angle = getTimeOfDay(1.0F);
        // Rain and thunder are left out; Minecraft darkens the sky further by both.
        double light = 1.0 - (Math.cos(angle * (Math.PI * 2)) * 2.0 + 0.5);
        light = Math.max(0.0, Math.min(1.0, light));
        this.skyDarken = (int) (light * 11.0);
    }

    @Override
    public int getSkyDarken() {
        return skyDarken;
    }

    public boolean isDay() {
        // Decided by the tick of the day, unlike Minecraft, which asks whether skyDarken is below
        // 4.
        if (dimensionType().hasFixedTime()) return false;
        long t = dayTime % 24000L;
        return t < 12542L || t >= 23460L;
    }

    public boolean isNight() {
        return !dimensionType().hasFixedTime() && !isDay();
    }

    public float getRainLevel(float partialTick) {
        // partialTick is ignored; Minecraft blends the previous and current rain level by it.
        return rainLevel;
    }

    public void setRainLevel(float rainLevel) {
        this.rainLevel = rainLevel;
    }

    public float getThunderLevel(float partialTick) {
        // As with rain, there is no blending by partialTick.
        return thunderLevel;
    }

    public void setThunderLevel(float thunderLevel) {
        this.thunderLevel = thunderLevel;
    }

    public boolean isRaining() {
        return rainLevel > 0.2F;
    }

    public boolean isThundering() {
        // Minecraft also requires a dimension with sky light and no ceiling.
        return thunderLevel > 0.9F;
    }

    public boolean isRainingAt(BlockPos pos) {
        // Minecraft also checks the motion-blocking heightmap and that the biome rains rather than
        // snows there.
        return isRaining() && canSeeSky(pos);
    }

    // Chunks

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) {
        return chunkSource.getChunk(x, z, status, create);
    }

    @Override
    public LevelChunk getChunk(int x, int z) {
        return (LevelChunk) chunkSource.getChunk(x, z, ChunkStatus.FULL, true);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public boolean hasChunk(int x, int z) {
        // Every chunk counts as present, unlike Minecraft, which reports only loaded ones.
        return true;
    }

    public boolean isLoaded(BlockPos pos) {
        // As with hasChunk, always true; Minecraft also rejects positions outside the world's
        // bounds.
        return true;
    }

    // Blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Outside build height this gives plain air, unlike Minecraft, which gives void air there.
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, true);
        return getBlockStateRaw(pos);
    }

    // Block light: the brightest emitter within 15 blocks less its Manhattan distance (as LevelReader's rule), read
    // from the emitter index; sky light: 15 where the sky is visible.
    @Override
    public int getBrightness(net.minecraft.world.level.LightLayer layer, BlockPos pos) {
        // Light here passes through every block, unlike Minecraft's light engine, where opaque
        // blocks stop it and sky light spreads under overhangs.
        if (layer == net.minecraft.world.level.LightLayer.SKY) return canSeeSky(pos) ? 15 : 0;
        int best = 0;
        for (int sx = (pos.getX() - 14) >> 4; sx <= (pos.getX() + 14) >> 4; sx++)
            for (int sy = (pos.getY() - 14) >> 4; sy <= (pos.getY() + 14) >> 4; sy++)
                for (int sz = (pos.getZ() - 14) >> 4; sz <= (pos.getZ() + 14) >> 4; sz++) {
                    java.util.Set<Long> found = emitters.get(BlockPos.asLong(sx, sy, sz));
                    if (found == null) continue;
                    for (long at : found) {
                        int distance = Math.abs(BlockPos.getX(at) - pos.getX()) + Math.abs(BlockPos.getY(at) - pos.getY())
                                + Math.abs(BlockPos.getZ(at) - pos.getZ());
                        if (distance > 14) continue;
                        int emission = getBlockStateRaw(BlockPos.of(at)).getLightEmission();
                        if (emission - distance > best) best = emission - distance;
                    }
                }
        return best;
    }

    // Reads the stored state without making the chunk first.
    public BlockState getBlockStateRaw(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        // flags and recursionLeft are ignored: no neighbour updates or client sends, and true
        // comes back even when the state is unchanged, where Minecraft gives false.
        if (isOutsideBuildHeight(pos)) return false;
        chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, true);
        BlockState old = getBlockStateRaw(pos);
        setBlockStateRaw(pos, state);
        onBlockStateChange(pos.immutable(), old, state);
        return true;
    }

    // Writes the state (and its block entity) without making the chunk first.
    public void setBlockStateRaw(BlockPos pos, BlockState state) {
        BlockState old = getBlockStateRaw(pos);
        if (state.isAir()) blocks.remove(pos.asLong());
        else blocks.put(pos.asLong(), state);
        if (old.getLightEmission() != state.getLightEmission()) {
            long section = BlockPos.asLong(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
            if (state.getLightEmission() > 0) emitters.computeIfAbsent(section, k -> new java.util.HashSet<>()).add(pos.asLong());
            else if (emitters.containsKey(section)) emitters.get(section).remove(pos.asLong());
        }
        if (old.getBlock() != state.getBlock()) {
            BlockEntity previous = blockEntities.remove(pos);
            if (previous != null) previous.setRemoved();
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.newBlockEntity(pos.immutable(), state);
                if (created != null) setBlockEntity(created);
            }
        } else {
            BlockEntity existing = blockEntities.get(pos);
            if (existing != null) existing.setBlockState(state);
        }
    }

    public void onBlockStateChange(BlockPos pos, BlockState before, BlockState after) {
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        // Always leaves air; Minecraft leaves the position's fluid, so a waterlogged block becomes
        // water, and also shows the break effect.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3, recursionLeft);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * Empty body; Minecraft calls neighborChanged on the six adjacent blocks.
     */
    public void updateNeighborsAt(BlockPos pos, Block block) {
    }

    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public java.util.Set<BlockPos> blockEntityPositions() {
        return blockEntities.keySet();
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos().immutable(), blockEntity);
        blockEntity.setLevel(this);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    // Entities

    public boolean addFreshEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    // Live entities of this level, oldest first.
    public List<Entity> entityList() {
        return entities;
    }

    /** A removed entity leaves this level at once. */
    public void onEntityRemoved(Entity entity) {
        entities.remove(entity);
    }

    public Entity getEntity(int id) {
        for (Entity e : entityList()) if (e.getId() == id) return e;
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : List.copyOf(entityList())) {
            if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> getEntities(EntityType<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entityList())) {
            if (e.getType() == type && e.getBoundingBox().intersects(box) && filter.test((T) e)) out.add((T) e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entityList())) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entityList()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> filter) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : players()) {
            if (filter != null && !filter.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((distance < 0.0 || d < distance * distance) && d < bestSq) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativeToo) {
        return getNearestPlayer(x, y, z, distance, creativeToo ? e -> true : e -> !e.isSpectator() && !((Player) e).isCreative());
    }

    public Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    // Maps

    public MapItemSavedData getMapData(MapId id) {
        return maps.get(id);
    }

    public void setMapData(MapId id, MapItemSavedData data) {
        maps.put(id, data);
    }

    public MapId getFreeMapId() {
        return new MapId(nextMapId++);
    }

    // Effects (no rendering or sound here)

    /** The sounds played in this level after PlayLevelSoundEvent, oldest first (the last 64): no audio is made. */
    public final List<SoundEvent> playedSounds = new ArrayList<>();

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, Holder.direct(sound), source, volume, pitch);
    }

    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        played(net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.PlayLevelSoundEvent.AtPosition(
                this, new net.minecraft.world.phys.Vec3(x, y, z), sound, source, volume, pitch)));
    }

    public void playSound(Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        played(net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.PlayLevelSoundEvent.AtEntity(
                entity, Holder.direct(sound), source, volume, pitch)));
    }

    private void played(net.neoforged.neoforge.event.PlayLevelSoundEvent event) {
        if (event.isCanceled() || event.getSound() == null) return;
        if (playedSounds.size() >= 64) playedSounds.remove(0);
        playedSounds.add(event.getSound().value());
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    public Explosion explode(Entity source, double x, double y, double z, float power, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, power, false, interaction);
    }

    public Explosion explode(Entity source, double x, double y, double z, float power, boolean fire, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, power, fire, interaction);
    }

    public Explosion explode(Entity source, DamageSource damage, ExplosionDamageCalculator calculator,
            double x, double y, double z, float power, boolean fire, ExplosionInteraction interaction) {
        // Minecraft maps TRIGGER to TRIGGER_BLOCK and picks DESTROY_WITH_DECAY when the matching
        // drop-decay game rule is set; here each destroying case is plain DESTROY.
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case MOB -> getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)
                    ? Explosion.BlockInteraction.DESTROY : Explosion.BlockInteraction.KEEP;
            default -> Explosion.BlockInteraction.DESTROY;
        };
        Explosion explosion = new Explosion(this, source, damage, calculator, x, y, z, power, fire, blocks);
        explosion.explode();
        explosion.finalizeExplosion(true);
        return explosion;
    }

    @Override
    public void close() throws IOException {
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }
}
