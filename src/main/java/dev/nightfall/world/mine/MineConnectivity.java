/*
 * Fills open pockets in the mine's lower levels that the entrance cannot reach. seal collects
 * every block without collision in a fixed box, flood-fills from the entrance through
 * face-adjacent open blocks, and turns each block never reached into deepslate.
 */
package dev.nightfall.world.mine;

import java.util.ArrayDeque;
import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class MineConnectivity {
    // Fills every open pocket that cannot be reached from the entrance.
    public static void seal(ServerLevel level) {
        HashSet<BlockPos> open = new HashSet<>();
        // The box spans x and z from -55 to 54 and y from -23 to -14, 121,000 positions.
        for (BlockPos p : BlockPos.betweenClosed(
                -MineChunkGenerator.RADIUS,
                MineChunkGenerator.FEET,
                -MineChunkGenerator.RADIUS,
                MineChunkGenerator.RADIUS - 1,
                MineChunkGenerator.FEET + 9,
                MineChunkGenerator.RADIUS - 1)) {
            if (level.getBlockState(p).getCollisionShape(level, p).isEmpty()) open.add(p.immutable());
        }
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        BlockPos start = new BlockPos(0, MineChunkGenerator.FEET, 0);
        // The open set doubles as the unvisited set, so removing a block marks it visited; the
        // search throws if the entrance itself has collision, and it never leaves the box.
        if (!open.remove(start)) throw new IllegalStateException("Mine entrance obstructed");
        queue.add(start);
        while (!queue.isEmpty()) {
            BlockPos p = queue.removeFirst();
            for (Direction direction : Direction.values()) {
                BlockPos next = p.relative(direction);
                if (open.remove(next)) queue.addLast(next);
            }
        }
        for (BlockPos p : open) {
            level.setBlock(p, Blocks.DEEPSLATE.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    private MineConnectivity() {
    }
}
