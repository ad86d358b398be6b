/*
 * On each Centipede tick, before and after movement, contact looks for an empty minecart
 * overlapping its slightly inflated box with no block between their centres and mounts the first
 * one it can. captured, given the centipede and the cart it rides, plays an explosion effect and
 * cry and removes both. eligible gates both and requires a living centipede in a running mine with
 * its mechanic enabled.
 */
package dev.nightfall.world.mine;

import dev.nightfall.monster.centipede.CentipedeEntity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/** Seats a Centipede in a mine cart it touches and, once captured, detonates it together with the cart. */
@EventBusSubscriber(modid = "nightfall")
public final class MineCartTrap {
	public static boolean eligible(CentipedeEntity centipede) {
		return !centipede.isRemoved() && centipede.isAlive()
				&& centipede.level() instanceof ServerLevel level
				&& MineDimension.isMine(level) && MineRun.get(level).running()
				&& centipede.isMechanicEnabled();
	}

	public static void captured(CentipedeEntity centipede, Minecart cart) {
		// Does nothing unless the centipede is still eligible and riding exactly this cart, and
		// the cart is still present.
		if (!eligible(centipede) || centipede.getVehicle() != cart || cart.isRemoved()) return;

		ServerLevel level = (ServerLevel) centipede.level();
		Vec3 at = centipede.getBoundingBox().getCenter();
		cry(centipede);
		// Only particles and sound are sent; no explosion is created here, so no blocks or other
		// entities are affected.
		level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y, at.z, 1, 0, 0, 0, 0);
		level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 4f, 0.9f);
		// The flag is written to persistent data before the centipede is dismounted and discarded.
		centipede.getPersistentData().putBoolean("NightfallCentipedeDisrupted", true);
		centipede.stopRiding();
		cart.discard();
		centipede.discard();
	}

	public static void cry(CentipedeEntity centipede) {
		if (centipede.level() instanceof ServerLevel level && !centipede.isRemoved()) {
			level.playSound(null, centipede.getX(), centipede.getY(), centipede.getZ(),
					SoundEvents.GHAST_HURT, SoundSource.HOSTILE, 3f, 1f);
		}
	}

	private static void contact(CentipedeEntity centipede) {
		if (!eligible(centipede) || centipede.isPassenger()) return;
		ServerLevel level = (ServerLevel) centipede.level();
		// The filter skips carts that already carry a passenger.
		for (Minecart cart : level.getEntitiesOfClass(Minecart.class, centipede.getBoundingBox().inflate(0.15),
				candidate -> !candidate.isRemoved() && !candidate.isVehicle())) {
			Vec3 from = centipede.getBoundingBox().getCenter();
			Vec3 to = cart.getBoundingBox().getCenter();
			// A collider block between the two centres rules that cart out, so mounting cannot
			// happen through a wall.
			if (level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE, centipede)).getType() != HitResult.Type.MISS) continue;
			// Stops at the first cart the centipede actually mounts.
			if (centipede.startRiding(cart)) return;
		}
	}

	@SubscribeEvent
	public static void before(EntityTickEvent.Pre event) {
		if (!(event.getEntity() instanceof CentipedeEntity centipede)) return;
		contact(centipede);
		// If the centipede is gone once contact returns, the rest of its tick is cancelled.
		if (centipede.isRemoved()) event.setCanceled(true);
	}

	@SubscribeEvent
	public static void after(EntityTickEvent.Post event) {
		// Checks again after movement so a cart reached during this tick is mounted in the same
		// tick.
		if (event.getEntity() instanceof CentipedeEntity centipede) contact(centipede);
	}

	private MineCartTrap() {}
}
