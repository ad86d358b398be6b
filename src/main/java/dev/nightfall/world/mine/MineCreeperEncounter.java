/*
 * Saves per-level creeper ghost state and drives spawning. tick adopts a new run id by clearing
 * everything, clears ghosts when the run is not eligible, counts the cooldown down, and calls
 * spawn while the actor count is below cap. spawn and relocate share place: it searches a shuffled
 * grid for a hidden spot 8–64 blocks from the nearest run player, testing each spot with a probe
 * ghost that is never added to the level. Events removes a ghost's id from actors when it leaves
 * the level destroyed.
 */
package dev.nightfall.world.mine;

import dev.nightfall.Nightfall;
import dev.nightfall.monster.creeperghost.CreeperGhost;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/** Saved state of the mine's creeper ghosts: switch, spawn cooldown and the
 *  tracked actors. Up to five ghosts, seven from stage 5 on. */
public final class MineCreeperEncounter extends SavedData {
    /**
     * CAP also limits how many actor ids load reads back.
     */
    public static final int CAP = 7;
    public static int cap(MineRun run) {
        return run.stage >= 5 ? CAP : 5;
    }

    /**
     * Defaults to true, so new data and saves without the key start enabled.
     */
    public boolean enabled = true;
    /** Ticks until the next spawn attempt. */
    public int cooldown;
    /**
     * Id of the run the tracked actors belong to; when it differs from the run's id, tick and
     * place clear everything and adopt the new id.
     */
    private String run = "";
    public final Set<UUID> actors = new HashSet<>();

    public static MineCreeperEncounter get(ServerLevel level) {
        // Stored under "nightfall_mine_creeper" in the level's data storage; a fresh instance is
        // made when nothing is saved.
        return level.getDataStorage().computeIfAbsent(new Factory<>(
                MineCreeperEncounter::new, MineCreeperEncounter::load), "nightfall_mine_creeper");
    }

    private static MineCreeperEncounter load(CompoundTag tag, HolderLookup.Provider registries) {
        MineCreeperEncounter data = new MineCreeperEncounter();
        // A save without the Enabled key loads as enabled.
        data.enabled = !tag.contains("Enabled") || tag.getBoolean("Enabled");
        data.run = tag.getString("Run");
        data.cooldown = Math.max(0, tag.getInt("Cooldown"));
        ListTag actors = tag.getList("Actors", Tag.TAG_COMPOUND);
        // Reads at most CAP entries and skips any entry without an Id.
        for (int i = 0; i < Math.min(CAP, actors.size()); i++) {
            if (actors.getCompound(i).hasUUID("Id")) data.actors.add(actors.getCompound(i).getUUID("Id"));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("Enabled", enabled);
        tag.putString("Run", run);
        tag.putInt("Cooldown", cooldown);
        ListTag actors = new ListTag();
        // Writes every tracked id; load keeps only the first CAP of them.
        for (UUID id : this.actors) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", id);
            actors.add(entry);
        }
        tag.put("Actors", actors);
        return tag;
    }

    public static void clear(ServerLevel level) {
        // Discard rather than kill: the ghosts simply vanish.
        for (CreeperGhost ghost : level.getEntities(Nightfall.CREEPER_GHOST.get(), entity -> true)) ghost.discard();
        MineCreeperEncounter data = get(level);
        data.actors.clear();
        data.cooldown = 0;
        data.setDirty();
    }

    public static void tick(ServerLevel level) {
        MineCreeperEncounter data = get(level);
        MineRun run = MineRun.get(level);
        if (!data.run.equals(run.id)) {
            clear(level);
            data.run = run.id;
            data.setDirty();
        }
        // An ineligible run clears the tracked ghosts but does not touch the cooldown.
        if (!run.running() || run.stage < 3 || !data.enabled
                || level.getDifficulty() == Difficulty.PEACEFUL) {
            if (!data.actors.isEmpty()) clear(level);
            return;
        }
        if (data.cooldown > 0) {
            --data.cooldown;
            data.setDirty();
            return;
        }
        // The cooldown is reset whether or not spawn succeeded: nextInt(201) gives 0–200, so the
        // next try is 100–300 ticks later.
        if (data.actors.size() < cap(run)) {
            spawn(level);
            data.cooldown = 100 + level.random.nextInt(201);
            data.setDirty();
        }
    }

    /** Places a new ghost at a hidden spot near the run's players. */
    public static boolean spawn(ServerLevel level) {
        return place(level, null);
    }

