/*
 * Tracks one active NightNpc for the whole server in the persisted NightNpcState, which holds its
 * id, expiry, next roll time, dimension and position, and spawns, steers and removes NPCs around
 * that record. New NPCs come from a timed roll on the server tick, a roll once a player has slept
 * ten ticks, and the public spawn methods. Each of these goes through spawn, whose addFreshEntity
 * fires the join handler; that handler dismisses any other NightNpc and claims the active slot.
 * actorTick and the server tick both end the visit through dismiss. All times are overworld game
 * ticks from now.
 */
package dev.nightfall.npc;

import dev.nightfall.Nightfall;
import dev.nightfall.story.StoryTravel;
import dev.nightfall.world.NightRules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "nightfall")
public final class NightNpcDirector {
    /**
     * Speed modifier passed to moveTo only when following the owner along a path; wandering near
     * home uses a fixed 0.65 instead.
     */
    private static final double FOLLOW_SPEED = Math.sqrt(0.13) / 0.2;
    /**
     * Players whose current sleep has already had its spawn roll, so each sleep rolls once. An
     * entry is dropped when the player is seen awake on a server tick, wakes, logs out, or the
     * server stops. It is held only in memory, not in NightNpcState.
     */
    private static final Set<UUID> SLEEP_ROLLED = new HashSet<>();

    private NightNpcDirector() {
    }

    /**
     * Shared clock for every stored timestamp here (expires, nextRoll, NightArrivalUntil,
     * NightNextWander). It is read from the overworld, so it gives the same value whichever level
     * the NPC is in.
     */
    public static long now(MinecraftServer server) {
        return server.overworld().getGameTime();
    }

    /**
     * True at night in the level or wherever the sky is hidden; it gates spawning at home and
     * following the owner.
     */
    public static boolean shelteredOrNight(ServerLevel level, BlockPos position) {
        return NightRules.isNight(level) || !level.canSeeSky(position);
    }

    /**
     * Pushes the expiry a full lifetime() past now, but only for the NPC the state names as
     * active.
     */
    public static void touch(NightNpc npc) {
        NightNpcState state = NightNpcState.get(npc.getServer());
        if (npc.getUUID().equals(state.active)) {
            state.expires = now(npc.getServer()) + state.lifetime();
            state.setDirty();
        }
    }

    /**
     * Ends the current visit: clears the active id and marks the state initialized, so a later
     * disk load is not adopted. It schedules the next roll rollSeconds later (seconds times 20, so
     * 30 gives 600 ticks), then closes and discards every loaded NightNpc in every level.
     */
    public static void dismiss(MinecraftServer server) {
        NightNpcState state = NightNpcState.get(server);
        state.active = null;
        state.initialized = true;
        state.expires = 0L;
        state.nextRoll = now(server) + state.rollSeconds * 20L;
        state.setDirty();
        for (ServerLevel level : server.getAllLevels()) {
            for (NightNpc npc : level.getEntities(Nightfall.NIGHT_NPC.get(), entity -> true)) {
                // Discarding fires the removed handler, which finds active already null and so
                // leaves the nextRoll set above unchanged.
                npc.social.close();
                npc.discard();
            }
        }
    }

    /**
     * Runs after the other listeners of this event. An NPC read from disk is kept only if it is
     * the active one and an unacquainted visit has not run out; a newly created one replaces
     * whatever was active.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void join(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof NightNpc npc) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        NightNpcState state = NightNpcState.get(level.getServer());
        // The first position seen becomes home if spawn did not already store one.
        if (!npc.getPersistentData().contains("NightHome")) {
            npc.getPersistentData().putLong("NightHome", npc.blockPosition().asLong());
        }
        if (event.loadedFromDisk()) {
            // A state that has never been set up adopts the first NightNpc loaded from disk
            // instead of discarding it.
            if (!state.initialized) {
                state.initialized = true;
                state.active = npc.getUUID();
                state.expires = now(level.getServer()) + state.lifetime();
                state.setDirty();
            }
            if (!npc.getUUID().equals(state.active)
                    || (!state.acquainted() && now(level.getServer()) >= state.expires)) {
                // Cancelling stops the entity from joining, and discard marks it removed.
                event.setCanceled(true);
                npc.discard();
                return;
            }
        } else {
            // Removes every NightNpc already in a level and restarts the roll timer before this
            // one becomes active.
            dismiss(level.getServer());
            state.active = npc.getUUID();
            state.expires = now(level.getServer()) + state.lifetime();
            state.setDirty();
        }
        remember(npc, state);
    }

    /**
     * Stores dimension and block position so the server tick can look for players near the last
     * known spot even when the NPC is unloaded. The state is dirtied only when either value
     * changes.
     */
    private static void remember(NightNpc npc, NightNpcState state) {
        String dimension = npc.level().dimension().location().toString();
        long position = npc.blockPosition().asLong();
        if (!dimension.equals(state.activeDimension) || position != state.activePosition) {
            state.activeDimension = dimension;
            state.activePosition = position;
            state.setDirty();
        }
    }

