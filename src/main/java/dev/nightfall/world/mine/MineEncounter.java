/*
 * Runs the mine centipede's lifecycle on a per-level MineRun. tick spawns it through MineRun.spawn
 * once any timer runs out and keeps a short trail of its recent positions. In stage 1 it then
 * times the centipede out into a retreat; from stage 2 it relocates the centipede once it has gone
 * unseen and far from players. In stage 1 the encounter string moves WAITING, READY, ACTIVE,
 * RETREATING, and begin and removed reset the timers. hidden and hiddenPosition judge visibility
 * by sampling points and ray-casting from each nearby player's camera.
 */
package dev.nightfall.world.mine;

import dev.nightfall.monster.centipede.CentipedeEntity;
import dev.nightfall.monster.rearghost.RearGhostView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Drives the mine centipede encounter: spawning, retreat, hiding and relocation. */
public final class MineEncounter {
    public static final String DISRUPTED = "NightfallCentipedeDisrupted";
    /**
     * Sets a fixed rest of 600 ticks (30 seconds at 20 ticks per second) instead of the
     * stage-based rest that removed uses.
     */
    public static void disruptedRemoval(MineRun run) { run.encounter = "RESTING"; run.nonChaseTicks = 0; run.encounterTicks = 600; }
    /**
     * Recent positions per centipede, newest first, trimmed by tick to about 16 blocks of path;
     * weak keys let an entry vanish once the entity object is no longer referenced.
     */
    private static final Map<CentipedeEntity, ArrayDeque<Vec3>> TRAILS = new WeakHashMap<>();
    public static boolean actor(CentipedeEntity centipede) { return centipede.getPersistentData().getBoolean("NightfallMineActor"); }
    public static boolean continuous(CentipedeEntity centipede) {
        return actor(centipede) && centipede.level() instanceof ServerLevel level && MineRun.get(level).stage >= 2 && MineRun.get(level).running();
    }
    public static double approachSpeed(CentipedeEntity centipede) {
        return actor(centipede) && centipede.level() instanceof ServerLevel level && MineRun.get(level).stage >= 5 ? 1.0D : 0.8D;
    }
    public static double speed(CentipedeEntity centipede) {
        return !actor(centipede) || !(centipede.level() instanceof ServerLevel level) ? 1.0D : speed(MineRun.get(level));
    }
    /**
     * Scales the run's base speed from 75% up to 100% as count approaches objective; e.g. count 3
     * of 12 gives 0.75 + 0.25 × 0.25 = 0.8125 times run.speed, and counts past the objective stay
     * at 100%.
     */
    public static double speed(MineRun run) { return run.speed * (0.75D + 0.25D * Math.clamp((double) run.count / run.objective(), 0.0D, 1.0D)); }

    public static void begin(MineRun run) {
        run.encounter = "WAITING"; run.nonChaseTicks = 0;
        // Stage 1 waits warmup seconds before the first spawn; from stage 2 the spawn is tried on
        // the next tick.
        run.encounterTicks = run.stage >= 2 ? 0 : run.warmup * 20;
    }

    public static void removed(MineRun run) {
        // From stage 2 the centipede is respawned at once with no rest; stage 1 rests for rest
        // seconds first.
        run.encounter = run.stage >= 2 ? "ACTIVE" : "RESTING"; run.nonChaseTicks = 0;
        run.encounterTicks = run.stage >= 2 ? 0 : run.rest * 20;
    }