    /** Moves an idle, hidden ghost to another hidden spot by teleporting it,
     *  without re-adding it to the level. */
    public static boolean relocate(ServerLevel level, CreeperGhost actor) {
        // Refuses when the mechanic is off, a fuse is lit, or hiddenPosition rejects the ghost's
        // bounding-box centre at radius 1.2.
        if (!actor.isMechanicEnabled() || actor.fuse() > 0
                || !MineEncounter.hiddenPosition(level, actor.getBoundingBox().getCenter(), 1.2)) {
            return false;
        }
        return place(level, actor);
    }

    private static boolean place(ServerLevel level, CreeperGhost moving) {
        MineCreeperEncounter data = get(level);
        MineRun run = MineRun.get(level);
        if (!data.enabled || !run.running() || run.stage < 3
                || level.getDifficulty() == Difficulty.PEACEFUL) return false;
        if (!data.run.equals(run.id)) {
            clear(level);
            data.run = run.id;
            data.setDirty();
        }
        // Relocation skips the cap check because the moving ghost is already counted.
        if (moving == null && data.actors.size() >= cap(run)) return false;
        // Only run members who are alive and in neither creative nor spectator mode anchor the
        // distance check.
        List<ServerPlayer> players = level.players().stream()
                .filter(player -> run.players.contains(player.getUUID()) && player.isAlive()
                        && !player.isCreative() && !player.isSpectator())
                .toList();
        if (players.isEmpty()) return false;

        // Candidate spots on an 8-block grid on every storey, visited in random order.
        ArrayList<BlockPos> candidates = new ArrayList<>();
        // Spots lie every 8 blocks from -GRID_RADIUS up to GRID_RADIUS on each storey; the shuffle
        // is seeded from level.random.
        for (int y : MineChunkGenerator.STOREYS) {
            for (int x = -MineLayout.GRID_RADIUS; x <= MineLayout.GRID_RADIUS; x += 8) {
                for (int z = -MineLayout.GRID_RADIUS; z <= MineLayout.GRID_RADIUS; z += 8) {
                    candidates.add(new BlockPos(x, y, z));
                }
            }
        }
        java.util.Collections.shuffle(candidates,
                new java.util.Random(level.random.nextLong()));
        for (BlockPos pos : candidates) {
            // Skips spots that are unloaded, outside the world border, lack a sturdy floor or hold
            // fluid.
            if (!level.hasChunkAt(pos) || !level.getWorldBorder().isWithinBounds(pos)
                    || !level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
                    || !level.getFluidState(pos).isEmpty()) continue;
            Vec3 at = Vec3.atBottomCenterOf(pos);
            // A relocated ghost must move at least 8 blocks.
            if (moving != null && moving.position().distanceToSqr(at) < 8.0 * 8.0) continue;
            double nearest = players.stream()
                    .mapToDouble(player -> player.position().distanceToSqr(at))
                    .min().orElse(0.0);
            // Keep between 8 and 64 blocks from the nearest player.
            if (nearest < 64.0 || nearest > 64.0 * 64.0) continue;
            // The probe ghost is bound and placed with a random yaw so the collision and
            // visibility checks run on a real bounding box; it is discarded whenever a check
            // fails.
            CreeperGhost ghost = Nightfall.CREEPER_GHOST.get().create(level);
            ghost.bind(level);
            ghost.moveTo(at.x, at.y, at.z, level.random.nextFloat() * 360.0f, 0.0f);
            if (!level.noCollision(ghost) || !level.isUnobstructed(ghost)
                    || !MineEncounter.hiddenPosition(level, at.add(0.0, 0.9, 0.0), 0.6)) {
                ghost.discard();
                continue;
            }
            if (moving != null) {
                // The probe ghost was never added; drop it and move the existing one.
                ghost.discard();
                // Navigation and velocity are cleared so the old path does not carry on after the
                // teleport.
                moving.getNavigation().stop();
                moving.teleportTo(at.x, at.y, at.z);
                moving.setDeltaMovement(Vec3.ZERO);
                moving.resetHits();
                return true;
            }
            // If the level refuses the entity, the search moves on to the next spot.
            if (!level.addFreshEntity(ghost)) continue;
            data.actors.add(ghost.getUUID());
            data.setDirty();
            return true;
        }
        return false;
    }

    @EventBusSubscriber(modid = "nightfall")
    public static final class Events {
        @SubscribeEvent
        public static void removed(EntityLeaveLevelEvent event) {
            // Only removal reasons that destroy the entity count, so ghosts that are merely
            // unloaded stay tracked.
            if (!(event.getEntity() instanceof CreeperGhost ghost)
                    || !(event.getLevel() instanceof ServerLevel level)
                    || ghost.getRemovalReason() == null || !ghost.getRemovalReason().shouldDestroy())
                return;
            MineCreeperEncounter data = get(level);
            data.actors.remove(ghost.getUUID());
            data.setDirty();
        }
    }
}
