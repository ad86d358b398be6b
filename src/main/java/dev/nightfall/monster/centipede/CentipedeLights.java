package dev.nightfall.monster.centipede;

import dev.nightfall.world.NightRules;
import dev.nightfall.world.mine.MineDimension;
import dev.nightfall.world.mine.MinePlayerBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.BaseTorchBlock;
import net.minecraft.world.level.block.LanternBlock;

/**
 * Breaks torches and lanterns around the centipede at night, each only through a clear line of
 * sight from its center. In the mine, lights that MinePlayerBlocks lets be broken are left alone.
 */
public final class CentipedeLights {
	private CentipedeLights() {
	}

	/** Breaks every reachable light within 0.9 blocks of {@code center} on each axis. */
	public static void clear(CentipedeEntity centipede, net.minecraft.world.phys.Vec3 center) {
		var level = centipede.level();
		// Does nothing on the client, when the mechanic is off, or by day.
		if (level.isClientSide || !centipede.isMechanicEnabled() || !NightRules.isNight(level)) return;
		final var radius = 0.9;
		// With radius 0.9 the range spans the cells that the box center plus or minus 0.9 reaches,
		// usually two or three per axis.
		for (var pos : BlockPos.betweenClosed(
				BlockPos.containing(center.subtract(radius, radius, radius)),
				BlockPos.containing(center.add(radius, radius, radius)))) {
			if (!level.hasChunkAt(pos) || !level.getWorldBorder().isWithinBounds(pos)) continue;
			var block = level.getBlockState(pos).getBlock();
			if (!(block instanceof BaseTorchBlock) && !(block instanceof LanternBlock)) continue;
			// Mine lights that MinePlayerBlocks allows players to break are skipped.
			if (level instanceof ServerLevel server
					&& MineDimension.isMine(level) && MinePlayerBlocks.get(server).canBreak(server, pos)) continue;
			var hit = level.clip(new net.minecraft.world.level.ClipContext(center, net.minecraft.world.phys.Vec3.atCenterOf(pos),
					net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, centipede));
			// A light is broken only when the ray reaches it unblocked or first hits the light
			// itself.
			if (hit.getType() != net.minecraft.world.phys.HitResult.Type.MISS && !hit.getBlockPos().equals(pos)) continue;
			// Drops are kept, and the centipede is recorded as the breaker.
			level.destroyBlock(pos, true, centipede);
		}
	}
}