    public static void tick(ServerLevel level, MineRun run) {
        if (run.mob == null) {
            // Once the stage 1 warmup reaches zero the state becomes READY and falls through, so
            // the spawn below runs in that same tick.
            if (run.stage == 1 && run.encounter.equals("WAITING")) {
                // Reaching a count of five ends the warmup early.
                if (run.count >= 5) run.encounterTicks = 0;
                if (run.encounterTicks > 0) {
                    run.encounterTicks--; run.setDirty();
                    if (run.encounterTicks > 0) return;
                }
                run.encounter = "READY"; run.setDirty();
            }
            // Counts down any rest left by removed or disruptedRemoval before a spawn is tried.
            if (run.encounterTicks > 0) { run.encounterTicks--; run.setDirty(); return; }
            MineRun.spawn(level, run);
            // A failed spawn retries after 20 ticks; a success gives stage 1 a timed active phase
            // of active seconds.
            if (run.mob != null) { run.encounter = "ACTIVE"; run.encounterTicks = run.stage >= 2 ? 0 : run.active * 20; run.setDirty(); }
            else run.encounterTicks = 20;
            return;
        }
        // The mob is known but not loaded here, so no state changes until it is found again.
        if (!(level.getEntity(run.mob) instanceof CentipedeEntity centipede)) {
            return;
        }
        ArrayDeque<Vec3> trail = TRAILS.computeIfAbsent(centipede, e -> new ArrayDeque<>());
        // Adds a trail point only after the body has moved more than 0.9 blocks (0.81 is 0.9
        // squared) from the newest one.
        if (trail.isEmpty() || trail.peekFirst().distanceToSqr(centipede.position()) > 0.81D) {
            trail.addFirst(centipede.position());
        }
        double length = 0.0D; Vec3 prior = null;
        Iterator<Vec3> it = trail.iterator();
        while (it.hasNext()) {
            Vec3 point = it.next();
            if (prior != null) length += prior.distanceTo(point);
            prior = point;
            // Walking from newest to oldest, drops every point once the summed path exceeds 16
            // blocks, so the trail holds roughly the last 16 blocks of movement.
            if (length > 16.0D) it.remove();
        }
        if (run.stage >= 2) {
            run.encounter = "ACTIVE"; run.encounterTicks = 0;
            // Counts non-chasing ticks, capped at 600, and resets to zero whenever the centipede
            // chases.
            run.nonChaseTicks = centipede.isChasing() ? 0 : Math.min(600, run.nonChaseTicks + 1);
            // After 600 ticks without a chase, checked once per second, the centipede is moved
            // only if every player is over 32 blocks away (1024 is 32 squared) and it or the area
            // 13 blocks around it is unseen; the trail is dropped only when relocate succeeds.
            if (run.nonChaseTicks >= 600 && level.getGameTime() % 20L == 0L && farFromPlayers(level, centipede)
                && (hidden(level, centipede, trail) || hiddenPosition(level, centipede.position(), 13.0D))
                && MineRun.relocate(level, run, centipede)) TRAILS.remove(centipede);
            run.setDirty(); return;
        }
        // Stage 1 only: when the active timer runs out, the same counter is reused to count
        // retreat ticks upward from zero.
        if (run.encounter.equals("ACTIVE") && --run.encounterTicks <= 0) { run.encounter = "RETREATING"; run.encounterTicks = 0; }
        if (run.encounter.equals("RETREATING")) {
            run.encounterTicks++;
            // A new retreat spot is chosen when none is set, every 80 ticks, or within about 1.7
            // blocks of the goal (3 is the squared distance).
            if (centipede.retreatGoal() == null || run.encounterTicks % 80 == 0
                || centipede.position().distanceToSqr(centipede.retreatGoal()) < 3.0D) {
                centipede.retreatTo(destination(level, centipede));
            }
            if (run.encounterTicks % 5 == 0) {
                // Hidden time grows in steps of 5 only after 40 ticks of retreat, and any check
                // that finds it visible resets it.
                if (run.encounterTicks > 40 && hidden(level, centipede, trail)) run.hiddenTicks += 5;
                else run.hiddenTicks = 0;
            }
            // Four consecutive hidden checks (20 ticks) remove the centipede and its trail.
            if (run.hiddenTicks >= 20) { TRAILS.remove(centipede); centipede.discard(); run.hiddenTicks = 0; }
        }
        run.setDirty();
    }

    private static boolean farFromPlayers(ServerLevel level, CentipedeEntity entity) {
        // With no live, non-spectating player the check fails.
        List<ServerPlayer> viewers = level.players().stream()
            .filter(p -> p.isAlive() && !p.isSpectator()).toList();
        // Every such player must be more than 32 blocks from the entity.
        return !viewers.isEmpty() && viewers.stream().allMatch(p -> p.distanceToSqr(entity) > 1024.0D);
    }

