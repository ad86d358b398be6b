/*
 * A server level for the snow dimension that hooks two moments. When a chunk's structure starts
 * become available, a SnowChunkGenerator first adds its own structures. When a block change alters
 * the point-of-interest type at a position, the update is queued onto the server thread for the
 * POI manager. A volatile closing flag, set by close before the parent shuts down, makes both the
 * queueing step and any task already queued do nothing once closing begins.
 */
package dev.nightfall.world.snow;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.DebugPackets;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;

final class SnowLevel extends ServerLevel {
    private volatile boolean closing;

    @Override
    public void onStructureStartsAvailable(ChunkAccess chunk) {
        // Only the custom generator gets the extra structure pass; any other generator gets just
        // the parent behaviour.
        if (getChunkSource().getGenerator() instanceof SnowChunkGenerator generator)
            generator.createStructures(registryAccess(), getChunkSource().getGeneratorState(), structureManager(),
                    chunk, getStructureManager());
        super.onStructureStartsAvailable(chunk);
    }

    SnowLevel(MinecraftServer server, LevelStorageSource.LevelStorageAccess storage, ServerLevelData data,
            LevelStem stem, ChunkProgressListener progress) {
        // Registers under SnowWorldgen.KEY on the shared background executor, with the seed read
        // from the server's world-generation options and no custom spawners.
        super(server, Util.backgroundExecutor(), storage, data, SnowWorldgen.KEY, stem, progress, false,
                server.getWorldData().worldGenOptions().seed(), List.of(), false, null);
    }

    public void onBlockStateChange(BlockPos pos, BlockState before, BlockState after) {
        if (closing) return;
        Optional<Holder<PoiType>> oldPoi = PoiTypes.forState(before);
        Optional<Holder<PoiType>> newPoi = PoiTypes.forState(after);
        // Equal optionals mean the POI type is unchanged, either both empty or the same holder, so
        // nothing is queued.
        if (Objects.equals(oldPoi, newPoi)) return;
        // The position is copied to an immutable one because the task runs later and the caller's
        // position may be mutable and reused.
        var at = pos.immutable();
        // POI updates are deferred to the server thread and skipped once the level is closing
        getServer().execute(() -> {
            // Checked again because close may have begun between queueing and running; a change
            // from one POI type to another removes and then adds at the same spot.
            if (closing) return;
            if (oldPoi.isPresent()) { getPoiManager().remove(at); DebugPackets.sendPoiRemovedPacket(this, at); }
            if (newPoi.isPresent()) { getPoiManager().add(at, newPoi.get()); DebugPackets.sendPoiAddedPacket(this, at); }
        });
    }

    @Override
    public void close() throws IOException {
        // Set before super.close so that tasks still queued while the parent shuts down see it and
        // leave the POI manager alone.
        closing = true;
        super.close();
    }
}
