/*
 * Keeps per-mine saved state for one Ender Ghost at a time: the actor's UUID, a spawn cooldown,
 * tunable timers and the id of the MineRun it belongs to. On each call, tick wipes ghosts when the
 * run changes or the encounter is not allowed, counts the cooldown down and calls spawn when it
 * reaches zero. spawn picks a hidden floor spot near a run player, and the Events listener retires
 * the actor when it is destroyed so the cooldown starts again.
 */
package dev.nightfall.world.mine;

import dev.nightfall.Nightfall;
import dev.nightfall.monster.enderghost.EnderGhost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/** Saved state and spawning of the Ender Ghost encounter in the Mine. */
public final class MineEnderEncounter extends SavedData {
    public boolean enabled = true;
    /**
     * Timers in ticks: 45 seconds idle, 15 seconds chase and 5 seconds before a respawn.
     */
    public int idleTicks = 45 * 20, chaseTicks = 15 * 20, respawnTicks = 5 * 20;
    public UUID actor; public int cooldown;
    /**
     * Id of the MineRun this state last saw; a different id makes tick wipe the encounter.
     */
    private String run = "";

    public static MineEnderEncounter get(ServerLevel mine) {
        return mine.getDataStorage().computeIfAbsent(new SavedData.Factory<>(MineEnderEncounter::new,
            (tag, lookup) -> {
                // A missing Enabled entry loads as true, matching the field default.
                MineEnderEncounter data = new MineEnderEncounter(); data.enabled = !tag.contains("Enabled") || tag.getBoolean("Enabled");
                data.run = tag.getString("Run"); data.cooldown = tag.getInt("Cooldown");
                if (tag.hasUUID("Actor")) data.actor = tag.getUUID("Actor");
                // Loaded timers are clamped to 20 to 12000 ticks (1 second to 10 minutes); respawn
                // may go down to 0.
                if (tag.contains("Idle")) data.idleTicks = Math.clamp(tag.getInt("Idle"), 20, 12_000);
                if (tag.contains("Chase")) data.chaseTicks = Math.clamp(tag.getInt("Chase"), 20, 12_000);
                if (tag.contains("Respawn")) data.respawnTicks = Math.clamp(tag.getInt("Respawn"), 0, 12_000); return data; }), "nightfall_mine_ender");
    }

    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        tag.putBoolean("Enabled", enabled); tag.putString("Run", run); tag.putInt("Cooldown", cooldown);
        tag.putInt("Idle", idleTicks); tag.putInt("Chase", chaseTicks); tag.putInt("Respawn", respawnTicks);
        if (actor != null) tag.putUUID("Actor", actor); return tag;
    }

    /**
     * Ghosts other than the current actor are ignored, so their removal starts no cooldown.
     */
    public void retire(EnderGhost ghost, int delay) { if (ghost.getUUID().equals(actor)) { actor = null; cooldown = delay; setDirty(); } }

    public static void clear(ServerLevel mine) {
        MineEnderEncounter data = get(mine);
        for (EnderGhost ghost : mine.getEntities(Nightfall.ENDER_GHOST.get(), g -> true)) ghost.discard();
        // Removes every Ender Ghost in the level, not just the actor, then zeroes the cooldown.
        data.actor = null; data.cooldown = 0; data.setDirty();
    }

    public static void tick(ServerLevel mine) {
        MineEnderEncounter data = get(mine); MineRun run = MineRun.get(mine);
        // A new run id wipes ghosts left from the previous run.
        if (!data.run.equals(run.id)) { clear(mine); data.run = run.id; data.setDirty(); }
        // The encounter needs a running run at stage 3 or later, enabled state and non-peaceful
        // difficulty; otherwise any actor is removed.
        if (!run.running() || run.stage < 3 || !data.enabled || mine.getDifficulty() == Difficulty.PEACEFUL) {
            if (data.actor != null) clear(mine); return;
        }
        // While an actor is recorded nothing else happens; only retire or clear free the slot.
        if (data.actor != null) return;
        // When the cooldown is spent a spawn is tried, and a failure waits 20 ticks before the
        // next try.
        if (data.cooldown > 0) { data.cooldown--; data.setDirty(); }
        else if (!spawn(mine)) data.cooldown = 20;
    }

    public static boolean spawn(ServerLevel mine) {
        MineEnderEncounter data = get(mine); MineRun run = MineRun.get(mine);
        if (data.actor != null || !data.enabled || !run.running() || run.stage < 3 || mine.getDifficulty() == Difficulty.PEACEFUL) return false;
        List<ServerPlayer> players = mine.players().stream().filter(p -> run.players.contains(p.getUUID()) && p.isAlive()
            && !p.isCreative() && !p.isSpectator()).toList();
        if (players.isEmpty()) return false;
        List<BlockPos> candidates = new ArrayList<>();
        // Candidates lie every 8 blocks from -GRID_RADIUS to GRID_RADIUS, 13 × 13 = 169 per
        // storey.
        for (int y : MineChunkGenerator.STOREYS) for (int x = -MineLayout.GRID_RADIUS; x <= MineLayout.GRID_RADIUS; x += 8) for (int z = -MineLayout.GRID_RADIUS; z <= MineLayout.GRID_RADIUS; z += 8) candidates.add(new BlockPos(x, y, z));
        // Shuffling before a stable sort randomises the order inside each priority group.
        Collections.shuffle(candidates, new Random(mine.random.nextLong()));
        ServerPlayer anchor = players.get(mine.random.nextInt(players.size()));
        int anchorFloor = MineMap.floor(anchor.getY(), -1);
        // Orders candidates by the anchor player's storey first, then by distance band from that
        // player: within 20 blocks, within 32, then farther.
        candidates.sort(Comparator.<BlockPos>comparingInt(candidate -> candidate.getY() == MineChunkGenerator.STOREYS[anchorFloor] ? 0 : 1)
            .thenComparingInt(candidate -> { double d = anchor.position().distanceToSqr(Vec3.atBottomCenterOf(candidate));
                return d <= 20 * 20 ? 0 : d <= 32 * 32 ? 1 : 2; }));
        // Only a bounded number of candidates is probed per attempt.
        int probes = 0;
        for (BlockPos floor : candidates) {
            // At most 338 (26 × 13) candidates are probed per attempt.
            if (++probes > 26 * 13) break;
            if (!mine.hasChunkAt(floor) || !mine.getWorldBorder().isWithinBounds(floor)
                || !mine.getBlockState(floor.below()).isFaceSturdy(mine, floor.below(), Direction.UP)
                || !mine.getFluidState(floor).isEmpty()) continue;
            Vec3 at = Vec3.atBottomCenterOf(floor);
            double nearest = players.stream().mapToDouble(p -> p.position().distanceToSqr(at)).min().orElse(0.0);
            // Rejects spots closer than 8 or farther than 48 blocks from the nearest eligible
            // player.
            if (nearest < 8 * 8 || nearest > 48 * 48) continue;
            EnderGhost ghost = Nightfall.ENDER_GHOST.get().create(mine); ghost.bind(mine);
            ghost.moveTo(at.x, at.y, at.z, mine.random.nextFloat() * 360.0F, 0.0F);
            // The ghost must fit without collision, and points ±0.6 horizontally and ±3 vertically
            // around one block above the floor must be hidden from every nearby player.
            if (mine.noCollision(ghost) && mine.isUnobstructed(ghost)
                && MineEncounter.hiddenPosition(mine, at.add(0, 1.0D, 0), 0.6D)) {
                if (mine.addFreshEntity(ghost)) { data.actor = ghost.getUUID(); data.setDirty(); return true; }
                continue;
            }
            // A ghost that failed the checks is discarded before the next candidate.
            ghost.discard();
        }
        return false;
    }

    @EventBusSubscriber(modid = "nightfall")
    public static final class Events {
        @SubscribeEvent public static void removed(EntityLeaveLevelEvent event) {
            // Only removals that destroy the ghost count; a ghost that just unloads with its chunk
            // keeps the actor slot. The delay is the current respawnTicks.
            if (event.getEntity() instanceof EnderGhost ghost && event.getLevel() instanceof ServerLevel mine
                && ghost.isRemoved() && ghost.getRemovalReason() != null && ghost.getRemovalReason().shouldDestroy())
                get(mine).retire(ghost, get(mine).respawnTicks);
        }
    }
}
