/*
 * Sends a player out of Hell to the overworld, either when they start left-clicking the sky door
 * block high in Hell or when the /hell exit command calls exit with diagnostics on. The click
 * handler filters by dimension, a height band from 122 to 135, block type, action, reach and a
 * line-of-sight ray, then applies a 40-tick per-player cooldown before calling exit. exit prefers
 * the overworld point saved under RETURN by HellCommands.enterAt and searches around it through
 * near and safe; otherwise it searches around the world spawn. On success it teleports the player
 * and deletes the saved point.
 */
package dev.nightfall.world.hell;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Left-clicking the sky door in Hell returns the player to the overworld. */
@EventBusSubscriber(modid = "nightfall")
public final class HellDoorExit {
    /**
     * Same key HellCommands writes in enterAt, so either exit path uses up the saved point.
     */
    private static final String RETURN = "NightfallHellReturn";
    /**
     * Holds the game time until which further door clicks from this player are ignored.
     */
    private static final String COOLDOWN = "NightfallHellDoorCooldown";

    @SubscribeEvent
    public static void click(PlayerInteractEvent.LeftClickBlock event) {
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        // The cheap checks run first, and hasChunkAt keeps the block lookup from loading a chunk.
        if (!HellDimension.isHell(level) || !level.hasChunkAt(pos)
                || pos.getY() < 122
                || pos.getY() > 135
                || !level.getBlockState(pos).is(HellWorldgen.SKY_DOOR.get())) {
            return;
        }
        // Cancelling before the remaining checks means no click that reaches this point can break
        // the door, including non-start actions and clicks out of reach or sight.
        event.setCanceled(true);
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START
                || !(event.getEntity() instanceof ServerPlayer player)
                || !player.isAlive() || player.isSpectator() || !player.canInteractWithBlock(pos, 0.0)) {
            return;
        }
        // Casts a collider ray from the eyes to the door's centre; it must hit exactly this block,
        // so clicks through other blocks do not count.
        Vec3 eye = player.getEyePosition();
        BlockHitResult hit = level.clip(new ClipContext(eye, Vec3.atCenterOf(pos),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.getType() != HitResult.Type.BLOCK || !hit.getBlockPos().equals(pos)) {
            return;
        }

        long now = level.getGameTime();
        // A missing key reads as 0, so the first click always passes; a click at time 1000 stores
        // 1040, and clicks up to time 1039 are ignored.
        if (player.getPersistentData().getLong(COOLDOWN) > now) {
            return;
        }
        player.getPersistentData().putLong(COOLDOWN, now + 40L);
        exit(player);
    }

    public static boolean exit(ServerPlayer player) {
        return exit(player, false);
    }

