// Stand-in for Minecraft's ServerChunkCache: the server level's chunks, generator and tickets.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Builds a requested chunk at once, from that chunk alone, on the calling thread; Minecraft
 * schedules generation status by status through its chunk map, with neighbouring chunks.
 */
public class ServerChunkCache extends ChunkSource {
    private final ServerLevel serverLevel;
    private final ChunkGenerator generator;
    private RandomState randomState;
    private ChunkGeneratorStructureState generatorState;
    private final List<Ticket<?>> tickets = new ArrayList<>();

    private record Ticket<T>(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        super(level);
        this.serverLevel = level;
        this.generator = generator;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        if (randomState == null) randomState = RandomState.create(serverLevel.getSeed());
        return randomState;
    }

    public ChunkGeneratorStructureState getGeneratorState() {
        if (generatorState == null && generator != null)
            generatorState = generator.createState(serverLevel.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET), randomState(),
                    serverLevel.getSeed());
        return generatorState;
    }

    @Override
    public ServerLevel getLevel() {
        return serverLevel;
    }

    /** Runs the level's generator on a fresh chunk, in the host's step order, then fires the chunk load event. */
    @Override
    protected void fillChunk(LevelChunk chunk) {
        if (generator != null) {
            StructureManager structures = serverLevel.structureManager();
            MinecraftServer server = serverLevel.getServer();
            boolean generateStructures = server == null || server.getWorldData() == null
                    || server.getWorldData().worldGenOptions().generateStructures();
            if (generateStructures)
                generator.createStructures(serverLevel.registryAccess(), getGeneratorState(), structures, chunk,
                        serverLevel.getStructureManager());
            serverLevel.onStructureStartsAvailable(chunk);
            WorldGenRegion region = new WorldGenRegion(serverLevel, chunk);
            generator.createReferences(region, structures, chunk);
            generator.createBiomes(randomState(), Blender.empty(), structures, chunk).join();
            generator.fillFromNoise(Blender.empty(), randomState(), structures, chunk).join();
            generator.buildSurface(region, structures, randomState(), chunk);
            // No carving step runs between surface and features, where Minecraft runs its carvers
            // status.
            generator.applyBiomeDecoration(region, chunk, structures);
            generator.spawnOriginalMobs(region);
        }
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, serverLevel, true));
    }

    public CompletableFuture<ChunkResult<ChunkAccess>> getChunkFuture(int x, int z, ChunkStatus status, boolean create) {
        ChunkAccess chunk = getChunk(x, z, status, create);
        // Completes at once; Minecraft's future can finish later, once the chunk reaches the
        // status.
        return CompletableFuture.completedFuture(chunk != null ? ChunkResult.of(chunk) : ChunkResult.error("Chunk not loaded"));
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        synchronized (tickets) {
            // Tickets are only recorded here and load or hold no chunk, unlike Minecraft's
            // distance manager.
            tickets.add(new Ticket<>(type, pos, distance, value));
        }
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        synchronized (tickets) {
            tickets.remove(new Ticket<>(type, pos, distance, value));
        }
    }
}