    /**
     * Checks 27 points around center, ±offset horizontally and ±3 vertically, against every living
     * non-spectator within 192 blocks; with no such player it returns true.
     */
    public static boolean hiddenPosition(ServerLevel level, Vec3 center, double offset) {
        for (ServerPlayer player : level.players()) {
            if (!player.isAlive() || player.isSpectator() || player.distanceToSqr(center) > 192.0D * 192.0D) continue;
            RearGhostView camera = RearGhostView.freshCamera(player);
            if (camera == null) return false;   // an unresolved witness is unsafe
            for (double dx : new double[] { -offset, 0.0D, offset }) for (double dy : new double[] { -3.0D, 0.0D, 3.0D })
            for (double dz : new double[] { -offset, 0.0D, offset }) {
                Vec3 at = center.add(dx, dy, dz), toCentipede = at.subtract(camera.position());
                // Any sample within 3 blocks of a camera counts as seen.
                if (toCentipede.lengthSqr() < 9.0D) return false;
                // Skips samples well behind the camera: a dot product below -0.30 means more than
                // about 107 degrees from the look direction.
                if (toCentipede.normalize().dot(camera.look()) < -0.30D) continue;
                // Every chunk under the box between camera and sample must be loaded; chunk
                // coordinates are block coordinates shifted right by 4.
                for (int x = (int) Math.floor(Math.min(at.x, camera.position().x)) >> 4; x <= ((int) Math.floor(Math.max(at.x, camera.position().x)) >> 4); x++)
                for (int z = (int) Math.floor(Math.min(at.z, camera.position().z)) >> 4; z <= ((int) Math.floor(Math.max(at.z, camera.position().z)) >> 4); z++)
                    if (!level.hasChunk(x, z)) return false;    // unloaded geometry is not a cover
                // A ray that reaches the sample without hitting a block collider, ignoring fluids,
                // means the point is visible.
                if (level.clip(new ClipContext(camera.position(), at, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getType() == HitResult.Type.MISS) return false;
            }
        }
        return true;
    }

    private static Vec3 destination(ServerLevel level, CentipedeEntity centipede) {
        Vec3 best = centipede.position(); double score = -Double.MAX_VALUE;
        // Scans columns every 4 blocks from -48 to 48, a 25 by 25 grid on each storey, keeping
        // loaded air blocks that stand on a full block.
        for (int y : MineChunkGenerator.STOREYS) for (int x = -48; x <= 48; x += 4) for (int z = -48; z <= 48; z += 4) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!level.hasChunkAt(pos) || !level.getBlockState(pos).isAir() || !level.getBlockState(pos.below()).isCollisionShapeFullBlock(level, pos.below())) continue;
            Vec3 spot = Vec3.atBottomCenterOf(pos);
            if (spot.distanceToSqr(centipede.position()) < 64.0D) continue;
            double nearest = level.players().stream().filter(p -> p.isAlive() && !p.isSpectator())
                .mapToDouble(p -> p.position().distanceToSqr(spot)).min().orElse(0.0D);
            // Favours distance from the nearest player but penalises long trips; e.g. a player 20
            // blocks away (400) and a 30 block trip (900) score 400 - 90 = 310. With no players
            // nearest is 0, so the closest valid spot past 8 blocks wins; with no valid spot the
            // current position is returned.
            double value = nearest - 0.1D * spot.distanceToSqr(centipede.position());
            if (value > score) { score = value; best = spot; }
        }
        return best;
    }

    /** True when the sampled points around the trail and the current body are out of every nearby player's view or blocked. */
    public static boolean hidden(ServerLevel level, CentipedeEntity centipede, Collection<Vec3> trail) {
        double length = 0.0D; Vec3 prior = null;
        for (Vec3 point : trail) { if (prior != null) length += prior.distanceTo(point); prior = point; }
        // A trail shorter than 12 blocks is never judged hidden.
        if (length < 12.0D) return false;
        for (ServerPlayer player : level.players()) {
            if (!player.isAlive() || player.isSpectator() || player.distanceToSqr(centipede) > 192.0D * 192.0D) continue;
            RearGhostView camera = RearGhostView.freshCamera(player);
            if (camera == null) return false;   // an unresolved witness is unsafe
            // Each trail point plus the current body is sampled with 18 offsets: ±3 horizontally
            // at heights -0.5 and 1.5.
            List<Vec3> points = new ArrayList<>(trail); points.add(centipede.position());
            for (Vec3 center : points) for (double dx : new double[] { -3.0D, 0.0D, 3.0D })
            for (double dy : new double[] { -0.5D, 1.5D }) for (double dz : new double[] { -3.0D, 0.0D, 3.0D }) {
                Vec3 at = center.add(dx, dy, dz), toCentipede = at.subtract(camera.position());
                if (toCentipede.lengthSqr() < 9.0D) return false;
                if (toCentipede.normalize().dot(camera.look()) < -0.30D) continue;
                boolean loaded = true;
                for (int x = (int) Math.floor(Math.min(at.x, camera.position().x)) >> 4; x <= ((int) Math.floor(Math.max(at.x, camera.position().x)) >> 4); x++)
                    for (int z = (int) Math.floor(Math.min(at.z, camera.position().z)) >> 4; z <= ((int) Math.floor(Math.max(at.z, camera.position().z)) >> 4); z++)
                        if (!level.hasChunk(x, z)) loaded = false;
                if (!loaded) return false;  // unloaded geometry is not a cover
                if (level.clip(new ClipContext(camera.position(), at, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getType() == HitResult.Type.MISS) return false;
            }
        }
        return true;
    }

    private MineEncounter() {}
}
