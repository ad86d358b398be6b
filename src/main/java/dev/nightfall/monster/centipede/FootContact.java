/*
 * A foot contact pairs a block with a hit point on that block's collision surface. find casts rays
 * from around the hip and keeps the valid hit closest to the desired foot spot. ray refuses to
 * cast when any chunk column it spans is missing. valid re-checks that the point still lies on a
 * face of the block's current collision shape.
 */
package dev.nightfall.monster.centipede;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public record FootContact(BlockPos block, Vec3 point) {
    public boolean valid(Level level) {
        if (!level.hasChunkAt(block)) return false;
        // Collision boxes are relative to the block origin, so the point is made block-local
        // first.
        Vec3 local = point.subtract(Vec3.atLowerCornerOf(block));
        for (AABB box : level.getBlockState(block).getCollisionShape(level, block).toAabbs()) {
            double eps = 0.002;
            // Skips boxes the point lies outside of by more than the 0.002 tolerance.
            if (local.x < box.minX - eps || local.x > box.maxX + eps
                    || local.y < box.minY - eps || local.y > box.maxY + eps
                    || local.z < box.minZ - eps || local.z > box.maxZ + eps) continue;
            // The point must also be on one of the box's faces. A point deep inside fails, and a
            // removed block has no boxes, so it returns false.
            if (Math.abs(local.x - box.minX) < eps || Math.abs(local.x - box.maxX) < eps
                    || Math.abs(local.y - box.minY) < eps || Math.abs(local.y - box.maxY) < eps
                    || Math.abs(local.z - box.minZ) < eps || Math.abs(local.z - box.maxZ) < eps) return true;
        }
        return false;
    }

    private static FootContact ray(Level level, Entity entity, Vec3 from, Vec3 to) {
        // Converts both ends to chunk coordinates with >> 4 and checks every chunk column in the
        // rectangle between them; any missing one yields no contact.
        for (int x = Math.min(BlockPos.containing(from).getX() >> 4, BlockPos.containing(to).getX() >> 4);
             x <= Math.max(BlockPos.containing(from).getX() >> 4, BlockPos.containing(to).getX() >> 4); x++)
            for (int z = Math.min(BlockPos.containing(from).getZ() >> 4, BlockPos.containing(to).getZ() >> 4);
                 z <= Math.max(BlockPos.containing(from).getZ() >> 4, BlockPos.containing(to).getZ() >> 4); z++)
                if (!level.hasChunk(x, z)) return null;
        // Hits collision shapes only, ignoring fluids, with the entity as clip context.
        BlockHitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        return hit.getType() == HitResult.Type.BLOCK
                ? new FootContact(hit.getBlockPos().immutable(), hit.getLocation()) : null;
    }

    /** Ray casts for a block surface near the desired foot position, falling back to rays in all directions from the hip. */
    public static FootContact find(Level level, Entity entity, Vec3 hip, Vec3 desired, Vec3 up) {
        // score holds the squared distance of the best hit to the desired spot; it carries into
        // the fallback loop below.
        FootContact best = null;
        double score = Double.MAX_VALUE;
        // Spread 1.0 probes at the desired spot and 0.0 at the hip, moving inward until a usable
        // hit is found.
        for (double spread : new double[]{1.0, 0.7, 0.35, 0.0}) {
            Vec3 probe = hip.lerp(desired, spread);
            // Each ray starts 0.9 above the probe along up and ends 3.2 below it, a span of 4.1.
            FootContact contact = ray(level, entity, probe.add(up.scale(0.9)), probe.subtract(up.scale(3.2)));
            // Hits 3.25 or more from the hip are rejected, which limits leg reach.
            if (contact == null || !contact.valid(level) || contact.point.distanceTo(hip) >= 3.25) continue;
            double s = contact.point.distanceToSqr(desired);
            if (s < score) { score = s; best = contact; }
        }
        if (best != null) return best;
        // The fallback casts 26 rays, one toward each neighbouring cell. Normalising gives
        // diagonals the same 3.2 length, so every hit stays within the 3.25 limit.
        for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) for (int z = -1; z <= 1; z++) {
            if (x == 0 && y == 0 && z == 0) continue;
            FootContact contact = ray(level, entity, hip, hip.add(new Vec3(x, y, z).normalize().scale(3.2)));
            if (contact == null || !contact.valid(level)) continue;
            double s = contact.point.distanceToSqr(desired);
            if (s < score) { score = s; best = contact; }
        }
        // Null when no ray produced a valid hit.
        return best;
    }
}
