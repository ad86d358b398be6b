/*
 * Moves a player into the mine or hell dimension behind a client-side fade, with at most one
 * session per player. begin checks the request, stores a Session and places a chunk ticket around
 * the target. tick loads the 5x5 chunk area in small batches, and once loading has finished, the
 * client has reported a dark screen and enough ticks have passed, it teleports the player. ack
 * advances the session on client replies through TRANSFER and REVEAL to release, while abort and
 * release end it and drop the ticket.
 */
package dev.nightfall.world.transition;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import dev.nightfall.i18n.Text;
import dev.nightfall.story.StoryTravel;
import dev.nightfall.world.hell.HellCommands;
import dev.nightfall.world.hell.HellDimension;
import dev.nightfall.world.mine.MineCommands;
import dev.nightfall.world.mine.MineDimension;
import dev.nightfall.world.mine.MineRun;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class MineTransition {
    /**
     * target and center fix where chunks are loaded; origin is the dimension the player must stay
     * in until transfer.
     */
    private static final class Session {
        final UUID id = UUID.randomUUID();
        final UUID player;
        final ServerLevel target;
        final ResourceKey<Level> origin;
        final Vec3 requested;
        final ChunkPos center;
        /**
         * started is wall-clock time for the 40 second timeout, while startTick counts server
         * ticks for the minimum fade time.
         */
        final long started = System.nanoTime();
        final long startTick;
        /**
         * Holds one future per requested chunk, in request order; status counts the finished ones.
         */
        final List<CompletableFuture<?>> loads = new ArrayList<>();
        /**
         * Phase START is loading, TRANSFER means the teleport was sent, REVEAL means the client
         * confirmed arrival; black is set when the client reports the screen is dark.
         */
        int requestedChunks, phase;
        boolean black;
        final boolean diagnostics;

        Session(ServerPlayer p, ServerLevel target, Vec3 requested, boolean diagnostics) {
            this.diagnostics = diagnostics;
            player = p.getUUID();
            origin = p.level().dimension();
            this.target = target;
            this.requested = requested;
            center = new ChunkPos(BlockPos.containing(requested));
            startTick = p.server.getTickCount();
        }
    }

    /**
     * Keyed by player, so each player has at most one session. Insertion order means older
     * sessions draw on the shared per-tick chunk budget first.
     */
    private static final Map<UUID, Session> SESSIONS = new LinkedHashMap<>();
    /**
     * Each session's UUID tells its ticket apart from others on the same chunks; the last argument
     * is the ticket's lifespan in ticks.
     */
    private static final TicketType<UUID> TICKET =
            TicketType.create(
                    "nightfall_transition", Comparator.comparing(UUID::toString), 900);

    /**
     * Passes automatic false, so failures are reported to the player.
     */
    public static int begin(CommandSourceStack source, Vec3 requested)
            throws CommandSyntaxException {
        return begin(source.getPlayerOrException(), MineDimension.KEY, requested, false);
    }

    public static boolean active(ServerPlayer p) {
        return SESSIONS.containsKey(p.getUUID());
    }

    /**
     * Always targets the mine entry and keeps failures silent.
     */
    public static int beginItem(ServerPlayer p) {
        return begin(p, MineDimension.KEY, Vec3.atBottomCenterOf(MineRun.ENTRY), false, false);
    }

    public static int begin(
            ServerPlayer p, ResourceKey<Level> destination, Vec3 requested, boolean automatic) {
        // Automatic travel reports no failures; manual travel reports them.
        return begin(p, destination, requested, automatic, !automatic);
    }

    /**
     * Returns 1 when a session starts and 0 otherwise, as a command result. The destination must
     * exist, differ from the current level and be the mine or hell. The player must be alive and
     * not already in either kind of transition, and automatic trips must pass the story rules.
     */
    private static int begin(
            ServerPlayer p,
            ResourceKey<Level> destination,
            Vec3 requested,
            boolean automatic,
            boolean diagnostic) {
        // The mine is always entered at its fixed entry point.
        if (destination.equals(MineDimension.KEY)) {
            requested = Vec3.atBottomCenterOf(MineRun.ENTRY);
        }
        CommandSourceStack source = p.createCommandSourceStack();
        ServerLevel target = p.server.getLevel(destination);
        if (target == null
                || p.level() == target
                || (!destination.equals(MineDimension.KEY) && !destination.equals(HellDimension.KEY))) {
            if (diagnostic) source.sendFailure(Component.translatable("story.nightfall.travel_unavailable"));
            return 0;
        }
        if (!p.isAlive() || SESSIONS.containsKey(p.getUUID()) || SnowEntryTransition.active(p)) {
            if (diagnostic) source.sendFailure(Component.translatable("text.nightfall.mine_transition.153"));
            return 0;
        }
        if (automatic && !StoryTravel.automaticAllowed(p, destination)) return 0;
        // 2.99998E7 keeps the point just inside the game's horizontal coordinate limit, and it
        // must also lie within the target's world border.
        if (Math.abs(requested.x) > 2.99998E7
                || Math.abs(requested.z) > 2.99998E7
                || !target.getWorldBorder().isWithinBounds(BlockPos.containing(requested))) {
            if (diagnostic) source.sendFailure(Component.translatable("text.nightfall.mine_transition.154"));
            return 0;
        }
        Session s = new Session(p, target, requested, diagnostic);
        SESSIONS.put(p.getUUID(), s);
        // Keeps the area around center loaded while the session waits; release removes the ticket
        // using the same id.
        target.getChunkSource().addRegionTicket(TICKET, s.center, 2, s.id);
        send(p, s, TransitionPayload.START);
        return 1;
    }

    private static void send(ServerPlayer p, Session s, int phase) {
        PacketDistributor.sendToPlayer(p, new TransitionPayload(s.id, phase, s.target.dimension().location()));
    }

    /**
     * Reports the phase, how many chunk loads have finished, and whether the client reported
     * black.
     */
    public static String status(ServerPlayer p) {
        Session s = SESSIONS.get(p.getUUID());
        return s == null
                ? Text.key("text.nightfall.mine_transition.155")
                : Text.key("text.nightfall.random_events.070") + s.phase
                        + Text.key("text.nightfall.mine_transition.156")
                        + s.loads.stream().filter(CompletableFuture::isDone).count()
                        + Text.key("text.nightfall.mine_transition.157") + s.black;
    }

    public static int cancel(ServerPlayer p) {
        Session s = SESSIONS.get(p.getUUID());
        if (s == null) return 0;
        abort(p, s, Text.key("text.nightfall.mine_transition.158"));
        return 1;
    }

    public static void ack(ServerPlayer p, TransitionPayload.Ack packet) {
        Session s = SESSIONS.get(p.getUUID());
        // Replies for another or an ended session are ignored, and so are replies that don't fit
        // the current phase.
        if (s == null || !s.id.equals(packet.id())) return;
        switch (packet.phase()) {
            case TransitionPayload.Ack.BLACK -> {
                if (s.phase == TransitionPayload.START) s.black = true;
            }
            case TransitionPayload.Ack.READY -> {
                // REVEAL is sent only once the teleport has actually placed the player in the
                // target.
                if (s.phase == TransitionPayload.TRANSFER && p.level() == s.target) {
                    s.phase = TransitionPayload.REVEAL;
                    send(p, s, TransitionPayload.REVEAL);
                }
            }
            case TransitionPayload.Ack.DONE -> {
                if (s.phase == TransitionPayload.REVEAL) release(s);
            }
            // CANCEL is accepted in any phase.
            case TransitionPayload.Ack.CANCEL -> abort(p, s, Text.key("text.nightfall.mine_transition.159"));
        }
    }

    public static void tick(ServerTickEvent.Post event) {
        // The budget is shared by all sessions in one tick: at most four chunk requests overall,
        // and two per session.
        int budget = 4;
        for (Session s : List.copyOf(SESSIONS.values())) {
            ServerPlayer p = event.getServer().getPlayerList().getPlayer(s.player);
            // An offline player's session is dropped without any packet or message.
            if (p == null) {
                release(s);
                continue;
            }
            // The session ends if the player died, left the origin before transfer, or isn't in
            // the target after it.
            if (!p.isAlive()
                    || (s.phase == TransitionPayload.START && !p.level().dimension().equals(s.origin))
                    || (s.phase > TransitionPayload.START && p.level() != s.target)) {
                abort(p, s, Text.key("text.nightfall.mine_transition.160"));
                continue;
            }
            // 40_000_000_000 ns is 40 seconds from begin, counted in any phase.
            if (System.nanoTime() - s.started > 40_000_000_000L) {
                abort(p, s, Text.key("text.nightfall.mine_transition.161"));
                continue;
            }
            if (s.phase != TransitionPayload.START) continue;
            int issued = 0;
            // Load the 5x5 chunk area around the target, a few chunks per tick.
            while (s.requestedChunks < 25 && budget > 0 && issued < 2) {
                // n walks the 5x5 grid row by row: n = 0 is offset (-2,-2), n = 7 is (0,-1) and n
                // = 24 is (+2,+2). At two requests per tick, a lone session needs 13 ticks to
                // request all 25 chunks.
                int n = s.requestedChunks++, x = s.center.x + (n % 5) - 2, z = s.center.z + (n / 5) - 2;
                budget--;
                issued++;
                // The chunk request is issued from the background executor and the nested future
                // is flattened. A failed result completes the future exceptionally, and the check
                // below turns that into an abort.
                s.loads.add(CompletableFuture.supplyAsync(
                                () -> s.target.getChunkSource().getChunkFuture(x, z, ChunkStatus.FULL, true),
                                Util.backgroundExecutor())
                        .thenCompose(f -> f)
                        .thenApply(result -> {
                            if (!result.isSuccess()) {
                                throw new IllegalStateException("Chunk not available");
                            }
                            return result;
                        }));
            }
            if (s.loads.stream().anyMatch(CompletableFuture::isCompletedExceptionally)) {
                abort(p, s, Text.key("text.nightfall.mine_transition.162"));
                continue;
            }
            // Transfer waits for all 25 chunks, the client's black report and 90 ticks since
            // begin, which is about 4.5 seconds at 20 ticks per second.
            if (s.requestedChunks < 25
                    || s.loads.stream().anyMatch(f -> !f.isDone())
                    || !s.black
                    || event.getServer().getTickCount() - s.startTick < 90) {
                continue;
            }
            // The mine is prepared before its entry point is looked up.
            if (MineDimension.isMine(s.target)) {
                MineRun.prepare(s.target);
            }
            Vec3 at = MineDimension.isMine(s.target)
                    ? MineCommands.findLoadedEntry(
                            s.target, s.requested)
                    : HellCommands.findLoadedEntry(s.target, s.requested);
            if (at == null) {
                abort(p, s, Text.key("text.nightfall.mine_transition.163"));
                continue;
            }
            // The phase changes and TRANSFER is sent before the teleport, so the READY reply that
            // follows is accepted.
            s.phase = TransitionPayload.TRANSFER;
            send(p, s, TransitionPayload.TRANSFER);
            if (MineDimension.isMine(s.target)) {
                MineCommands.enterAt(p, s.target, at);
            } else HellCommands.enterAt(p, s.target, at);
        }
    }

    /**
     * ABORT is sent before release, while the client still knows this session id. Manual sessions
     * tell the player why, and automatic ones only log it.
     */
    private static void abort(ServerPlayer p, Session s, String reason) {
        send(p, s, TransitionPayload.ABORT);
        if (s.diagnostics) {
            p.sendSystemMessage(Text.component(reason));
        } else {
            LogUtils.getLogger()
                    .debug("Automatic transition ended for {}: {}", p.getUUID(), Text.log(reason));
        }
        release(s);
    }

    private static void release(Session s) {
        SESSIONS.remove(s.player);
        s.target.getChunkSource().removeRegionTicket(TICKET, s.center, 2, s.id);
    }

    /**
     * Iterates a copy because release removes entries from SESSIONS.
     */
    public static void stopping(ServerStoppingEvent event) {
        for (Session s : List.copyOf(SESSIONS.values())) {
            release(s);
        }
    }

    private MineTransition() {}
}
