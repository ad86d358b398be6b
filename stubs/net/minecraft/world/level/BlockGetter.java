// Stand-in for Minecraft's BlockGetter: block, fluid and block entity reads, plus ray clipping.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    // Walks the blocks along the ray and returns the first face whose shape the ray crosses.
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        if (length < 1.0E-7) {
            return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
        }
        // Samples the ray every 0.05 blocks instead of stepping through each block it enters, as
        // Minecraft's clip does, so a block the ray only grazes between samples can be missed.
        int steps = (int) Math.ceil(length / 0.05);
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.lerp(to, Math.min(1.0, (double) i / steps));
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (pos.equals(last)) continue;
            last = pos;
            BlockHitResult hit = clipBlock(context, pos, from, to);
            if (hit != null) return hit;
        }
        Direction facing = nearest(delta);
        return BlockHitResult.miss(to, facing, BlockPos.containing(to.x, to.y, to.z));
    }

    private BlockHitResult clipBlock(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = getBlockState(pos);
        // Fluids are never tested here, whatever the ClipContext fluid mode, while Minecraft's
        // clip also checks the fluid shape.
        VoxelShape shape = context.getBlockShape(state, this, pos);
        BlockHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (AABB box : shape.toAabbs()) {
            AABB moved = box.move(pos);
            Optional<Vec3> hit = moved.clip(from, to);
            if (hit.isEmpty()) continue;
            Vec3 at = hit.get();
            double d = at.distanceToSqr(from);
            if (d < bestDistance) {
                bestDistance = d;
                best = new BlockHitResult(at, face(moved, at), pos, moved.contains(from));
            }
        }
        return best;
    }

    private static Direction nearest(Vec3 d) {
        double ax = Math.abs(d.x), ay = Math.abs(d.y), az = Math.abs(d.z);
        if (ay >= ax && ay >= az) return d.y > 0 ? Direction.UP : Direction.DOWN;
        if (ax >= az) return d.x > 0 ? Direction.EAST : Direction.WEST;
        return d.z > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    private static Direction face(AABB box, Vec3 at) {
        double eps = 1.0E-6;
        if (Math.abs(at.y - box.maxY) < eps) return Direction.UP;
        if (Math.abs(at.y - box.minY) < eps) return Direction.DOWN;
        if (Math.abs(at.x - box.minX) < eps) return Direction.WEST;
        if (Math.abs(at.x - box.maxX) < eps) return Direction.EAST;
        if (Math.abs(at.z - box.minZ) < eps) return Direction.NORTH;
        if (Math.abs(at.z - box.maxZ) < eps) return Direction.SOUTH;
        return Direction.UP;
    }
}
