/*
 * Moves players between the overworld and the special dimensions (hell, mine, snow) and back.
 * destination picks the mine when the player is below Y 20 at night, or hell when the player
 * stands on open ground under the sky. Before any travel into a special dimension, rememberOrigin
 * saves the player's overworld position. Exit requests queue in PENDING_EXITS and are drained on
 * the next server tick, which runs escape only for living players still in the mine. escape
 * resolves an anchor, searches for a safe overworld spot near it, teleports the player and tears
 * down snow-dream state, with ESCAPING flagging the player during the teleport.
 */
package dev.nightfall.story;

import dev.nightfall.world.NightRules;
import dev.nightfall.world.hell.HellDimension;
import dev.nightfall.world.mine.MineDimension;
import dev.nightfall.world.snow.SnowWorldgen;
import dev.nightfall.world.snow.dream.DreamInventory;
import dev.nightfall.world.snow.dream.DreamJumpScare;
import dev.nightfall.world.snow.dream.DreamRun;
import dev.nightfall.world.snow.dream.DreamState;
import dev.nightfall.world.transition.MineTransition;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "nightfall")
public final class StoryTravel {
    /**
     * Holds players only while escape runs; escaping lets other handlers tell a forced return
     * apart from ordinary travel.
     */
    private static final Set<UUID> ESCAPING = new HashSet<>();
    /**
     * Because this is a set, repeated requests before the next tick collapse into one exit.
     */
    private static final Set<UUID> PENDING_EXITS = new HashSet<>();

    public static void requestExit(ServerPlayer p) { PENDING_EXITS.add(p.getUUID()); }

    public static boolean escaping(ServerPlayer p) { return ESCAPING.contains(p.getUUID()); }

    public static boolean special(Level level) { return special(level.dimension()); }

    public static boolean special(ResourceKey<Level> key) {
        return key.equals(HellDimension.KEY) || key.equals(MineDimension.KEY) || key.equals(SnowWorldgen.KEY);
    }

