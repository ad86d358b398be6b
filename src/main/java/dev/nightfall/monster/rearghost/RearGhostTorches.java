package dev.nightfall.monster.rearghost;

import java.util.LinkedHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.BaseTorchBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Finds and puts out lights near the host. */
public final class RearGhostTorches {
    /** How far from the host she may reach for a flame. */
    public static final int RADIUS = 32;

    private RearGhostTorches() {
    }

    /**
     * What she may touch: a loaded light inside the world border, within reach of the host
     * and behind the host's reported camera.
     */
    public static boolean eligible(Player player, BlockPos pos) {
        Level level = player.level();
        // Unloaded chunks are skipped first so the block read never loads a chunk.
        if (!level.hasChunkAt(pos) || !level.getWorldBorder().isWithinBounds(pos)) return false;
        BlockState state = level.getBlockState(pos);
        if (!isTarget(state)) return false;
        // Compared on squared distance to avoid a root: 32 * 32 = 1024.
        if (Vec3.atCenterOf(pos).distanceToSqr(player.position()) > (double) (RADIUS * RADIUS)) {
            return false;
        }
        return RearGhostView.behindCamera(player, Vec3.atCenterOf(pos));
    }

    /** A wall torch is {@link BaseTorchBlock}; so are standing torches and soul torches. */
    public static boolean isTarget(BlockState state) {
        Block block = state.getBlock();
        return block instanceof BaseTorchBlock
                || block instanceof LanternBlock
                || block instanceof BaseFireBlock;
    }

    /** The finder's memory: what is within reach, spread across ticks so search stays cheap. */
    public static final class Search {
        /**
         * The point the sweep is centred on; the sweep restarts when the host strays from it.
         */
        private BlockPos anchor;
        private int cursor;
        private final LinkedHashSet<BlockPos> candidates = new LinkedHashSet<>();

        /** Scans 1024 blocks of the neighbourhood a tick, remembering up to 512 lights. */
        public void tick(Player player) {
            // distSqr over 64 means the host moved more than 8 blocks from the anchor; the sweep
            // then restarts from scratch.
            if (this.anchor == null || this.anchor.distSqr(player.blockPosition()) > 4. * 16.) {
                this.anchor = player.blockPosition();
                this.cursor = 0;
                this.candidates.clear();
            }
            // 65 blocks a side gives 274625 positions, so a full sweep takes about 269 ticks at
            // 1024 a tick.
            int width = RADIUS * 2 + 1;
            int total = width * width * width;
            for (int i = 0; i < 1024; i++) {
                // The index is split into x, then y, then z, each shifted by RADIUS so the cube is
                // centred on the anchor.
                int index = cursor++ % total;
                BlockPos pos = anchor.offset(
                        index % width - RADIUS,
                        index / width % width - RADIUS,
                        index / (width * width) - RADIUS);
                if (player.level().hasChunkAt(pos)
                        && isTarget(player.level().getBlockState(pos))
                        && candidates.size() < 512) {
                    candidates.add(pos);
                }
                if (cursor >= total) cursor = 0;
            }
        }

        /** Puts out one randomly chosen eligible remembered light, dropping stale entries first. */
        public boolean removeOne(Player player, RandomSource random) {
            // Entries that were unloaded, burnt out or left behind are dropped before choosing.
            candidates.removeIf(pos -> !player.level().hasChunkAt(pos)
                    || !isTarget(player.level().getBlockState(pos))
                    || Vec3.atCenterOf(pos).distanceToSqr(player.position())
                    > (double) (RADIUS * RADIUS));
            BlockPos pick = null;
            int matches = 0;
            for (BlockPos pos : candidates) {
                // Reservoir sampling: the k-th eligible light replaces the pick with chance 1/k,
                // so each has equal odds in one pass.
                if (eligible(player, pos) && random.nextInt(++matches) == 0) pick = pos;
            }
            // Rechecked before the block is removed.
            if (pick == null || !eligible(player, pick)) return false;
            candidates.remove(pick);
            // Passing false means removal does not treat the block as moved by a piston or
            // similar.
            return player.level().removeBlock(pick, false);
        }
    }
}
