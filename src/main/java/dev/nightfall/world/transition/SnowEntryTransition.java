/*
 * Moves a player from their current level into the snow level through phases driven by server
 * ticks and client acks. begin creates a Session and sends START. tick then loads a 5x5 chunk
 * square, chunk (0,12) and the woodland mansion's chunks in the target level, finds an entry spot
 * and switches to READY. While in START or READY, accumulate sends PATCH payloads of snow-layer
 * positions around the player. Once the client has acknowledged READY and the player stands in
 * that snow, the session sinks; ack then transfers the player, reveals them, and releases the
 * session on the matching replies. A separate landingProtection map cancels arrival fall damage
 * and later restores the player's gravity and flight flags.
 */
package dev.nightfall.world.transition;

import com.mojang.logging.LogUtils;

import dev.nightfall.world.snow.SnowSessions;
import dev.nightfall.world.snow.SnowWorldgen;
import dev.nightfall.world.snow.dream.DreamSetup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.IntStream;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SnowEntryTransition {
    public static final double ARRIVAL_HEIGHT = 8;
    public static final int SNOW_RADIUS = 24;
    /**
     * Deadline tick for fall protection, plus the player's own noGravity and flying flags to put
     * back afterwards.
     */
    private record Landing(int until, boolean noGravity, boolean flying) {}
    /**
     * Saves the current flags with a deadline 200 ticks ahead, then forces gravity on and flight
     * off so the player drops from the hold point. It must run before the transfer so that the
     * saved flags are the pre-transfer ones.
     */
    private static void prepareFall(ServerPlayer player) {
        landingProtection.put(player.getUUID(), new Landing(player.getServer().getTickCount() + 200,
                player.isNoGravity(), player.getAbilities().flying));
        player.setNoGravity(false);
        player.getAbilities().flying = false;
        player.onUpdateAbilities();
    }
    private static void restoreFall(ServerPlayer player) {
        // Removing the entry makes a second call a no-op, so logout, fall, tick and stopping may
        // all call this freely.
        Landing state = landingProtection.remove(player.getUUID());
        if (state == null) return;
        player.setNoGravity(state.noGravity);
        // Flight is restored only if the player is still allowed to fly.
        player.getAbilities().flying = state.flying && player.getAbilities().mayfly;
        player.onUpdateAbilities();
    }

    public static void logout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) restoreFall(player);
    }

    /**
     * One session per player, keyed by owner UUID; insertion order is kept for tick iteration.
     */
    private static final Map<UUID, Session> sessions = new LinkedHashMap<>();
    /**
     * Chunk tickets are told apart by session id; the third argument makes a ticket lapse after
     * 2000 ticks if it is never removed.
     */
    private static final TicketType<UUID> TICKET = TicketType.create("nightfall_snow_entry",
            java.util.Comparator.comparing(UUID::toString), 2_000);

    /**
     * Per-player transition state. chunks deduplicates positions, while queue keeps their order;
     * issued counts how many queue entries have been given tickets. hold, when set, is the spot
     * tick pins the player to.
     */
    private static final class Session {
        final UUID id = UUID.randomUUID(), owner; final ServerLevel target, source;
        final Vec3 origin; final float yaw; final long started = System.nanoTime();
        final Set<ChunkPos> chunks = new LinkedHashSet<>(); final List<ChunkPos> queue = new ArrayList<>();
        final List<CompletableFuture<?>> loads = new ArrayList<>();
        /**
         * phase mirrors the last phase sent; total is the snow count shown by status; entry stays
         * Vec3.ZERO until an entry spot is found.
         */
        int issued, phase, total, age; boolean manor, visualReady; Vec3 entry = Vec3.ZERO, hold;
        long sinkStarted; final Random random = new Random(); final Set<BlockPos> snow = new LinkedHashSet<>();
        Session(ServerPlayer player, ServerLevel level) {
            this.owner = player.getUUID(); this.target = level; this.source = player.serverLevel();
            this.origin = player.position(); this.yaw = player.getYRot();
        }
    }

    /**
     * Tells begin whether another session already depends on this level, so it is not reset
     * underneath that session.
     */
    public static boolean reserved(ServerLevel level) {
        return sessions.values().stream().anyMatch(session -> session.target == level);
    }
    public static boolean active(ServerPlayer player) { return sessions.containsKey(player.getUUID()); }

    /**
     * Returns 1 when a session starts, or 0 if the player is dead, already in snow, already in
     * this or a mine transition, or the snow level is absent.
     */
    public static int begin(ServerPlayer player) throws IOException {
        if (!player.isAlive() || SnowWorldgen.isSnow(player.level()) || active(player)
                || MineTransition.active(player)) return 0;
        ServerLevel world = player.getServer().getLevel(SnowWorldgen.KEY);
        if (world == null) return 0;
        // When nobody is in the snow level and no session targets it, the level returned by
        // SnowSessions.resetEmpty is used instead.
        if (world.players().isEmpty() && !reserved(world)) world = SnowSessions.resetEmpty(player.getServer());
        Session session = new Session(player, world); sessions.put(player.getUUID(), session);
        // START goes out with entry still ZERO; the 25 chunks around chunk (0,0) are queued for
        // loading.
        send(player, session, SnowEntryPayload.START); for (int x = -2; x <= 2; x++)
            for (int z = -2; z <= 2; z++) enqueue(session, new ChunkPos(x, z));
        // Chunk (0,12) is queued because tick later reads the mansion's structure start from it.
        enqueue(session, new ChunkPos(0, 12)); return 1;
    }
    /**
     * Positions already seen are not queued twice.
     */
    private static void enqueue(Session session, ChunkPos pos) { if (session.chunks.add(pos)) session.queue.add(pos); }

    /**
     * Phase-only messages carry empty arrays; the target field is session.entry, which is ZERO
     * until READY.
     */
    private static void send(ServerPlayer player, Session session, int phase) {
        PacketDistributor.sendToPlayer(player, new SnowEntryPayload(session.id, phase,
                session.origin, session.entry, session.yaw, new long[0], new int[0]));
    }
    /**
     * Sends ABORT before releasing so the client can undo its effects; returns 1 only if a session
     * existed.
     */
    public static int cancel(ServerPlayer player) {
        Session session = sessions.get(player.getUUID());
        if (session == null) return 0;
        send(player, session, SnowEntryPayload.ABORT); release(session); return 1;
    }
    /**
     * Reports phase, finished chunk loads, queued chunks and the current snow count.
     */
    public static Component status(ServerPlayer player) {
        Session session = sessions.get(player.getUUID());
        return session == null ? Component.translatable("snow.entry.idle")
                : Component.translatable("snow.entry.status", session.phase,
                        session.loads.stream().filter(CompletableFuture::isDone).count(),
                        session.queue.size(), session.total);
    }

    /** Network callback for client acknowledgements. */
    public static void ack(ServerPlayer player, SnowEntryPayload.Ack reply) {
        Session session = sessions.get(player.getUUID());
        // Replies with no session or a different session id are ignored.
        if (session == null || !session.id.equals(reply.id())) return;
        // A REVEAL reply cancels in any phase.
        if (reply.phase() == SnowEntryPayload.REVEAL) { cancel(player); return; }
        // A START reply during READY marks the client's snow display as ready, which tick requires
        // before sinking.
        if (reply.phase() == SnowEntryPayload.START && session.phase == SnowEntryPayload.READY) {
            session.visualReady = true;
        } else if (reply.phase() == SnowEntryPayload.PATCH && session.phase == SnowEntryPayload.SINK
                && session.visualReady
                && System.nanoTime() - session.sinkStarted >= 1_200_000_000L
                && player.serverLevel() == session.source && player.isAlive()) {
            // The horizontal drift from origin is carried over, clamped to ±6. For example, a
            // player who moved (10, 1, -3) is aimed at entry + (6, 0, -3); vertical movement is
            // ignored.
            Vec3 movement = player.position().subtract(session.origin);
            Vec3 wanted = session.entry.add(Math.clamp(movement.x, -6, 6), 0,
                    Math.clamp(movement.z, -6, 6));
            Vec3 safe = findSafe(session.target, player, wanted);
            // Falls back to the entry point itself; if that is also unsafe, the transition is
            // cancelled.
            if (safe == null) safe = findSafe(session.target, player, session.entry);
            if (safe == null) { cancel(player); return; }
            // The flags must be saved before the level change.
            prepareFall(player);
            session.phase = SnowEntryPayload.TRANSFER;
            // The player is held ARRIVAL_HEIGHT above the safe spot; tick pins them there until
            // the READY reply.
            session.hold = safe.add(0, ARRIVAL_HEIGHT, 0);
            send(player, session, SnowEntryPayload.TRANSFER);
            SnowSessions.enterPrepared(player, session.target, session.hold);
        } else if (reply.phase() == SnowEntryPayload.READY && session.phase == SnowEntryPayload.TRANSFER
                && player.serverLevel() == session.target) {
            // Restarts the 200-tick protection window from the moment of release, keeping the
            // originally saved flags.
            Landing landing = landingProtection.get(player.getUUID());
            if (landing != null)
                landingProtection.put(player.getUUID(), new Landing(
                        player.getServer().getTickCount() + 200, landing.noGravity, landing.flying));
            session.phase = SnowEntryPayload.REVEAL;
            // The player is placed at the hold point, then hold is cleared so tick stops pinning
            // them; velocity is zeroed and hurtMarked pushes the change to the client before the
            // drop.
            player.connection.teleport(session.hold.x, session.hold.y, session.hold.z,
                    player.getYRot(), player.getXRot());
            session.hold = null; player.setOnGround(false);
            player.setDeltaMovement(0, 0, 0); player.hurtMarked = true;
            send(player, session, SnowEntryPayload.REVEAL);
        } else if (reply.phase() == SnowEntryPayload.TRANSFER && session.phase == SnowEntryPayload.REVEAL) {
            // A TRANSFER reply during REVEAL completes the transition; landing protection
            // continues on its own.
            release(session);
        }
    }
    /**
     * Tries squares of radius 0, 1 and 2 around the floored wanted column (the centre is
     * re-checked at each radius). Each column is scanned from y=96 down to y=40, and the first
     * fitting spot is returned centred at x.5, z.5. Only x and z of wanted matter. A fit needs a
     * loaded chunk, a spot inside the border, a full block below, no fluid in the 11 blocks from
     * the feet up, and a player box extended 8 blocks upward with no collisions.
     */
    private static Vec3 findSafe(ServerLevel level, ServerPlayer player, Vec3 wanted) {
        for (int radius = 0; radius <= 2; radius++)
            for (int dx = -radius; dx <= radius; dx++)
                for (int dz = -radius; dz <= radius; dz++)
                    for (int y = 96; y >= 40; y--) {
                        Vec3 candidate = new Vec3(Math.floor(wanted.x) + dx + .5, y,
                                Math.floor(wanted.z) + dz + .5);
                        BlockPos feet = BlockPos.containing(candidate);
                        if (level.hasChunkAt(feet) && level.getWorldBorder().isWithinBounds(feet)
                                && level.getBlockState(feet.below())
                                        .isCollisionShapeFullBlock(level, feet.below())
                                && IntStream.rangeClosed(0, 10).allMatch(dy -> level
                                        .getFluidState(feet.above(dy)).isEmpty())
                                && level.noCollision(player,
                                        player.getDimensions(player.getPose()).makeBoundingBox(candidate)
                                                .expandTowards(0, ARRIVAL_HEIGHT, 0))) return candidate;
                    }
        return null;
    }

    public static void tick(ServerTickEvent.Post event) {
        // At most four chunk requests per tick across all sessions, and at most two per session.
        int budget = 4;
        // The entries are copied so restoreFall can remove from the map during the loop.
        for (var landing : java.util.List.copyOf(landingProtection.entrySet())) {
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(landing.getKey());
            // Entries for offline players are dropped without restoring anything.
            if (player == null) { landingProtection.remove(landing.getKey()); continue; }
            Session session = sessions.get(landing.getKey());
            // Protection stays while in the snow level within the window and still airborne, or
            // the session hasn't reached REVEAL; otherwise the saved state is restored.
            if (player.isAlive() && SnowWorldgen.isSnow(player.level())
                    && event.getServer().getTickCount() <= landing.getValue().until
                    && (!player.onGround() || (session != null && session.phase != SnowEntryPayload.REVEAL))) continue;
            restoreFall(player);
        }
        // The sessions are copied because cancel and release remove entries during the loop.
        for (Session session : java.util.List.copyOf(sessions.values())) {
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(session.owner);
            // The owner is offline, so the session is released without sending ABORT.
            if (player == null) { release(session); continue; }
            // TRANSFER and REVEAL expect the player in the target level, others in the source; leaving
            // it, dying or passing 90 seconds cancels.
            if (!player.isAlive() || player.serverLevel() != (session.phase == SnowEntryPayload.TRANSFER || session.phase == SnowEntryPayload.REVEAL
                            ? session.target : session.source)
                    || System.nanoTime() - session.started > 90_000_000_000L) { cancel(player); continue; }
            try {
                // age counts ticks; every tenth tick in START or READY sends a new snow patch.
                session.age++;
                if (session.phase == SnowEntryPayload.START || session.phase == SnowEntryPayload.READY) {
                    if (session.age % 10 == 0) accumulate(player, session);
                    // Sinking needs READY, a client display ack, at least 60 ticks and the player
                    // standing in the sent snow; the player is then held at their current
                    // position.
                    if (session.phase == SnowEntryPayload.READY && session.visualReady && session.age >= 60
                            && touching(player, session.snow)) {
                        session.phase = SnowEntryPayload.SINK; session.hold = player.position();
                        session.sinkStarted = System.nanoTime();
                        send(player, session, SnowEntryPayload.SINK);
                    }
                }
                // While hold is set, motion and fall distance are cleared, and the player is
                // snapped back if they drift more than 0.01 blocks.
                if (session.hold != null) {
                    player.setDeltaMovement(Vec3.ZERO); player.fallDistance = 0;
                    if (player.position().distanceToSqr(session.hold) > 1.0E-4)
                        player.connection.teleport(session.hold.x, session.hold.y, session.hold.z,
                                player.getYRot(), player.getXRot());
                }
                if (session.phase == SnowEntryPayload.REVEAL) player.fallDistance = 0;
                if (session.phase == SnowEntryPayload.START) {
                    // Requests the next queued chunks until either this session's two slots or the
                    // shared budget runs out.
                    for (int opened = 0; opened < 2 && budget > 0
                            && session.issued < session.queue.size(); opened++, budget--) {
                        ChunkPos pos = session.queue.get(session.issued++);
                        // A radius-2 region ticket keeps the chunk loaded; release removes it with
                        // the same arguments.
                        session.target.getChunkSource().addRegionTicket(TICKET, pos, 2, session.id);
                        // The chunk future is requested on a background executor and flattened
                        // with thenCompose. An unsuccessful result throws, which makes the future
                        // exceptional and cancels the session on the next check.
                        session.loads.add(CompletableFuture.supplyAsync(() ->
                                session.target.getChunkSource().getChunkFuture(pos.x, pos.z,
                                        ChunkStatus.FULL, true), Util.backgroundExecutor())
                                .thenCompose(value -> value).thenApply(result -> {
                                    if (!result.isSuccess())
                                        throw new IllegalStateException("Missing snow chunk");
                                    return result;
                                }));
                    }
                    if (session.loads.stream().anyMatch(CompletableFuture::isCompletedExceptionally))
                        { cancel(player); continue; }
                    // Waits until every queued chunk has been requested and loaded; mansion chunks
                    // queued later re-enter this wait.
                    if (session.issued < session.queue.size() || session.loads.stream().anyMatch(future -> !future.isDone())) continue;
                    // The first time everything is loaded, the mansion's chunks are queued and the
                    // tick ends; once they load, the code continues past this block.
                    if (!session.manor) {
                        Structure manor = session.target.registryAccess().registryOrThrow(Registries.STRUCTURE)
                                .getOrThrow(BuiltinStructures.WOODLAND_MANSION);
                        StructureStart start = session.target.getChunk(0, 12).getStartForStructure(manor);
                        if (start == null || !start.isValid()) throw new IllegalStateException("Missing manor");
                        BoundingBox bounds = start.getBoundingBox();
                        // Counts chunk columns with a three-chunk margin and refuses more than
                        // 160. For example, bounds x 0..63 and z 0..47 give (3+3)*(2+3) = 30.
                        if ((bounds.maxX() / 16 - bounds.minX() / 16 + 3)
                                * (bounds.maxZ() / 16 - bounds.minZ() / 16 + 3) > 160)
                            throw new IllegalStateException("Manor load bound");
                        for (int cx = bounds.minX() >> 4; cx <= bounds.maxX() >> 4; cx++)
                            for (int cz = bounds.minZ() >> 4; cz <= bounds.maxZ() >> 4; cz++)
                                enqueue(session, new ChunkPos(cx, cz));
                        session.manor = true; continue;
                    }
                    // The entry is searched near block (0, 0); the 74 is unused because findSafe
                    // scans its own y range.
                    DreamSetup.prepare(session.target);
                    session.entry = findSafe(session.target, player,
                            new Vec3(.5, 74, .5));
                    if (session.entry == null) throw new IllegalStateException("Snow entry blocked");
                    // This READY message is the first to carry the found entry point.
                    session.phase = SnowEntryPayload.READY; send(player, session, SnowEntryPayload.READY);
                }
            } catch (Exception exception) {
                // Any failure while preparing is logged and cancels the session.
                LogUtils.getLogger().error("Snow entry preparation failed", exception);
                cancel(player);
            }
        }
    }
    /**
     * Grows a set of snow-layer spots around the player in the source level and sends the whole
     * set to the client. Each call first prunes spots farther than 25 blocks away (625 = 25²), in
     * unloaded chunks, or without a full block below.
     */
    private static void accumulate(ServerPlayer player, Session session) {
        BlockPos center = player.blockPosition();
        session.snow.removeIf(position -> position.distSqr(center) > 625
                || !session.source.hasChunkAt(position)
                || !session.source.getBlockState(position.below())
                        .isCollisionShapeFullBlock(session.source, position.below()));
        List<BlockPos> candidates = new ArrayList<>();
        boolean outside = session.source.canSeeSky(center);
        // From age 40, every column within a radius-24 circle is scanned.
        if (session.age >= 40) for (int dx = -SNOW_RADIUS; dx <= SNOW_RADIUS; dx++)
            for (int dz = -SNOW_RADIUS; dz <= SNOW_RADIUS; dz++) {
                if (dx * dx + dz * dz > SNOW_RADIUS * SNOW_RADIUS) continue;
                BlockPos column = center.offset(dx, 0, dz);
                if (!session.source.hasChunkAt(column)) continue;
                int height = session.source.getHeight(Heightmap.Types.MOTION_BLOCKING,
                        column.getX(), column.getZ());
                // Outdoors, the scan covers the surface height down two blocks; indoors, it covers
                // from two above to eight below the player's feet.
                int topY = outside ? height : center.getY() + 2;
                int bottomY = outside ? height - 2 : center.getY() - 8;
                for (int y = topY; y >= bottomY; y--) {
                    BlockPos position = new BlockPos(column.getX(), y, column.getZ());
                    if (!session.source.hasChunkAt(position)) continue;
                    BlockState state = session.source.getBlockState(position);
                    if (!state.canBeReplaced() || !state.getFluidState().isEmpty()
                            || !session.source.getBlockState(position.below())
                                    .isCollisionShapeFullBlock(session.source, position.below()))
                        continue;
                    // Only the first usable spot in each column is considered, and the break stops
                    // the scan there even if the spot is skipped. Before age 120, spots under the
                    // player are left out.
                    if (!session.snow.contains(position) && (session.age >= 120
                            || !touching(player, Set.of(position))))
                        candidates.add(position.immutable());
                    break;
                }
            }
        Collections.shuffle(candidates, session.random);
        // Between 180 and 260 new spots per call.
        int add = 180 + session.random.nextInt(81);
        for (BlockPos position : candidates) {
            boolean extendsDrift = false;
            for (var direction : Direction.Plane.HORIZONTAL)
                if (session.snow.contains(position.relative(direction))) { extendsDrift = true; break; }
            // Spots beside an existing spot are always taken; isolated spots are taken with a 30%
            // chance, so snow tends to grow in drifts.
            if (!extendsDrift && session.random.nextFloat() > .3F) continue;
            // The random growth stops at 2040 spots.
            if (session.snow.size() >= 2_040) break;
            session.snow.add(position);
            if (--add == 0) break;
        }
        // From age 140, every candidate spot the player touches is added regardless of chance or
        // cap, so touching can become true and sinking can start.
        if (session.age >= 140)
            for (BlockPos position : candidates) if (touching(player, Set.of(position)))
                session.snow.add(position);
        session.total = session.snow.size();
        // Every patch carries the full set, not a difference, and every spot uses the one-layer
        // snow state id.
        long[] positions = session.snow.stream().mapToLong(BlockPos::asLong).toArray();
        int[] states = new int[positions.length];
        int layer = Block.getId(Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, 1));
        Arrays.fill(states, layer);
        PacketDistributor.sendToPlayer(player, new SnowEntryPayload(session.id, SnowEntryPayload.PATCH,
                session.origin, session.entry, session.yaw, positions, states));
    }
    /**
     * True when the player's box overlaps a spot's column horizontally and their feet are within
     * -0.12 to +0.25 of its base; for a spot at y=64, that is feet y from 63.88 to 64.25.
     */
    public static boolean touching(ServerPlayer player, Set<BlockPos> snow) {
        AABB box = player.getBoundingBox();
        for (BlockPos position : snow)
            if (box.maxX > position.getX() && box.minX < position.getX() + 1
                    && box.maxZ > position.getZ() && box.minZ < position.getZ() + 1
                    && player.getY() >= position.getY() - .12
                    && player.getY() <= position.getY() + .25) return true;
        return false;
    }
    public static boolean protects(ServerPlayer player, BlockPos position) {
        Session session = sessions.get(player.getUUID());
        // Covers both a snow spot and the block it rests on, since position.above() being a spot
        // means this block supports it.
        return session != null && (session.snow.contains(position) || session.snow.contains(position.above()));
    }
    /**
     * Cancels block breaking by a session owner at those positions.
     */
    public static void breaking(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player
                && protects(player, event.getPos())) event.setCanceled(true);
    }
    /**
     * Does not notify the client. Tickets are removed only for the first issued queue entries,
     * which are exactly the ones that received tickets.
     */
    private static void release(Session session) {
        sessions.remove(session.owner);
        for (int i = 0; i < session.issued; i++)
            session.target.getChunkSource().removeRegionTicket(TICKET, session.queue.get(i), 2, session.id);
    }
    /**
     * Per-player landing state, separate from sessions because it outlives them.
     */
    private static final Map<UUID, Landing> landingProtection = new HashMap<>();
    /**
     * A fall in the snow level before the deadline has its damage cancelled; either way, the first
     * landing restores the saved flags.
     */
    public static void fall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!SnowWorldgen.isSnow(player.level()) || !landingProtection.containsKey(player.getUUID())) return;
        if (player.getServer().getTickCount() <= landingProtection.get(player.getUUID()).until) {
            event.setCanceled(true); player.fallDistance = 0;
        }
        restoreFall(player);
    }
    /**
     * Puts every online player's flags back, then drops the remaining entries and releases every
     * session along with its tickets.
     */
    public static void stopping(ServerStoppingEvent event) {
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers())
            restoreFall(player);
        landingProtection.clear();
        for (Session session : java.util.List.copyOf(sessions.values())) release(session);
    }
    private SnowEntryTransition() {}
}