    public static ResourceKey<Level> destination(ServerPlayer p) {
        // Only eligible players in the overworld at night get a destination; null means no trip.
        if (!p.level().dimension().equals(Level.OVERWORLD) || !NightRules.eligible(p) || !NightRules.isNight(p.level())) {
            return null;
        }
        if (p.getY() < 20.0D) return MineDimension.KEY;
        BlockPos at = p.blockPosition();
        // Hell needs the player grounded, out of water, with sky visible at eye level, and the
        // motion-blocking heightmap no higher than the player's block Y.
        return p.onGround() && !p.isInWaterOrBubble()
                && p.serverLevel().canSeeSky(BlockPos.containing(p.getEyePosition()))
                && p.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING,
                at.getX(), at.getZ()) <= at.getY() ? HellDimension.KEY : null;
    }

    public static boolean automaticAllowed(ServerPlayer player, ResourceKey<Level> destination) {
        return false;
    }

    public static boolean eventEligible(ServerPlayer player) {
        return false;
    }

    @SubscribeEvent
    public static void remember(EntityTravelToDimensionEvent event) {
        // Only an overworld origin is saved, so hopping between special dimensions keeps the last
        // overworld point.
        if (event.getEntity() instanceof ServerPlayer p && special(event.getDimension())) rememberOrigin(p);
    }

    public static void rememberOrigin(ServerPlayer p) {
        if (p.level().dimension().equals(Level.OVERWORLD)) {
            CompoundTag t = new CompoundTag();
            t.putDouble("X", p.getX());
            t.putDouble("Y", p.getY());
            t.putDouble("Z", p.getZ());
            t.putFloat("Yaw", p.getYRot());
            t.putFloat("Pitch", p.getXRot());
            StoryProgress.data(p).put("Return", t);
        }
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Iterates a copy because entries are removed inside the loop; each request is consumed
        // once, even if the player has gone offline or left the mine.
        for (UUID id : Set.copyOf(PENDING_EXITS)) {
            PENDING_EXITS.remove(id);
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null && p.isAlive() && MineDimension.isMine(p.level())) escape(p);
        }
    }

    public static Vec3 returnPosition(ServerPlayer p, CompoundTag anchor) {
        ServerLevel level = p.getServer().overworld();
        // Without an anchor, the target falls back to the world spawn.
        Vec3 wanted = anchor.isEmpty() ? Vec3.atBottomCenterOf(level.getSharedSpawnPos())
                : new Vec3(anchor.getDouble("X"), anchor.getDouble("Y"), anchor.getDouble("Z"));
        // Searches square rings of growing radius 0 to 8 around the target and returns the first
        // valid spot, so nearer rings win.
        for (int r = 0; r <= 8; r++) {
            for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
                // Skips cells inside the ring that smaller radii already covered; for r=1 only the
                // 8 border cells pass.
                if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                for (int dy = 0; dy <= 16; dy++) {
                    // Alternates upward and downward offsets: 0, +1, -1, +2, -2, ...
                    int delta = dy == 0 ? 0 : dy % 2 == 1 ? (dy + 1) / 2 : -dy / 2;
                    // With dy up to 16, offsets span -8 to +8; for example dy=3 gives +2 and dy=16
                    // gives -8.
                    Vec3 at = wanted.add(dx, delta, dz);
                    BlockPos pos = BlockPos.containing(at);
                    AABB box = p.getDimensions(p.getPose()).makeBoundingBox(at);
                    // Rejects feet within one block of the bottom, a two-block body reaching the
                    // top limit, and boxes outside the world border.
                    if (at.y < level.getMinBuildHeight() + 1 || at.y + 2 >= level.getMaxBuildHeight()
                            || !level.getWorldBorder().isWithinBounds(box)) continue;
                    // Loads the chunk that contains the spot before its blocks are read.
                    level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
                    BlockState floor = level.getBlockState(pos.below());
                    BlockState feet = level.getBlockState(pos);
                    // A usable spot has a full solid floor that is not magma or cactus, no fire at
                    // the feet, no fluid at feet or head, and a collision-free box.
                    if (floor.isCollisionShapeFullBlock(level, pos.below()) && !floor.is(Blocks.MAGMA_BLOCK)
                            && !floor.is(Blocks.CACTUS) && !(feet.getBlock() instanceof BaseFireBlock)
                            && level.getFluidState(pos).isEmpty() && level.getFluidState(pos.above()).isEmpty()
                            && level.noCollision(null, box)) return at;
                }
            }
        }
        return null;
    }

    public static CompoundTag anchor(ServerPlayer p) {
        // A saved Return tag wins. Otherwise the snow, hell and mine return tags in the root
        // persistent data are tried in that order, each used only if its Dimension is the
        // overworld.
        CompoundTag saved = StoryProgress.data(p).getCompound("Return");
        if (!saved.isEmpty()) return saved;
        for (String key : new String[]{
                "NightfallSnowReturn", "NightfallHellReturn", "NightfallMineReturn"}) {
            CompoundTag t = p.getPersistentData().getCompound(key);
            if (t.getString("Dimension").equals("minecraft:overworld")) return t;
        }
        // An empty tag makes returnPosition use the world spawn, and the teleport uses yaw and
        // pitch 0.
        return new CompoundTag();
    }

    public static boolean escape(ServerPlayer p) {
        // Refuses outside special dimensions, for dead players, and while a dream jump scare locks
        // the player.
        if (!special(p.level()) || !p.isAlive() || DreamJumpScare.locked(p)) return false;
        CompoundTag tag = anchor(p);
        Vec3 at = returnPosition(p, tag);
        if (at == null) return false;
        ServerLevel source = p.serverLevel();
        // The flag is set before the teleport so handlers running during it see escaping as true;
        // finally clears it even if a step throws.
        ESCAPING.add(p.getUUID());
        try {
            MineTransition.cancel(p);
            p.closeContainer();
            p.stopRiding();
            p.teleportTo(p.getServer().overworld(), at.x, at.y, at.z, tag.getFloat("Yaw"), tag.getFloat("Pitch"));
            // Success means the player's level actually changed; otherwise the method falls
            // through to return false.
            if (p.serverLevel() != source) {
                p.setDeltaMovement(Vec3.ZERO);
                p.fallDistance = 0.0F;
                // Leaving the snow dream removes the player from the dream roster and marks it for
                // saving. If the run is still going and this was the last player, the run ends.
                // The player's inventory is then restored.
                if (SnowWorldgen.isSnow(source)) {
                    DreamState d = DreamState.get(source);
                    d.players.remove(p.getUUID());
                    d.setDirty();
                    if (d.running() && d.players.isEmpty())
                        DreamRun.finish(source, false);
                    DreamInventory.restore(p);
                }
                // The player is in the overworld by now, so the night check uses overworld time.
                if (NightRules.isNight(p.serverLevel())) StoryProgress.markNight(p);
                return true;
            }
        } finally { ESCAPING.remove(p.getUUID()); }
        return false;
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        // Clears the static sets, which would otherwise carry over into a later server started in
        // the same process.
        ESCAPING.clear();
        PENDING_EXITS.clear();
    }

    private StoryTravel() {}
}
