// Stand-in for Minecraft's LookControl: turns the mob's head toward what it looks at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected int lookAtCooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Vec3 pos) { setLookAt(pos.x, pos.y, pos.z); }

    public void setLookAt(Entity entity) { setLookAt(entity, mob.getMaxHeadYRot(), mob.getMaxHeadXRot()); }

    public void setLookAt(Entity entity, float yMax, float xMax) {
        double y = entity instanceof LivingEntity ? entity.getEyeY() : (entity.getBoundingBox().minY + entity.getBoundingBox().maxY) / 2.0;
        setLookAt(entity.getX(), y, entity.getZ(), yMax, xMax);
    }

    public void setLookAt(double x, double y, double z) { setLookAt(x, y, z, mob.getHeadRotSpeed(), mob.getMaxHeadXRot()); }

    /**
     * yMax and xMax are ignored here; Minecraft uses them as per-tick turn limits.
     */
    public void setLookAt(double x, double y, double z, float yMax, float xMax) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.lookAtCooldown = 2;
    }

    public void tick() {
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
            double dx = wantedX - mob.getX();
            double dy = wantedY - mob.getEyeY();
            double dz = wantedZ - mob.getZ();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // The head snaps straight to the wanted angle here, while Minecraft turns it a limited
            // step each tick.
            if (Math.abs(dx) > 1.0E-5 || Math.abs(dz) > 1.0E-5) mob.setYHeadRot((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F);
            mob.setXRot((float) -(Math.atan2(dy, horizontal) * 180.0 / Math.PI));
        } else {
            mob.setYHeadRot(mob.yBodyRot);
        }
    }
}
