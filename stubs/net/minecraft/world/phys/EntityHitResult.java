// Stand-in for Minecraft's EntityHitResult: a ray hit on an entity.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    public EntityHitResult(Entity entity) {
        this(entity, entity.position());
    }

    public EntityHitResult(Entity entity, Vec3 location) {
        // The entity is dropped here; Minecraft keeps it for getEntity().
        super(location);
    }

    @Override
    public Type getType() {
        return Type.ENTITY;
    }
}
