/*
 * Roughens mine floors in place. It first carves two or three hole craters at
 * MineChunkGenerator.FEET, and also at UPPER_FEET from stage 5. It then scatters single-block
 * holes and deepslate bumps on each storey where the floor runs straight along an axis. Every
 * placement is recorded in one used list, so later features stay at least Manhattan distance 3
 * from earlier ones at the same y. safe and flat gate each change.
 */
package dev.nightfall.world.mine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.Tags;

public final class MineRoughFloor {
    /** Breaks up the floors with random craters, holes and deepslate bumps. */
    public static void generate(ServerLevel level) {
        List<BlockPos> used = new ArrayList<>(); craters(level, used, MineChunkGenerator.FEET);
        if (MineRun.get(level).stage >= 5) craters(level, used, MineChunkGenerator.UPPER_FEET);
        for (int y : MineChunkGenerator.STOREYS) {
            List<BlockPos> candidates = new ArrayList<>();
            for (int x = -52; x < 51; x++)
                for (int z = -52; z < 51; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (!safe(level, p)) continue;
                    if (!(flat(level, p.east()) && flat(level, p.west()))
                            && !(flat(level, p.north()) && flat(level, p.south()))) continue;
                    // The floor must continue on both sides along at least one axis.
                    candidates.add(p);
                }
            // The shuffle is seeded from the level's random, so picks vary per call.
            Collections.shuffle(candidates, new Random(level.random.nextLong()));
            int n = 0;
            for (BlockPos p : candidates) {
                // safe is checked again because earlier holes and bumps may have changed the
                // neighbourhood since candidates were collected.
                if (used.stream().anyMatch(q -> q.getY() == p.getY() && q.distManhattan(p) < 3)
                        || !safe(level, p)) continue;
                // Alternates features: even counts remove the floor block below (a hole), odd
                // counts fill the foot block with deepslate (a bump).
                if (n % 2 == 0) level.setBlockAndUpdate(p.below(), Blocks.AIR.defaultBlockState());
                else level.setBlockAndUpdate(p, Blocks.DEEPSLATE.defaultBlockState());
                used.add(p); n++;
                // The cap is per storey: 40, or 60 from stage 5.
                if (n >= (MineRun.get(level).stage >= 5 ? 60 : 40)) break;
            }
        }
    }

    /**
     * Returns how many craters were carved; generate ignores the count.
     */
    private static int craters(ServerLevel level, List<BlockPos> used, int y) {
        List<BlockPos> candidates = new ArrayList<>();
        for (int x = -51; x < 50; x++)
            for (int z = -51; z < 50; z++) {
                BlockPos p = new BlockPos(x, y, z); if (safe(level, p)) candidates.add(p);
            }
        Collections.shuffle(candidates, new Random(level.random.nextLong()));
        List<BlockPos> centers = new ArrayList<>();
        // Aims for 2 or 3 craters, with centres at least Manhattan distance 16 apart.
        int wanted = 2 + level.random.nextInt(2);
        for (BlockPos center : candidates) {
            if (centers.stream().anyMatch(p -> p.distManhattan(center) < 16)) continue;
            int radius = 2 + level.random.nextInt(2); Set<BlockPos> patch = new HashSet<>();
            for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
                BlockPos p = center.offset(dx, 0, dz); double corner = dx * dx + dz * dz;
                // Disk test: with radius 2, offset (2,0) gives 4 and stays, while (2,1) gives 5,
                // which exceeds 4.5 and is dropped.
                if (corner > radius * radius + 0.5) continue;
                // Outside the inner 3x3, 15% of cells are randomly dropped to fray the rim.
                if (corner > 2 && level.random.nextFloat() < 0.15f) continue;
                if (safe(level, p)) patch.add(p);
            }
            // Flood fill from the centre keeps only cells joined to it through four-way
            // neighbours, so dropped cells can split off fragments that are then left uncarved.
            Set<BlockPos> connected = new HashSet<>(); ArrayDeque<BlockPos> queue = new ArrayDeque<>(); queue.add(center);
            while (!queue.isEmpty()) {
                BlockPos p = queue.removeFirst();
                if (!patch.contains(p) || !connected.add(p)) continue;
                for (Direction direction : Direction.Plane.HORIZONTAL) queue.add(p.relative(direction));
            }
            if (connected.size() < 8) continue; // too small to count as a crater
            // Removes the floor block under every crater cell and records the cells so later bumps
            // keep their distance.
            for (BlockPos p : connected) { level.setBlockAndUpdate(p.below(), Blocks.AIR.defaultBlockState()); used.add(p); }
            centers.add(center); if (centers.size() == wanted) break;
        }
        return centers.size();
    }

    private static boolean safe(ServerLevel level, BlockPos p) {
        // Rejects the 17x17 central area where both |x| and |z| are below 9.
        if (!(Math.abs(p.getX()) >= 9 || Math.abs(p.getZ()) >= 9) || !flat(level, p)) return false;
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            if (MineMap.stair(level, p.getX() + dx, p.getZ() + dz)) return false;
        if (MineRun.fixture(p) || MineRun.fixture(p.below())) return false;
        // At FEET level the block two below must be solid, so removing the floor still leaves
        // ground beneath.
        if (p.getY() == MineChunkGenerator.FEET && !level.getBlockState(p.below(2)).isCollisionShapeFullBlock(level, p.below(2)))
            return false;
        // Any entity within 2 blocks blocks the change.
        return level.getEntities((Entity) null, new AABB(p).inflate(2.0), entity -> true).isEmpty();
    }

    private static boolean flat(ServerLevel level, BlockPos p) {
        // Needs a loaded, non-stair column with three air blocks from p up, standing on a full
        // collision block that has no block entity and is not an ore.
        return level.hasChunkAt(p) && !MineMap.stair(level, p.getX(), p.getZ()) && level.getBlockState(p).isAir()
                && level.getBlockState(p.above()).isAir() && level.getBlockState(p.above(2)).isAir()
                && level.getBlockState(p.below()).isCollisionShapeFullBlock(level, p.below())
                && !level.getBlockState(p.below()).hasBlockEntity()
                && !level.getBlockState(p.below()).is(Tags.Blocks.ORES);
    }

    private MineRoughFloor() {}
}
