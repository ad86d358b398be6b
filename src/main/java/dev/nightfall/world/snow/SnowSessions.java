/*
 * Queues players for entry into the Snow level and processes that queue at the start of each
 * server tick. Players outside the level start the entry transition, and players already inside
 * restart their session through enter. Entering saves the player's position in persistent data so
 * that leave can later search near it for a free spot. The shared transferring flag is raised
 * during every teleport so that the dimension-change handler does not queue the player again. When
 * the level is empty and not reserved, resetEmpty closes it, deletes its folder after checking the
 * path, and builds a fresh level with a new generator seed.
 */
package dev.nightfall.world.snow;

import com.mojang.logging.LogUtils;

import dev.nightfall.mixin.SnowBorderAccess;
import dev.nightfall.mixin.SnowBorderDelegateAccess;
import dev.nightfall.mixin.SnowServerAccess;
import dev.nightfall.story.StoryTravel;
import dev.nightfall.world.snow.dream.DreamInventory;
import dev.nightfall.world.snow.dream.DreamRun;
import dev.nightfall.world.snow.dream.DreamSetup;
import dev.nightfall.world.transition.SnowEntryTransition;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.border.BorderChangeListener;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Handles entering and leaving the Snow Cabin. */
@EventBusSubscriber(modid = "nightfall")
public final class SnowSessions {
    /**
     * Persistent-data key holding the saved return dimension, coordinates, yaw and pitch.
     */
    private static final String RETURN = "NightfallSnowReturn";
    /**
     * Player ids waiting for the next tick. Insertion order keeps them in request order, and
     * repeated requests from one player collapse into a single entry.
     */
    private static final Set<UUID> pending = new LinkedHashSet<>();
    /**
     * Players who get a chat notice if their entry fails. Each id is consumed the next time that
     * player's request is processed.
     */
    private static final Set<UUID> diagnosticRequests = new HashSet<>();
    /**
     * True only while teleport runs, so the dimension-change event raised by that teleport is not
     * treated as a new arrival.
     */
    private static boolean transferring;
    /**
     * Counts level recreations. resetEmpty increments it, and stop sets it back to zero.
     */
    private static long generation;

    public static long generation() { return generation; }
    public static boolean isTransferring() { return transferring; }

    public static void request(ServerPlayer p) { pending.add(p.getUUID()); }

    public static boolean pending(ServerPlayer p) { return pending.contains(p.getUUID()); }

    /**
     * Flags the player for a failure notice, then queues the entry as usual.
     */
    public static void requestDebug(ServerPlayer p) {
        diagnosticRequests.add(p.getUUID());
        request(p);
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent e) {
        // Static fields outlive a stopped server, so they are cleared here before any later server
        // in the same process runs.
        pending.clear();
        diagnosticRequests.clear();
        generation = 0;
        transferring = false;
    }

