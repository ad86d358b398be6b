package dev.nightfall.monster.centipede;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Sweeps and costs passages between crawler faces, caching edges, shapes and breakability per position. */
public final class BreakableSurfaces {
	/**
	 * Points are the sweep targets after the start; distance sums the leg lengths and blocks are
	 * the positions that would have to be broken.
	 */
	public record Passage(List<Vec3> points, Set<BlockPos> blocks, double distance) {}

	private final Level level;
	private final Predicate<BlockPos> allowed;
	public final double blockCost;
	private final ToDoubleFunction<BlockPos> remainingCost;
	/**
	 * Caches live as long as this instance, so they hold only while the level is unchanged; a
	 * failed edge is stored as an empty Optional so it is not swept again.
	 */
	private final Map<SurfaceCrawler.Edge, Optional<Passage>> edges = new HashMap<>();
	private final Map<BlockPos, VoxelShape> shapes = new HashMap<>();
	private final Map<BlockPos, Boolean> breakable = new HashMap<>();

	/** Constant per-block cost. */
	public BreakableSurfaces(Level level, Predicate<BlockPos> allowed, double blockCost) {
		// With this constructor every block costs blockCost, so cost(pos) is constant.
		this(level, allowed, blockCost, pos -> blockCost);
	}

	public BreakableSurfaces(Level level, Predicate<BlockPos> allowed, double blockCost, ToDoubleFunction<BlockPos> remainingCost) {
		this.level = level;
		this.allowed = allowed;
		this.blockCost = blockCost;
		this.remainingCost = remainingCost;
	}

	public double cost(BlockPos pos) {
		return remainingCost.applyAsDouble(pos);
	}

	/** The blocks whose collision shapes the head sweeps through: null if any is unbreakable, unloaded or outside the border. */
	public Set<BlockPos> blockers(Vec3 start, Vec3 end) {
		if (SurfaceCrawler.clearSegment(level, start, end)) return Set.of();
		var found = new LinkedHashSet<BlockPos>();
		// Samples every 0.15 blocks, with at least one step; a 0.6-block sweep gives 4 steps and 5
		// samples, both ends included.
		var steps = Math.max(1, (int) Math.ceil(start.distanceTo(end) / 0.15));
		for (var i = 0; i <= steps; i++) {
			var box = SurfaceCrawler.headBox(start.lerp(end, i / (double) steps));
			var intersection = Shapes.create(box);
			// The scanned range is widened by one block on each side so that shapes taller or
			// wider than their cell are not missed.
			for (var pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ).offset(-1, -1, -1), BlockPos.containing(box.maxX, box.maxY, box.maxZ).offset(1, 1, 1))) {
				// Any unloaded or out-of-border cell near the path rejects the whole sweep rather
				// than being skipped.
				if (!level.hasChunkAt(pos) || !level.getWorldBorder().isWithinBounds(pos)) return null;
				var immutable = pos.immutable();
				var collision = shapes.computeIfAbsent(immutable, p -> level.getBlockState(p).getCollisionShape(level, p).move(p.getX(), p.getY(), p.getZ()));
				if (!collision.isEmpty() && Shapes.joinIsNotEmpty(collision, intersection, BooleanOp.AND)) {
					// Breakability is asked once per position and cached; one unbreakable blocker
					// voids the sweep.
					if (!breakable.computeIfAbsent(immutable, allowed::test)) return null;
					found.add(immutable);
				}
			}
		}
		return found;
	}

	/** Loaded, inside the border, attached to a full block, free of fluid, and breakable where the head sits. */
	public boolean valid(SurfaceCrawler.Face face) {
		var support = face.block();
		var air = support.relative(face.normal());
		// A zero-length sweep at the center checks that the head fits where it sits, breaking
		// blocks if needed.
		return level.hasChunkAt(support) && level.hasChunkAt(air)
				&& level.getWorldBorder().isWithinBounds(air)
				&& level.getBlockState(support).isCollisionShapeFullBlock(level, support)
				&& level.getFluidState(air).isEmpty()
				&& (level.getBlockState(air).getCollisionShape(level, air).isEmpty() || allowed.test(air))
				&& blockers(face.center(), face.center()) != null;
	}

	/** Tries increasing depths off the face and returns the first valid one, or null. */
	public SurfaceCrawler.Face resolve(SurfaceCrawler.Face face) {
		// Depths 0.5, 0.75, 1.0, 1.25 and 1.5 are tried in that order, so the face closest to the
		// surface wins.
		for (var depth = 0; depth <= 4; depth++) {
			var candidate = new SurfaceCrawler.Face(face.block(), face.normal(), SurfaceCrawler.CLEARANCE + depth * 0.25);
			if (valid(candidate)) return candidate;
		}
		return null;
	}

	public Passage passage(SurfaceCrawler.Face from, SurfaceCrawler.Face to) {
		return edges.computeIfAbsent(new SurfaceCrawler.Edge(from, to), edge -> {
			var legs = check(from.center(), SurfaceCrawler.waypoints(from, to));
			// faces sharing a normal may also be joined by a straight sweep; the cheaper passage wins
			var direct = from.normal() == to.normal() ? check(from.center(), List.of(to.center())) : null;
			// Cost is the swept distance plus the cost of every block to break; on a tie the
			// waypoint passage is kept.
			return Optional.ofNullable(legs == null ? direct : (direct != null && cost(direct) < cost(legs) ? direct : legs));
		}).orElse(null);
	}

	private double cost(Passage passage) {
		return passage.distance() + passage.blocks().stream().mapToDouble(this::cost).sum();
	}

	/** Sweeps point to point; null if any leg meets a block that cannot be broken. */
	private Passage check(Vec3 from, java.util.List<Vec3> points) {
		var found = new LinkedHashSet<BlockPos>();
		var distance = 0.0;
		for (var point : points) {
			var blockers = blockers(from, point);
			// One blocked leg makes the whole passage unusable.
			if (blockers == null) return null;
			found.addAll(blockers);
			distance += from.distanceTo(point);
			from = point;
		}
		// The LinkedHashSet drops blocks met by more than one leg, so each is costed once.
		return new Passage(points, Set.copyOf(found), distance);
	}
}
