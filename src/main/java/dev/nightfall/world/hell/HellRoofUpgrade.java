package dev.nightfall.world.hell;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Moves the sky-door roof of already generated hell chunks to the current roof height. A column is
 * only rewritten when everything between the old and new height is air, dark oak planks or sky
 * doors, so player builds in the way are left untouched.
 */
@EventBusSubscriber(modid = "nightfall")
public final class HellRoofUpgrade {
    /** Loaded, previously generated chunks waiting for an upgrade, per level. */
    private static final Map<ServerLevel, LinkedHashSet<ChunkPos>> QUEUES = new WeakHashMap<>();

    /**
     * Queue existing loaded chunks instead of rewriting them synchronously in {@link ChunkEvent.Load};
     * one queued chunk is upgraded per level tick.
     */
    @SubscribeEvent
    public static void load(ChunkEvent.Load event) {
        // Only chunks loaded from disk; fresh chunks are assumed to already have the current roof.
        if (event.getLevel() instanceof ServerLevel level && HellDimension.isHell(level)
                && event.isNewChunk() == false) {
            var queue = QUEUES.computeIfAbsent(level, k -> new LinkedHashSet<>());
            // Capped at 4096 entries; positions loaded past the cap are never upgraded in this
            // session.
            if (queue.size() < 4096) {
                queue.add(event.getChunk().getPos());
            }
        }
    }

    @SubscribeEvent
    public static void tick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        var queue = QUEUES.get(level);
        if (queue == null || queue.isEmpty()) {
            return;
        }
        var iterator = queue.iterator();
        // LinkedHashSet keeps load order, so chunks are processed first in, first out, and a
        // repeated load does not queue twice.
        ChunkPos pos = iterator.next();
        iterator.remove();
        // getChunkNow does not load; a chunk unloaded since queuing is skipped and dropped.
        LevelChunk chunk = level.getChunkSource().getChunkNow(pos.x, pos.z);
        if (chunk != null) {
            upgrade(level, chunk);
        }
    }

    /** Moves every compatible column's roof door to its new height; returns how many were converted. */
    public static int upgrade(ServerLevel level, LevelChunk chunk) {
        long seed = HellChunkGenerator.seed(level.getChunkSource().randomState());
        int changed = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int wx = chunk.getPos().getMinBlockX(); wx <= chunk.getPos().getMaxBlockX(); wx++) {
            for (int wz = chunk.getPos().getMinBlockZ(); wz <= chunk.getPos().getMaxBlockZ(); wz++) {
                // Find the old roof: the first sky door in the band that is not part of a large door.
                for (int y = 122; y <= 135; y++) {
                    var door = chunk.getBlockState(cursor.set(wx, y, wz));
                    // Large door parts span several blocks and are left alone.
                    if (!door.is(HellWorldgen.SKY_DOOR.get()) || door.getValue(SkyDoorBlock.LARGE)) {
                        continue;
                    }
                    int roofY = HellChunkGenerator.roof(seed, wx, wz);
                    int lo = Math.min(y, roofY);
                    int hi = Math.max(y, roofY);
                    boolean safe = true;
                    // Checks the whole span first, so a column is either fully rewritten or not at
                    // all.
                    for (int cy = lo; cy <= hi; cy++) {
                        var block = chunk.getBlockState(cursor.set(wx, cy, wz));
                        if (!(block.isAir() || block.is(Blocks.DARK_OAK_PLANKS)
                                || block.is(HellWorldgen.SKY_DOOR.get()))) {
                            safe = false;
                            break;
                        }
                    }
                    if (safe) {
                        for (int cy = lo; cy <= hi; cy++) {
                            // Below the new height becomes air, the door goes at the new height,
                            // above it planks. Flag 2 sends to clients without neighbour updates.
                            level.setBlock(cursor.set(wx, cy, wz),
                                    cy < roofY ? Blocks.AIR.defaultBlockState()
                                            : cy == roofY ? HellChunkGenerator.door(seed, wx, wz)
                                                    : Blocks.DARK_OAK_PLANKS.defaultBlockState(), Block.UPDATE_CLIENTS);
                        }
                        changed++;
                    }
                    // At most one door per column is handled, converted or not.
                    break;
                }
            }
        }
        return changed;
    }

    private HellRoofUpgrade() {
    }
}
