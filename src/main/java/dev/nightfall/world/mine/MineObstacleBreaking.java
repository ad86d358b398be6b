/*
 * Each centipede has one instance, which tracks a single target block and a count of work ticks.
 * navigation gives the pathfinder break costs for breakable player blocks, work is called on each
 * tick the centipede digs, and maintain drops progress that has gone stale. The crack overlay is
 * sent through destroyBlockProgress keyed by the entity id, and cancel clears it.
 */
package dev.nightfall.world.mine;

import dev.nightfall.monster.centipede.BreakableSurfaces;
import dev.nightfall.monster.centipede.CentipedeEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/// Lets a centipede break player-placed blocks in its way during a running mine round, one block
/// at a time over BREAK_TICKS ticks of continuous work.
public final class MineObstacleBreaking {
	public static final int BREAK_TICKS = 20;
	private final CentipedeEntity entity;
	private BlockPos target;
	/**
	 * lastTick starts at -100 so that the first work call is seen as a gap and begins a new break.
	 */
	private int ticks, lastTick = -100;

	public MineObstacleBreaking(CentipedeEntity entity) {this.entity = entity;}

	public BlockPos target() {return target;}
	public int progress() {return ticks;}
	public boolean allowed() {
		return entity.level() instanceof ServerLevel level && MineDimension.isMine(level)
			&& MineRun.get(level).running() && entity.isMechanicEnabled() && !entity.isNoAi()
			&& entity.retreatGoal() == null && level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
	}

	public BreakableSurfaces navigation() {
		if (!allowed()) return null;
		ServerLevel level = (ServerLevel) entity.level();
		// Returns null when no player-placed blocks are recorded.
		MinePlayerBlocks data = MinePlayerBlocks.get(level); if (data.size() == 0) return null;
		double speed = entity.movementSpeed();
		// The default cost is BREAK_TICKS*speed, and the current target costs only the remaining
		// ticks: after 12 ticks it is 8*speed.
		return new BreakableSurfaces(level, pos -> data.canBreak(level, pos), BREAK_TICKS * speed,
			pos -> (pos.equals(target) ? BREAK_TICKS - ticks : BREAK_TICKS) * speed);
	}

	/// Drops the current break when the target is lost, breaking is no longer allowed, or work()
	/// was not called during the previous tick.
	public void maintain(boolean hasTarget) {if (!hasTarget || !allowed() || entity.tickCount - lastTick > 1) cancel();}

	public void cancel() {
		// A progress of -1 removes the crack overlay.
		if (target != null && entity.level() instanceof ServerLevel level) level.destroyBlockProgress(entity.getId(), target, -1);
		target = null; ticks = 0; lastTick = -100;
	}

	public boolean work(BlockPos pos) {
		if (!allowed() || !(entity.level() instanceof ServerLevel level) || !MinePlayerBlocks.get(level).canBreak(level, pos)) {cancel(); return false;}
		AABB box = new AABB(pos);
		Vec3 center = entity.getBoundingBox().getCenter();
		// Finds the nearest point of the block to the centipede's centre, which must be within 1.5
		// blocks (2.25 squared).
		Vec3 nearest = new Vec3(Math.clamp(center.x, box.minX, box.maxX),
			Math.clamp(center.y, box.minY, box.maxY), Math.clamp(center.z, box.minZ, box.maxZ));
		if (center.distanceToSqr(nearest) > 2.25D) {cancel(); return false;}
		BlockHitResult seen = level.clip(new ClipContext(center, Vec3.atCenterOf(pos),
			ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
		// The ray from the centre to the block centre must hit nothing or this same block.
		if (seen.getType() != HitResult.Type.MISS && !seen.getBlockPos().equals(pos)) {cancel(); return false;}
		// A new block, or a gap of more than one tick, restarts progress from zero.
		if (!pos.equals(target) || entity.tickCount - lastTick > 1) {cancel(); target = pos.immutable();}
		// Several calls within one tick count only once.
		if (lastTick == entity.tickCount) return true; // already counted this tick
		lastTick = entity.tickCount; ticks++;
		// The crack stage is ticks/2, capped at 9.
		level.destroyBlockProgress(entity.getId(), target, Math.min(9, ticks * 10 / BREAK_TICKS));
		if (ticks >= BREAK_TICKS) {
			// canBreak is checked again before the block is destroyed with drops. cancel resets
			// the state either way.
			if (MinePlayerBlocks.get(level).canBreak(level, target)) level.destroyBlock(target, true, entity);
			cancel();
		}
		return true;
	}
}
