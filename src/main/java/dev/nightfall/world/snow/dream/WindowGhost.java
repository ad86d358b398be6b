/*
 * A motionless, floating mob without collision that cannot be pushed or hurt and carries a stage
 * value from 1 to 3 synced to clients. Its tick discards it at once on the server side and
 * elsewhere holds it in place.
 */
package dev.nightfall.world.snow.dream;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class WindowGhost extends PathfinderMob {
    private static final EntityDataAccessor<Integer> STAGE =
            SynchedEntityData.defineId(WindowGhost.class, EntityDataSerializers.INT);

    public WindowGhost(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // noPhysics together with no gravity lets it sit inside blocks without falling.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder attributes() {
        return createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        super.defineSynchedData(data);
        // Stage starts at 1, the low end of the setter's range.
        data.define(STAGE, 1);
    }

    public int stage() {
        return entityData.get(STAGE);
    }

    public void stage(int value) {
        // Out-of-range values are clamped, so 0 becomes 1 and 7 becomes 3.
        entityData.set(STAGE, Math.clamp(value, 1, 3));
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Every damage source is rejected, so ordinary attacks never remove it.
        return false;
    }

    @Override
    public void tick() {
        if (!level().isClientSide) {
            discard();
            return;
        }
        if (level() instanceof ServerLevel sv) {
            DreamState state = DreamState.get(sv);
            if (!state.running() || state.stage < 5 || !state.actors.containsValue("floater")) {
                discard();
                return;
            }
        }
        super.tick();
        // Zeroed after super.tick so motion applied during the tick does not carry into the next
        // one.
        setDeltaMovement(Vec3.ZERO);
    }
}
