/*
 * Upgrades the terrain of mine-dimension chunks whose persisted terrain version is below 1 by
 * regenerating their blocks from MineChunkGenerator. Loading such a chunk queues its position for
 * its level. Each post-tick of that level upgrades at most one queued chunk that is still loaded,
 * which spreads the work over many ticks. The queues are keyed weakly by level and are cleared
 * when the server stops, so positions never carry over into the next run.
 */
package dev.nightfall.world.mine;

import com.mojang.serialization.Codec;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Rebuilds generated terrain in already-created mine chunks when its version changes. */
@EventBusSubscriber(modid = "nightfall")
public final class MineTerrain {
    /**
     * Each level's set keeps insertion order and holds each position once, so chunks are upgraded
     * oldest first and a chunk loaded twice is queued only once.
     */
    private static final Map<ServerLevel, LinkedHashSet<ChunkPos>> PENDING =
            new WeakHashMap<>();

    @SubscribeEvent
    public static void loaded(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level
                && MineDimension.isMine(level)
                && event.getChunk().getData(VERSION) < 1) {
            var queue = PENDING.computeIfAbsent(level, ignored -> new LinkedHashSet<>());
            // Past 2048 entries, new positions are dropped. A dropped chunk still has version 0,
            // so it is queued again the next time it loads.
            if (queue.size() < 2048) queue.add(event.getChunk().getPos());
        }
    }

    @SubscribeEvent
    public static void tick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !MineDimension.isMine(level)) return;
        var queue = PENDING.get(level);
        if (queue == null || queue.isEmpty()) return;
        var iterator = queue.iterator();
        // The queue is known to be non-empty here, so next() returns the oldest entry. It is
        // removed before the upgrade runs.
        var position = iterator.next();
        iterator.remove();
        // The chunk may have been unloaded since it was queued.
        var chunk = level.getChunkSource().getChunkNow(position.x, position.z);
        if (chunk != null) upgrade(level, chunk);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) { PENDING.clear(); }

    public static final DeferredRegister<AttachmentType<?>> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "nightfall");
    /** Persisted per chunk; below the current revision an upgrade is owed. */
    public static final Supplier<AttachmentType<Integer>> VERSION = TYPES.register(
            "mine_terrain_version", () -> AttachmentType.builder(() -> 0)
                    .serialize(Codec.INT).build());

    public static void upgrade(ServerLevel level, LevelChunk chunk) {
        // Guards against a chunk that was already upgraded, whether by a duplicate queue entry or
        // by a direct call.
        if (chunk.getData(VERSION) >= 1) return;
        // Old block entities are emptied and removed before the terrain is rewritten.
        for (var position : List.copyOf(chunk.getBlockEntitiesPos())) {
            // The positions are copied first because removeBlockEntity changes the set that is
            // being looped over.
            var entity = chunk.getBlockEntity(position);
            if (entity instanceof Container container) container.clearContent();
            chunk.removeBlockEntity(position);
        }
        var cursor = new BlockPos.MutableBlockPos();
        // ox and oz are the chunk's minimum block coordinates. For example, chunk (2, -1) gives ox
        // 32 and oz -16.
        int ox = chunk.getPos().getMinBlockX(), oz = chunk.getPos().getMinBlockZ();
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++)
            for (int y = level.getMinBuildHeight(); y < level.getMaxBuildHeight(); y++) {
                cursor.set(ox + x, y, oz + z);
                var state = MineChunkGenerator.block(ox + x, y, oz + z);
                // Blocks that already match the generator are skipped. Changed blocks are sent to
                // clients without neighbour updates, so the rewrite triggers no physics.
                if (!level.getBlockState(cursor).equals(state)) level.setBlock(cursor, state, Block.UPDATE_CLIENTS);
            }
        // The version is written only after every block is rewritten. Marking the chunk unsaved
        // makes the new blocks and the attachment get saved.
        chunk.setData(VERSION, 1);
        chunk.setUnsaved(true);
    }

    private MineTerrain() {}
}
