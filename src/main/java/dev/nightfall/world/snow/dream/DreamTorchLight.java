/*
 * Tracks per level whether dream torch lighting is on and spreads light rechecks of torches and
 * lanterns over server ticks. Chunk load and unload events keep a set of loaded chunks per level,
 * and each load queues its chunk. Each server tick in a snow level copies the dream's running flag
 * into set, which requeues all loaded chunks nearest-first when the flag changes, then relight
 * drains queued chunks. Queues and chunk sets are read and changed only while holding the STATES
 * lock; the active flag is read without it.
 */
package dev.nightfall.world.snow.dream;

import dev.nightfall.world.snow.SnowWorldgen;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseTorchBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "nightfall")
public final class DreamTorchLight {
    /**
     * Weak keys let an unloaded level be collected even if no LevelEvent.Unload arrives; the map
     * also serves as the lock for each State's collections, which are plain HashSets and
     * ArrayDeques.
     */
    private static final Map<Level, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private DreamTorchLight() {
    }

    public static boolean active(BlockGetter level) {
        // False for any getter that is not a Level, or for a level that has no State yet.
        return level instanceof Level value && STATES.get(value) instanceof State state && state.active;
    }

    public static void set(Level level, boolean active) {
        if (!SnowWorldgen.isSnow(level)) return;
        synchronized (STATES) {
            State state = STATES.computeIfAbsent(level, ignored -> new State());
            // Returning on an unchanged flag matters because tick calls this every tick; without
            // it each tick would requeue every loaded chunk.
            if (state.active == active) return;
            state.active = active;
            state.pending.clear();
            state.queued.clear();
            // Chunks are ordered by squared distance from the first player, or from a fixed point
            // when nobody is in the level, so a chunk whose middle is 3 blocks away is relit
            // before one 20 blocks away.
            BlockPos origin = level.players().isEmpty()
                    ? new BlockPos(0, 74, 200)
                    : level.players().getFirst().blockPosition();
            state.loaded.stream()
                    .sorted(Comparator.comparingDouble(pos ->
                            pos.getMiddleBlockPosition(origin.getY()).distSqr(origin)))
                    .forEach(state::queue);
        }
    }

    @SubscribeEvent
    public static void load(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof Level level) || !SnowWorldgen.isSnow(level)) return;
        synchronized (STATES) {
            State state = STATES.computeIfAbsent(level, ignored -> new State());
            ChunkPos pos = event.getChunk().getPos();
            state.loaded.add(pos);
            // Queued whether or not lighting is active, so each newly loaded chunk gets one
            // recheck.
            state.queue(pos);
        }
    }

    @SubscribeEvent
    public static void unload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof Level level)) return;
        synchronized (STATES) {
            // Only the loaded set changes; a copy still waiting in pending stays there and relight
            // skips it.
            if (STATES.get(level) instanceof State state) state.loaded.remove(event.getChunk().getPos());
        }
    }

    @SubscribeEvent
    public static void close(LevelEvent.Unload event) {
        if (event.getLevel() instanceof Level level) STATES.remove(level);
    }

    @SubscribeEvent
    public static void tick(LevelTickEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !SnowWorldgen.isSnow(level)) return;
        DreamState state = DreamState.get(level);
        set(level, state.running());
        relight(level);
    }

    // Rechecks the light of torches and lanterns in at most two queued chunks per call.
    public static void relight(Level level) {
        for (int i = 0; i < 2; i++) {
            ChunkPos pos;
            synchronized (STATES) {
                State state = STATES.get(level);
                // The lock is held only while taking a position; the chunk lookup and light checks
                // run outside it.
                if (state == null || (pos = state.pending.poll()) == null) return;
                state.queued.remove(pos);
                if (!state.loaded.contains(pos)) continue;
            }
            // Passing false makes an unloaded or not yet FULL chunk come back as null instead of
            // being loaded, and it is then skipped.
            ChunkAccess chunk = level.getChunkSource().getChunk(pos.x, pos.z, ChunkStatus.FULL, false);
            if (chunk == null) continue;
            chunk.findBlockLightSources((at, block) -> {
                if (block.getBlock() instanceof BaseTorchBlock || block.getBlock() instanceof LanternBlock) {
                    level.getChunkSource().getLightEngine().checkBlock(at.immutable());
                }
            });
        }
    }

    private static final class State {
        volatile boolean active;
        final Set<ChunkPos> loaded = new HashSet<>();
        /**
         * Mirrors pending, so a chunk that is already waiting is not added a second time.
         */
        final Set<ChunkPos> queued = new HashSet<>();
        final ArrayDeque<ChunkPos> pending = new ArrayDeque<>();

        void queue(ChunkPos pos) {
            if (queued.add(pos)) pending.add(pos);
        }
    }
}
