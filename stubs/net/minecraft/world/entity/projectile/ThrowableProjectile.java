// Stand-in for Minecraft's ThrowableProjectile: flies along its motion and calls onHit at the first entity or block in the way.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected double getDefaultGravity() { return 0.03; }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        // The nearest entity it can hit along the way (boxes grown by 0.3) comes before the block.
        double nearest = Double.MAX_VALUE;
        for (net.minecraft.world.entity.Entity target : level().getEntities(this, getBoundingBox().expandTowards(motion).inflate(1.0), this::canHitEntity)) {
            java.util.Optional<Vec3> at = target.getBoundingBox().inflate(0.3).clip(from, to);
            if (at.isPresent() && from.distanceToSqr(at.get()) < nearest) {
                nearest = from.distanceToSqr(at.get());
                hit = new net.minecraft.world.phys.EntityHitResult(target, at.get());
            }
        }
        if (hit.getType() != HitResult.Type.MISS && !isRemoved()) {
            onHit(hit);
            if (isRemoved()) return;
        }
        setPos(to.x, to.y, to.z);
        // Drag is 0.99 even in water here; Minecraft slows it by 0.8 there.
        setDeltaMovement(motion.scale(0.99).add(0, -getGravity(), 0));
    }
}