    // Any living, non-spectating player within 96 blocks.
    private static boolean nearbyPlayer(ServerLevel level, BlockPos position) {
        return level.players().stream().anyMatch(player -> player.isAlive()
                && !player.isSpectator()
                && player.distanceToSqr(Vec3.atCenterOf(position)) <= 96.0 * 96.0);
    }

    /**
     * True when origin is itself sheltered or it is night. Otherwise it scans the 17 by 9 by 17
     * box around origin (2601 positions) for a loaded, sky-hidden spot that passes the safe check.
     */
    private static boolean suitableSurroundings(ServerLevel level, BlockPos origin) {
        if (shelteredOrNight(level, origin)) {
            return true;
        }
        for (BlockPos position : BlockPos.betweenClosed(
                origin.offset(-8, -4, -8), origin.offset(8, 4, 8))) {
            if (level.hasChunkAt(position)
                    && !level.canSeeSky(position)
                    && safe(level, position)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only destroying removals count, so an NPC unloaded with its chunk stays active and can come
     * back through the join handler. A killed or discarded active NPC frees the slot and restarts
     * the roll timer.
     */
    @SubscribeEvent
    public static void removed(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof NightNpc npc
                && event.getLevel() instanceof ServerLevel level
                && npc.getRemovalReason() != null
                && npc.getRemovalReason().shouldDestroy()) {
            NightNpcState state = NightNpcState.get(level.getServer());
            npc.social.close();
            if (npc.getUUID().equals(state.active)) {
                state.active = null;
                state.nextRoll = now(level.getServer()) + state.rollSeconds * 20L;
                state.setDirty();
            }
        }
    }

    /**
     * Runs the NPC's behaviour each tick in this order: ownership and expiry checks, a
     * once-per-second presence check, social and companion ticks, then bed waiting, following the
     * owner, or wandering near home. Each early return skips all later steps for that tick.
     */
    public static void actorTick(NightNpc npc) {
        ServerLevel level = (ServerLevel) npc.level();
        NightNpcState state = NightNpcState.get(level.getServer());
        // A NightNpc that is not the active one removes itself.
        if (!npc.getUUID().equals(state.active)) {
            npc.social.close();
            npc.discard();
            return;
        } else if (!state.acquainted() && now(level.getServer()) >= state.expires) {
            dismiss(level.getServer());
            return;
        }
        if (npc.tickCount % 20 == 0) {
            remember(npc, state);
            // An acquainted visit ends when no player is within 96 blocks, or when the arrival
            // grace time is over and the spot is neither sheltered nor at night. getLong gives 0
            // for a missing key, so NPCs that did not come from an arrival have their surroundings
            // checked at once.
            if (state.acquainted()
                    && (!nearbyPlayer(level, npc.blockPosition())
                    || (now(level.getServer()) >= npc.getPersistentData().getLong("NightArrivalUntil")
                    && !suitableSurroundings(level, npc.blockPosition())))) {
                dismiss(level.getServer());
                return;
            }
        }
        // social.tick can remove the NPC, so removal is checked before anything else runs.
        npc.social.tick();
        if (npc.isRemoved()) {
            return;
        }
        NightNpcCompanion.tick(npc);
        if (npc.social.movementPaused()) {
            npc.getNavigation().stop();
            return;
        }
        CompoundTag data = npc.getPersistentData();
        // While the owner sleeps, the NPC stands still and watches them. The flag is cleared once
        // the owner is offline, in another level or awake, and movement then continues in this
        // same tick.
        if (data.getBoolean("NightBedWaiting")) {
            ServerPlayer waitingOwner = data.hasUUID("NightOwner")
                    ? level.getServer().getPlayerList().getPlayer(data.getUUID("NightOwner"))
                    : null;
            if (waitingOwner == null || waitingOwner.level() != level || !waitingOwner.isSleeping()) {
                data.putBoolean("NightBedWaiting", false);
            } else {
                npc.focus(waitingOwner, 60);
                npc.getLookControl().setLookAt(waitingOwner, 6.0F, 4.0F);
                npc.getNavigation().stop();
                return;
            }
        }
        // Until gifts unlock the NPC stays put; removing NightNextWander makes wandering start
        // with a fresh delay once they do.
        if (!state.giftsUnlocked()) {
            npc.getNavigation().stop();
            data.remove("NightNextWander");
            return;
        }
        // Following and wandering are decided once a second, and only for an NPC with a home.
        if (npc.tickCount % 20 != 0 || !data.contains("NightHome")) {
            return;
        }
        BlockPos home = BlockPos.of(data.getLong("NightHome"));
        ServerPlayer owner = NightNpcCompanion.owner(npc);
        if (owner != null) {
            // Following needs both owner and NPC to be sheltered or in night, and stops within 3
            // blocks (squared distance 9).
            if (!shelteredOrNight(level, owner.blockPosition())
                    || !shelteredOrNight(level, npc.blockPosition())
                    || npc.distanceToSqr(owner) <= 9.0) {
                npc.getNavigation().stop();
                return;
            }
            // A null path means the owner is unreachable, so the NPC stops.
            Path path = npc.getNavigation().createPath(owner, 0);
            boolean underground = path != null;
            // During the day, only follow along paths that stay out of the open sky.
            if (underground && !NightRules.isNight(level)) {
                for (int node = 0; node < path.getNodeCount(); node++) {
                    if (level.canSeeSky(path.getNode(node).asBlockPos())) {
                        underground = false;
                        break;
                    }
                }
            }
            if (underground) {
                npc.getNavigation().moveTo(path, FOLLOW_SPEED);
            } else {
                npc.getNavigation().stop();
            }
            return;
        }
        // A walk in progress is left alone while within 12 blocks of home (144 squared). One that
        // strayed further falls through and is replaced by a target near home once the wander
        // timer allows.
        if (!npc.getNavigation().isDone() && npc.distanceToSqr(Vec3.atBottomCenterOf(home)) < 144.0) {
            return;
        }
        long now = now(level.getServer());
        // The first pass only schedules. Each wander waits 200 plus nextInt(201) ticks, so 200 to
        // 400 ticks, or 10 to 20 seconds.
        if (!data.contains("NightNextWander")) {
            data.putLong("NightNextWander", now + 200L + level.random.nextInt(201));
            return;
        } else if (now < data.getLong("NightNextWander")) {
            return;
        }
        data.putLong("NightNextWander", now + 200L + level.random.nextInt(201));
        // The target is up to 6 blocks from home on each horizontal axis, with a floor searched up
        // to 4 blocks up or down. If none is found, the NPC waits for the next timer.
        BlockPos candidate = home.offset(level.random.nextInt(13) - 6,
                0, level.random.nextInt(13) - 6);
        BlockPos floor = findFloor(level, candidate, 4);
        if (floor != null) {
            npc.getNavigation().moveTo(floor.getX() + 0.5D, floor.getY(), floor.getZ() + 0.5D, 0.65D);
        }
    }

    /**
     * Runs after every server tick: ends expired or abandoned visits, runs the per-sleep bed roll,
     * then the timed spawn roll.
     */
    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        NightNpcState state = NightNpcState.get(server);
        long now = now(server);
        if (state.active != null && !state.acquainted() && now >= state.expires) {
            dismiss(server);
        } else if (state.active != null && state.acquainted() && now % 20L == 0L && !state.activeDimension.isEmpty()) {
            for (ServerLevel level : server.getAllLevels()) {
                if (!level.dimension().location().toString().equals(state.activeDimension)) continue;
                if (level.getEntity(state.active) == null && !nearbyPlayer(level, BlockPos.of(state.activePosition))) {
                    dismiss(server);
                }
                break;
            }
        }
        // SLEEP_ROLLED.add returns false on a second try, so a sleep gets one roll once the timer
        // reaches 10 ticks. A player whose intro count is 0 uses sleepChance and others use
        // repeatSleepChance. A bed spawn may replace an active NPC, since spawn lets bed origins
        // through.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!player.isSleeping()) {
                SLEEP_ROLLED.remove(player.getUUID());
            } else if (state.enabled
                    && eligible(player)
                    && player.getSleepTimer() >= 10
                    && SLEEP_ROLLED.add(player.getUUID())) {
                double chance = state.intro(player.getUUID()) == 0
                        ? state.sleepChance : state.repeatSleepChance;
                if (player.getRandom().nextDouble() < chance) {
                    spawnBed(player);
                }
            }
        }
        // The timed roll runs only while enabled, with no active NPC, and once nextRoll is
        // reached.
        if (!state.enabled || state.active != null || now < state.nextRoll) {
            return;
        }
        // The next roll is scheduled before trying, so a round with no spawn still waits a full
        // period.
        state.nextRoll = now + state.rollSeconds * 20L;
        state.setDirty();
        List<ServerPlayer> candidates = new ArrayList<>(server.getPlayerList().getPlayers());
        // The seed comes from the overworld random, so the order in which players are tried varies
        // from roll to roll.
        Collections.shuffle(candidates, new Random(server.overworld().random.nextLong()));
        for (ServerPlayer player : candidates) {
            if (!eligible(player) || player.isSleeping()
                    || player.getRandom().nextDouble() >= state.chance()) {
                continue;
            }
            // An introduced player at Y 20 or above is visited at home. Otherwise an underground
            // spawn is tried first, and an introduced player falls back to home if it fails. The
            // first success ends the round.
            boolean familiar = state.intro(player.getUUID()) > 0;
            if (familiar && player.getY() >= 20.0) {
                if (spawnHome(player)) break;
            } else if (spawnUnderground(player) || familiar && spawnHome(player)) {
                break;
            }
        }
    }

    /**
     * Living players not in creative or spectator mode, standing in the overworld.
     */
    private static boolean eligible(ServerPlayer player) {
        return player.isAlive()
                && !player.isCreative()
                && !player.isSpectator()
                && player.level().dimension().equals(Level.OVERWORLD);
    }

    /**
     * Makes 64 random tries within 16 blocks horizontally and 6 vertically, keeping spots below Y
     * 20, at least 4 blocks away and passing the safe check. The first kept spot with raw light 0
     * in both its blocks is used and also becomes home; a lit spot just uses up a try.
     */
    public static boolean spawnUnderground(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        if (!level.dimension().equals(Level.OVERWORLD)) {
            return false;
        }
        for (int attempt = 0; attempt < 64; attempt++) {
            BlockPos position = player.blockPosition().offset(
                    level.random.nextInt(33) - 16,
                    level.random.nextInt(13) - 6,
                    level.random.nextInt(33) - 16);
            if (position.getY() >= 20 || player.distanceToSqr(Vec3.atBottomCenterOf(position)) < 16.0
                    || !safe(level, position)) {
                continue;
            }
            if (level.getMaxLocalRawBrightness(position) == 0
                    && level.getMaxLocalRawBrightness(position.above()) == 0) {
                return spawn(level, position, player, "underground", position);
            }
        }
        return false;
    }

    public static boolean spawnHome(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        if (!level.dimension().equals(Level.OVERWORLD)) {
            return false;
        }
        // Home is the world spawn unless the player's overworld respawn point is a bed in a loaded
        // chunk.
        BlockPos home = level.getSharedSpawnPos();
        BlockPos respawn = player.getRespawnPosition();
        if (player.getRespawnDimension().equals(Level.OVERWORLD)
                && respawn != null
                && level.hasChunkAt(respawn)
                && level.getBlockState(respawn).getBlock() instanceof BedBlock) {
            home = respawn;
        }
        if (!level.hasChunkAt(home) || player.distanceToSqr(Vec3.atCenterOf(home)) > 96.0 * 96.0) {
            return false;
        }
        // Makes 48 tries up to 12 blocks from home horizontally and one block above it, each
        // searched 8 blocks up and down. A floor is kept if it is sheltered or at night and at
        // least 3 blocks from the player.
        for (int attempt = 0; attempt < 48; attempt++) {
            BlockPos candidate = home.offset(level.random.nextInt(25) - 12,
                    1, level.random.nextInt(25) - 12);
            BlockPos floor = findFloor(level, candidate, 8);
            if (floor == null || !shelteredOrNight(level, floor)
                    || player.distanceToSqr(Vec3.atBottomCenterOf(floor)) < 9.0) {
                continue;
            }
            return spawn(level, floor, player, "home", home);
        }
        return false;
    }

    /**
     * Needs the player to have slept 10 ticks in the overworld. It tries the block past the foot
     * end, then each side of the foot, each searched one block up and down; the bed becomes home.
     */
    public static boolean spawnBed(ServerPlayer player) {
        if (!player.isSleeping()
                || player.getSleepTimer() < 10
                || !player.level().dimension().equals(Level.OVERWORLD)) {
            return false;
        }

        ServerLevel level = player.serverLevel();
        BlockPos bed = player.getSleepingPos().orElse(null);
        if (bed == null) {
            return false;
        }
        BlockState bedState = level.getBlockState(bed);
        if (!(bedState.getBlock() instanceof BedBlock)) {
            return false;
        }
        // FACING points from foot to head, so from a head block the foot is one step the opposite
        // way.
        Direction facing = bedState.getValue(BedBlock.FACING);
        BlockPos foot = bedState.getValue(BedBlock.PART) == BedPart.HEAD
                ? bed.relative(facing.getOpposite()) : bed;
        for (BlockPos candidate : List.of(
                foot.relative(facing.getOpposite()),
                foot.relative(facing.getClockWise()),
                foot.relative(facing.getCounterClockWise()))) {
            BlockPos floor = findFloor(level, candidate, 1);
            if (floor != null) {
                return spawn(level, floor, player, "bed", bed);
            }
        }
        return false;
    }

    /**
     * Fails for a dead player or a level StoryTravel.special marks; there is no overworld check.
     * Ring d holds 8d positions, so distance 2 checks 16, each with a floor search 4 blocks up and
     * down. The floor found becomes home.
     */
    public static boolean spawnArrival(ServerPlayer player) {
        if (!player.isAlive() || StoryTravel.special(player.level())) {
            return false;
        }
        ServerLevel level = player.serverLevel();
        // Search outward ring by ring, starting two blocks from the player.
        for (int distance = 2; distance <= 8; distance++) {
            for (int dx = -distance; dx <= distance; dx++) {
                for (int dz = -distance; dz <= distance; dz++) {
                    // Interior positions belong to smaller rings already searched, so only the
                    // ring's edge is tried.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != distance) {
                        continue;
                    }
                    BlockPos floor = findFloor(level,
                            player.blockPosition().offset(dx, 0, dz), 4);
                    if (floor != null) {
                        return spawn(level, floor, player, "arrival", floor);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds the NPC facing its owner and adds it. Bed and arrival spawns go ahead even with an
     * NPC active. addFreshEntity then fires the join handler, which dismisses the old NPC and
     * makes this one active.
     */
    private static boolean spawn(ServerLevel level, BlockPos position, ServerPlayer owner,
                                 String origin, BlockPos home) {
        if (!origin.equals("bed") && !origin.equals("arrival")
                && NightNpcState.get(level.getServer()).active != null) {
            return false;
        }
        NightNpc npc = Nightfall.NIGHT_NPC.get().create(level);
        double dx = owner.getX() - (position.getX() + 0.5);
        double dz = owner.getZ() - (position.getZ() + 0.5);
        // Yaw 0 faces +Z: with the owner one block along +Z, dx 0 and dz 1 give atan2 of 90
        // degrees and yaw 0.
        float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        npc.moveTo(position.getX() + 0.5, position.getY(), position.getZ() + 0.5, yaw, 0.0F);
        npc.setYHeadRot(yaw);
        npc.yBodyRot = yaw;
        CompoundTag data = npc.getPersistentData();
        data.putUUID("NightOwner", owner.getUUID());
        data.putLong("NightHome", home.asLong());
        data.putString("NightOrigin", origin);
        // While this is set and the owner sleeps, actorTick holds the NPC still.
        data.putBoolean("NightBedWaiting", origin.equals("bed"));
        if (origin.equals("arrival")) {
            // 1200 ticks, or 60 seconds, before actorTick checks an acquainted arrival NPC's
            // surroundings.
            data.putLong("NightArrivalUntil",
                    now(level.getServer()) + 60L * 20L);
        }
        npc.focus(owner, 100);
        return level.addFreshEntity(npc);
    }

    /**
     * Requires both blocks loaded, inside the world border, above the build floor, a sturdy top
     * face below, no fluid in either block, and a centred box 0.54 wide and 1.63 tall touching no
     * blocks and no living, non-spectating entity.
     */
    public static boolean safe(ServerLevel level, BlockPos position) {
        if (!level.hasChunkAt(position) || !level.hasChunkAt(position.above())
                || !level.getWorldBorder().isWithinBounds(position)
                || position.getY() <= level.getMinBuildHeight()) {
            return false;
        }
        if (!level.getBlockState(position.below()).isFaceSturdy(level, position.below(), Direction.UP)
                || !level.getFluidState(position).isEmpty()
                || !level.getFluidState(position.above()).isEmpty()) {
            return false;
        }
        AABB box = new AABB(position.getX() + 0.23, position.getY(), position.getZ() + 0.23,
                position.getX() + 0.77, position.getY() + 1.63, position.getZ() + 0.77);
        return level.noCollision(box)
                && level.getEntities((Entity) null, box, entity -> entity.isAlive()
                && !entity.isSpectator()).isEmpty();
    }

    // Checks the given height first, then alternately above and below it.
    private static BlockPos findFloor(ServerLevel level, BlockPos center, int range) {
        for (int offset = 0; offset <= range; offset++) {
            // Offset 0 is tried once and later offsets try above and then below, so range 1 checks
            // y, y+1 and y-1, and any range checks 2 times range plus 1 heights.
            for (int direction : offset == 0 ? new int[]{1} : new int[]{1, -1}) {
                BlockPos candidate = center.offset(0, offset * direction, 0);
                if (safe(level, candidate)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * An unacquainted bed-waiting NPC owned by this player is dismissed when the wake does not
     * update the level or it is already day. Otherwise only its waiting flag is cleared.
     */
    @SubscribeEvent
    public static void wake(PlayerWakeUpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        SLEEP_ROLLED.remove(player.getUUID());
        NightNpcState state = NightNpcState.get(player.getServer());
        if (state.active == null) {
            return;
        }
        for (ServerLevel level : player.getServer().getAllLevels()) {
            // Only the level holding the active NPC matters; if that NPC is not waiting for this
            // player, the handler stops.
            if (!(level.getEntity(state.active) instanceof NightNpc npc)) {
                continue;
            }
            CompoundTag data = npc.getPersistentData();
            if (!data.getBoolean("NightBedWaiting")
                    || !data.hasUUID("NightOwner")
                    || !data.getUUID("NightOwner").equals(player.getUUID())) {
                return;
            }
            if (!state.acquainted() && (!event.updateLevel() || level.isDay())) {
                dismiss(player.getServer());
            } else {
                data.putBoolean("NightBedWaiting", false);
            }
        }
    }

    /**
     * Drops the player's roll entry so it does not outlive the session.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        SLEEP_ROLLED.remove(event.getEntity().getUUID());
    }

    /**
     * Empties the in-memory roll set so nothing carries into a later server start in the same
     * process.
     */
    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        SLEEP_ROLLED.clear();
    }
}
