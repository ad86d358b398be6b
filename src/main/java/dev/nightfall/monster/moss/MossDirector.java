/*
 * Decides when and where moss appears naturally, at most one attempt per eligible player each time
 * their due tick arrives. tick keeps each player's due game tick in MossData.nextAttempts and
 * calls attempt when it is reached. attempt samples random positions around the player, filters
 * them through candidate, and prefers positions whose face is visible according to visibleSurface
 * before handing one to MossService.infectNaturally. attempt and candidate both enforce the local
 * cap through nearbyCount, which walks every stored entry of the level.
 */
package dev.nightfall.monster.moss;

import dev.nightfall.NightConfig;
import dev.nightfall.world.NightRules;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

                    /** Seeded, finite, per-player director; it never scans the world or force-loads chunks. */
public final class MossDirector {
    public static final int RADIUS = 8;
    public static final int LOCAL_CAP = 8;
    public static final int ATTEMPTS = 24;
    private MossDirector() {}

    /**
     * Creative, spectator and dead players never trigger attempts, and candidate does not count
     * the cap around them.
     */
    public static boolean eligible(ServerPlayer player) { return player.isAlive() && !player.isCreative() && !player.isSpectator(); }

    public static void tick(ServerLevel level) {
        MossData data = MossData.get(level);
        // Clearing the schedule while moss is inactive means each player gets a fresh staggered
        // due tick once it is switched back on.
        if (!NightConfig.MOSS_ACTIVE.get() || !NightConfig.MOSS_ENABLED.get() || data.paused) {
            data.nextAttempts.clear();
            return;
        }
        List<ServerPlayer> players = level.players().stream().filter(MossDirector::eligible).toList();
        // Schedule entries for players who left or became ineligible are dropped, so a returning
        // player is staggered again.
        data.nextAttempts.keySet().removeIf(id -> players.stream().noneMatch(player -> player.getUUID().equals(id)));
        long now = level.getGameTime();
        int interval = NightConfig.MOSS_INTERVAL.get() * 20;
        for (ServerPlayer player : players) {
            // The first due tick spreads players across one interval by UUID hash. With an
            // interval of 1200 and a hash of -5, floorMod gives 1195 and the player is due at now
            // + 1196. The +1 keeps a newly scheduled player from firing on the same tick.
            long due = data.nextAttempts.computeIfAbsent(player.getUUID(), id -> now + 1L + Math.floorMod(id.hashCode(), interval));
            if (now < due) continue;
            // The next due tick is set before attempting, so a failed attempt still waits a full
            // interval.
            data.nextAttempts.put(player.getUUID(), now + interval);
            attempt(player);
        }
    }

    public static int nearbyCount(ServerLevel level, ServerPlayer player) {
        int count = 0;
        for (BlockPos pos : MossData.get(level).entries.keySet())
            if (pos.distToCenterSqr(player.position()) <= RADIUS * RADIUS) count++;
        return count;
    }

    public static boolean candidate(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        MossData data = MossData.get(level);
        if (!eligible(player) || pos.distToCenterSqr(player.position()) > RADIUS * RADIUS
            || data.stage(pos) != 0 || data.protectedAt(pos, level.getGameTime()) || !MossService.rejection(level, pos).equals("OK")) return false;
        // Checking hasChunkAt first keeps getBlockState to loaded chunks. A neighbour in an
        // unloaded chunk never counts as exposed.
        boolean exposed = false;
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            if (level.hasChunkAt(neighbor) && level.getBlockState(neighbor).isAir()) { exposed = true; break; }
        }
        if (!exposed) return false;
        // the local cap also applies around every other eligible player within range of the point.
        for (ServerPlayer other : level.players())
            if (eligible(other) && pos.distToCenterSqr(other.position()) <= RADIUS * RADIUS
                && nearbyCount(level, other) >= LOCAL_CAP) return false;
        return true;
    }

    /** The chunks between player and seed must be loaded and an exposed side must be in line of sight. */
    private static boolean visibleSurface(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        BlockPos origin = player.blockPosition();
        // Every chunk in the rectangle spanning the player's block and the target must be loaded
        // before any ray is cast. For example, x values of 15 and 17 need chunk columns 0 and 1.
        for (int chunkX = Math.min(origin.getX(), pos.getX()) >> 4; chunkX <= Math.max(origin.getX(), pos.getX()) >> 4; chunkX++)
            for (int chunkZ = Math.min(origin.getZ(), pos.getZ()) >> 4; chunkZ <= Math.max(origin.getZ(), pos.getZ()) >> 4; chunkZ++)
                if (!level.hasChunk(chunkX, chunkZ)) return false; // LOS against a missing chunk collides wrongly
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            if (!level.hasChunkAt(neighbor) || !level.getBlockState(neighbor).isAir()) continue;
            // The ray aims at a point 0.501 blocks out from the centre, just past the open face.
            // The face counts as visible when the ray misses all colliders or its first hit is the
            // target block, and fluids are ignored.
            Vec3 point = Vec3.atCenterOf(pos).add(direction.getStepX() * 0.501, direction.getStepY() * 0.501, direction.getStepZ() * 0.501);
            BlockHitResult hit = level.clip(new ClipContext(eye, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(pos)) return true;
        }
        return false;
    }

    public static boolean attempt(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        MossData data = MossData.get(level);
        if (!NightConfig.MOSS_ACTIVE.get() || !eligible(player) || !NightRules.isNight(level)
            || !NightConfig.MOSS_ENABLED.get() || data.paused
            || data.size() >= MossData.MAX_ENTRIES || nearbyCount(level, player) >= LOCAL_CAP) return false;
        BlockPos fallback = null;
        boolean preferVisible = level.random.nextInt(4) != 0; // 75% priority, offscreen remains possible.
        for (int i = 0; i < ATTEMPTS; i++) {
            // Each axis offset is nextInt(17) minus 8, which gives a cube from -8 to 8. Its
            // corners lie outside the radius, and candidate rejects them.
            BlockPos pos = player.blockPosition().offset(level.random.nextInt(RADIUS * 2 + 1) - RADIUS,
                level.random.nextInt(RADIUS * 2 + 1) - RADIUS, level.random.nextInt(RADIUS * 2 + 1) - RADIUS);
            if (!candidate(player, pos)) continue;
            // The first candidate is kept as a fallback, so if none of the 24 samples is visible
            // it is still infected. When visibility is not preferred, the first candidate wins at
            // once.
            if (fallback == null) fallback = pos;
            if (!preferVisible || visibleSurface(player, pos)) return MossService.infectNaturally(level, pos);
        }
        return fallback != null && MossService.infectNaturally(level, fallback);
    }
                    /** Immediate reschedule used by command toggles. Never scans the world. */
        public static void resetSchedule(ServerLevel level) { MossData.get(level).nextAttempts.clear(); }
}