    /** Only queues the entry; never teleport from inside the dimension change itself. */
    @SubscribeEvent
    public static void changed(PlayerEvent.PlayerChangedDimensionEvent e) {
        // Skipping while transferring means only dimension changes not made by teleport queue an
        // entry.
        if (e.getEntity() instanceof ServerPlayer p && SnowWorldgen.isSnow(p.level()) && !transferring) request(p);
    }
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        // A player who logs in while already inside the Snow level is queued to go through entry
        // again.
        if (e.getEntity() instanceof ServerPlayer p && SnowWorldgen.isSnow(p.level())) request(p);
    }

    /** Process entry and presence transfers from the clean top-level server tick boundary. */
    @SubscribeEvent
    public static void tick(ServerTickEvent.Pre e) {
        MinecraftServer server = e.getServer();
        // Snapshot and clear first, so any request added while this tick is processed lands in the
        // empty set and runs next tick instead of changing this list.
        var requests = new ArrayList<>(pending);
        pending.clear();
        ServerLevel snow = server.getLevel(SnowWorldgen.KEY);
        // When every player in the Snow level is requesting entry, send them all back out first so
        // they re-enter a fresh cabin; those who cannot leave are dropped from this round.
        if (snow != null && !snow.players().isEmpty() && snow.players().stream().allMatch(p -> requests.contains(p.getUUID()))) {
            // Copied because leaving moves players out of the level, which changes the live list.
            // Players sent out here then take the transition branch below.
            for (ServerPlayer p : List.copyOf(snow.players()))
                if (!leave(p, false)) requests.remove(p.getUUID());
        }
        for (UUID id : requests) {
            // Removed whether or not the player is still online, so a flag never lasts beyond one
            // round.
            boolean diagnostics = diagnosticRequests.remove(id);
            ServerPlayer p = server.getPlayerList().getPlayer(id); if (p == null) continue;
            try {
                if (!SnowWorldgen.isSnow(p.level())) {
                    SnowEntryTransition.begin(p);
                    continue;
                }
                enter(p);
            }
            catch (Exception ex) { LogUtils.getLogger().error("Snow cabin entry failed", ex); if (diagnostics) p.sendSystemMessage(Component.translatable("text.nightfall.snow_sessions.150")); }
        }
    }

    /** Enters the Snow level directly, recreating it first when it is empty. */
    public static void enter(ServerPlayer p) throws IOException {
        // Remembers the origin before any reset or teleport, so the teleport-raised event and a
        // failed search both happen after it is stored.
        StoryTravel.rememberOrigin(p);
        var server = p.getServer(); ServerLevel old = server.getLevel(SnowWorldgen.KEY);
        if (old == null) throw new IOException("Snow dimension missing; restart after installing the mod");
        // Already inside the Snow level: only restart when nobody else is there and leaving works.
        if (SnowWorldgen.isSnow(p.level())) {
            // A player already inside stays put if others share the level or leaving fails.
            // Insiders keep the return point saved on their earlier entry, because remember runs
            // only for arrivals from outside.
            if (!leaveIfAlone(p, old)) return;
        } else remember(p);
        // A player who just left through leaveIfAlone has emptied the level, so their restart gets
        // a recreated level unless a transition has reserved it.
        ServerLevel target = old; if (old.players().isEmpty() && !SnowEntryTransition.reserved(old)) target = resetEmpty(server);
        // A null result throws, and tick catches the exception, logs it and notifies only flagged
        // players.
        Vec3 at = safeEntry(target, p); if (at == null) throw new IOException("No safe position at the trail entrance");
        DreamSetup.prepare(target);
        // The inventory is swapped before the teleport, and the player arrives facing yaw 0 and
        // pitch 0.
        DreamInventory.enter(p); teleport(p, target, at, 0, 0);
    }

    /** Teleport to a level and spawn point already prepared by the caller. */
    public static void enterPrepared(ServerPlayer p, ServerLevel target, Vec3 at) {
        // Unlike enter, no reset or safety search happens here, so the caller must supply a usable
        // level and position.
        StoryTravel.rememberOrigin(p);
        remember(p);
        // Swap inventories before the teleport.
        DreamInventory.enter(p);
        teleport(p, target, at, p.getYRot(), p.getXRot());
    }

    /**
     * Returns false when any other player is in the level. Otherwise it leaves with clear false,
     * which keeps the return tag and skips the DreamRun exit check.
     */
    private static boolean leaveIfAlone(ServerPlayer p, ServerLevel level) {
        if (level.players().stream().anyMatch(other -> other != p)) return false;
        return leave(p, false);
    }

    private static void remember(ServerPlayer p) {
        // Overwrites any earlier return point with the player's current dimension, position and
        // rotation.
        var t = new CompoundTag(); t.putString("Dimension", p.level().dimension().location().toString());
        t.putDouble("X", p.getX()); t.putDouble("Y", p.getY()); t.putDouble("Z", p.getZ());
        t.putFloat("Yaw", p.getYRot()); t.putFloat("Pitch", p.getXRot()); p.getPersistentData().put(RETURN, t);
    }

    /**
     * Scans the columns x = -1..1 while z runs from 0 to -24, and inside each column goes from y
     * 96 down to 40. That is 3 × 25 × 57 = 4275 candidates. The first spot inside the border with
     * no collision, a full block below and no fluid at feet or head wins; otherwise the result is
     * null.
     */
    public static Vec3 safeEntry(ServerLevel level, ServerPlayer player) {
        for (int z = 0; z >= -24; z--) for (int x = -1; x <= 1; x++) {
            // Loads the chunk so the block checks see generated terrain. Here x >> 4 is -1 or 0,
            // and z >> 4 spans 0 down to -2 (for example -24 >> 4 = -2).
            level.getChunk(x >> 4, z >> 4);
            for (int y = 96; y >= 40; y--) {
                // Searching from the top down picks the highest standing spot in the first column
                // that has one.
                Vec3 at = new Vec3(x + .5, y, z + .5); BlockPos feet = BlockPos.containing(at);
                var box = player.getDimensions(player.getPose()).makeBoundingBox(at);
                if (level.getWorldBorder().isWithinBounds(box) && level.noCollision(player, box)
                        && level.getBlockState(feet.below()).isCollisionShapeFullBlock(level, feet.below())
                        && level.getFluidState(feet).isEmpty() && level.getFluidState(feet.above()).isEmpty()) return at;
            }
        } return null;
    }

    public static boolean leave(ServerPlayer p, boolean clear) {
        if (!SnowWorldgen.isSnow(p.level())) return false;
        // clear marks a final exit. DreamRun.blockExit may veto it, and on success the return tag
        // is removed. Calls with clear false keep the tag.
        if (clear && DreamRun.blockExit(p)) return false;
        var t = p.getPersistentData().getCompound(RETURN);
        ResourceLocation id = ResourceLocation.tryParse(t.getString("Dimension"));
        ServerLevel target = id == null ? p.getServer().overworld() :
            p.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
        // Falls back to the overworld when the saved id names no loaded level or names the Snow
        // level itself. id becomes null so the shared spawn is used instead of coordinates meant
        // for another level.
        if (target == null || SnowWorldgen.isSnow(target)) { target = p.getServer().overworld(); id = null; }
        Vec3 wanted = id == null ? Vec3.atBottomCenterOf(target.getSharedSpawnPos()) :
            new Vec3(t.getDouble("X"), t.getDouble("Y"), t.getDouble("Z"));
        // Search outward and upward from the saved position for a free spot.
        for (int r = 0; r <= 8; r++) for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
            if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
            for (int dy = 0; dy <= 8; dy++) {
                Vec3 at = wanted.add(dx, dy, dz); BlockPos pos = BlockPos.containing(at);
                var box = p.getDimensions(p.getPose()).makeBoundingBox(at);
                // Out-of-range heights and boxes outside the border are rejected before the chunk
                // load, so rejected spots load no chunks.
                if (at.y < target.getMinBuildHeight() || at.y + 2 >= target.getMaxBuildHeight()
                        || !target.getWorldBorder().isWithinBounds(box)) continue;
                target.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
                if (target.noCollision(p, box) && target.getFluidState(pos).isEmpty() && target.getFluidState(pos.above()).isEmpty()) {
                    // Rotation comes from the tag, which is 0 when absent, for example after the
                    // spawn fallback with no saved tag.
                    teleport(p, target, at, t.getFloat("Yaw"), t.getFloat("Pitch"));
                    if (clear) p.getPersistentData().remove(RETURN); return true;
                }
            }
        }
        return false;
    }

    private static void teleport(ServerPlayer p, ServerLevel target, Vec3 at, float yaw, float pitch) {
        // Dismounts first so the player moves alone. The finally block lowers the flag even if the
        // teleport throws.
        transferring = true; try { p.stopRiding(); p.teleportTo(target, at.x, at.y, at.z, yaw, pitch);
            // Clears fall distance and velocity so the arrival carries no damage or momentum from
            // before.
            p.fallDistance = 0; p.setDeltaMovement(Vec3.ZERO);
        } finally { transferring = false; }
    }

    /** Recreate the empty Snow level, deleting its files only after checking that the dimension
     * path is the expected one and not redirected. */
    public static ServerLevel resetEmpty(MinecraftServer server) throws IOException {
        ServerLevel old = server.getLevel(SnowWorldgen.KEY);
        if (old == null || !old.players().isEmpty() || SnowEntryTransition.reserved(old))
            throw new IOException("Refusing to reset occupied/missing Snow dimension");
        if (!(old.getChunkSource().getGenerator() instanceof SnowChunkGenerator generator))
            throw new IOException("Unexpected Snow generator");
        LevelStorageSource.LevelStorageAccess storage = ((SnowServerAccess) server).nightfall$storage();
        // root is fully resolved and directory only normalized, so the equality check fails if
        // anything above resolves differently. The loop below then rejects any existing ancestor
        // below root that is not its own real path, such as a symbolic link.
        Path root = storage.getLevelPath(LevelResource.ROOT).toRealPath();
        Path directory = storage.getDimensionPath(SnowWorldgen.KEY).toAbsolutePath().normalize();
        Path expected = root.resolve("dimensions/nightfall/snow_cabin").normalize();
        if (!directory.equals(expected) || !directory.startsWith(root)) throw new IOException("Unsafe Snow dimension path: " + directory);
        for (Path p = directory; p != null && !p.equals(root); p = p.getParent())
            if (Files.exists(p) && !p.toRealPath().equals(p)) throw new IOException("Redirected Snow dimension path: " + p);
        old.save(null, true, false);
        // The unload event is posted while the level is still open, and closing follows.
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(old));
        old.close();
        // Remove the closed level from the server's level map.
        server.forgeGetWorldMap().remove(SnowWorldgen.KEY); server.markWorldsDirty();
        WorldBorder border = server.overworld().getWorldBorder();
        // Copied because removeListener changes the list. This drops the delegate that forwarded
        // overworld border changes to the closed level's border.
        for (var listener : List.copyOf(((SnowBorderAccess) border).nightfall$listeners()))
            if (listener instanceof BorderChangeListener.DelegateBorderChangeListener && ((SnowBorderDelegateAccess) listener).nightfall$target() == old.getWorldBorder())
                border.removeListener(listener);
        // Each directory's real path must lie under expected before it is entered. Files are
        // deleted on visit, and directories after their contents. Any error propagates as an
        // IOException out of resetEmpty.
        if (Files.exists(directory)) Files.walkFileTree(directory, new SimpleFileVisitor<>() {
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                if (!dir.toRealPath().startsWith(expected)) throw new IOException("Redirected child path"); return FileVisitResult.CONTINUE;
            }
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException { Files.delete(file); return FileVisitResult.CONTINUE; }
            public FileVisitResult postVisitDirectory(Path dir, IOException exception) throws IOException {
                if (exception != null) throw exception; Files.delete(dir); return FileVisitResult.CONTINUE;
            }
        });
        SnowData data = new SnowData(server.getWorldData(), server.getWorldData().overworldData());
        // The same dimension type with a freshly seeded generator, so the new level generates
        // different terrain.
        var stem = new LevelStem(old.dimensionTypeRegistration(), generator.renewed(new SecureRandom().nextLong()));
        // QUIET discards chunk-loading progress reports for this level.
        SnowLevel level = new SnowLevel(server, storage, data, stem, QUIET);
        // Mirror the overworld border onto the new level.
        level.getWorldBorder().applySettings(border.createSettings());
        border.addListener(new BorderChangeListener.DelegateBorderChangeListener(level.getWorldBorder()));
        // Matches the SnowData weather and registers the level under the same key, so isSnow
        // recognizes it.
        level.setRainLevel(1f); level.setThunderLevel(0f); server.forgeGetWorldMap().put(SnowWorldgen.KEY, level); server.markWorldsDirty();
        // Incremented before the load event, so listeners calling generation() see the new session
        // number.
        generation++; NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        LogUtils.getLogger().info("Snow cabin recreated, session {}", generation); return level;
    }
    /** Level data that keeps the Snow level raining without thunder. */
    private static final class SnowData extends DerivedLevelData {
        SnowData(WorldData world, ServerLevelData wrapped) { super(world, wrapped); }
        @Override public boolean isRaining() { return true; }
        @Override public boolean isThundering() { return false; }
        @Override public int getClearWeatherTime() { return 0; }
        /**
         * Rain and thunder timers are fixed at 24000 ticks and clear-weather time at 0, and the
         * flags above hold the weather constant.
         */
        @Override public int getRainTime() { return 24000; }
        @Override public int getThunderTime() { return 24000; }
    }
    /**
     * No-op listener handed to the level constructor.
     */
    private static final ChunkProgressListener QUIET = new ChunkProgressListener() {
        @Override public void updateSpawnPos(ChunkPos p) {}
        @Override public void onStatusChange(ChunkPos p, ChunkStatus s) {}
        @Override public void start() {} @Override public void stop() {}
    };
}