    public static boolean exit(ServerPlayer player, boolean diagnostics) {
        if (!HellDimension.isHell(player.level())) {
            return false;
        }
        ServerLevel overworld = player.getServer().overworld();
        CompoundTag tag = player.getPersistentData().getCompound(RETURN);
        Vec3 destination = null;
        float yaw = player.getYRot();
        float pitch = player.getXRot();
        // Only a saved overworld point is used; a missing tag or any other dimension fails this
        // test and leads to the spawn search.
        if (Level.OVERWORLD.location().toString().equals(tag.getString("Dimension"))) {
            Vec3 requested = new Vec3(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
            // Non-finite saved coordinates skip the search around the saved point entirely.
            if (Double.isFinite(requested.x) && Double.isFinite(requested.y) && Double.isFinite(requested.z)) {
                destination = near(overworld, requested);
            }
            // The saved facing is applied only when the saved position gave a usable spot;
            // otherwise the current facing is kept.
            if (destination != null) {
                yaw = tag.getFloat("Yaw");
                pitch = tag.getFloat("Pitch");
            }
        }
        if (destination == null) {
            BlockPos spawn = overworld.getSharedSpawnPos();
            // First tries around the exact spawn point, then scans surface columns in rings out to
            // radius 8 around spawn.
            destination = near(overworld, Vec3.atBottomCenterOf(spawn));
            for (int ring = 0; destination == null && ring <= 8; ring++) {
                for (int dx = -ring; destination == null && dx <= ring; dx++) {
                    for (int dz = -ring; destination == null && dz <= ring; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                            continue;
                        }
                        int x = spawn.getX() + dx;
                        int z = spawn.getZ() + dz;
                        if (!overworld.getWorldBorder().isWithinBounds(new BlockPos(x, spawn.getY(), z))) {
                            continue;
                        }
                        overworld.getChunk(x >> 4, z >> 4);
                        // MOTION_BLOCKING_NO_LEAVES gives the first height above the top
                        // motion-blocking non-leaf block, so the candidate stands on the surface,
                        // ignoring tree canopies.
                        int y = overworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                        Vec3 candidate = new Vec3(x + 0.5, y, z + 0.5);
                        if (safe(overworld, candidate)) {
                            destination = candidate;
                        }
                    }
                }
            }
        }
        if (destination == null) {
            // Only the command path reports a failure; door clicks fail silently.
            if (diagnostics) {
                player.displayClientMessage(Component.translatable("text.nightfall.hell_door_exit.130"), true);
            }
            return false;
        }

        player.stopRiding();
        player.teleportTo(overworld, destination.x, destination.y, destination.z, yaw, pitch);
        player.fallDistance = 0;
        // Zeroing velocity stops momentum carried over from Hell from moving the player after
        // arrival.
        player.setDeltaMovement(Vec3.ZERO);
        player.getPersistentData().remove(RETURN);
        if (diagnostics) {
            player.displayClientMessage(Component.translatable("text.nightfall.hell_door_exit.131"), true);
        }
        return true;
    }

    private static @Nullable Vec3 near(ServerLevel overworld, Vec3 requested) {
        // Tries rings of radius 0 to 4 (81 columns), each from the requested height up to 8 blocks
        // higher, so up to 729 calls to safe; the offsets keep the requested fractional position.
        for (int ring = 0; ring <= 4; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                        continue;
                    }
                    for (int dy = 0; dy <= 8; dy++) {
                        Vec3 candidate = requested.add(dx, dy, dz);
                        if (safe(overworld, candidate)) {
                            return candidate;
                        }
                    }
                }
            }
        }
        return null;
    }

    /** Checks the floor, fluids, fire and the full player collision box at the candidate position. */
    public static boolean safe(ServerLevel overworld, Vec3 candidate) {
        BlockPos pos = BlockPos.containing(candidate);
        AABB box = EntityType.PLAYER.getDimensions().makeBoundingBox(candidate);
        // Requiring one block above the minimum build height keeps the floor block inside the
        // world, and the +2 check leaves room for the player's height.
        if (candidate.y < overworld.getMinBuildHeight() + 1
                || candidate.y + 2 >= overworld.getMaxBuildHeight()
                || !overworld.getWorldBorder().isWithinBounds(box)) {
            return false;
        }
        // Load every chunk the player's box touches before inspecting blocks.
        for (int cx = Mth.floor(box.minX) >> 4; cx <= Mth.floor(box.maxX) >> 4; cx++) {
            for (int cz = Mth.floor(box.minZ) >> 4; cz <= Mth.floor(box.maxZ) >> 4; cz++) {
                overworld.getChunk(cx, cz);
            }
        }
        BlockState under = overworld.getBlockState(pos.below());
        // Rejects magma and cactus floors and fire or soul fire at the feet, on top of the
        // full-floor, fluid and collision checks.
        return under.isCollisionShapeFullBlock(overworld, pos.below())
                && !under.is(Blocks.MAGMA_BLOCK) && !under.is(Blocks.CACTUS)
                && overworld.getFluidState(pos).isEmpty()
                && overworld.getFluidState(pos.above()).isEmpty()
                && !overworld.getBlockState(pos).is(Blocks.FIRE)
                && !overworld.getBlockState(pos).is(Blocks.SOUL_FIRE)
                && overworld.noCollision(null, box);
    }

    private HellDoorExit() {
    }
}
