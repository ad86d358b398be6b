// Stand-in for Minecraft's VehicleEntity: plain state for the members this mod calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class VehicleEntity extends Entity {
    private float damage;

    public VehicleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved() || isInvulnerableTo(source)) return false;
        damage += amount * 10.0F;
        // Creative players get no instant removal here, while Minecraft discards the vehicle at
        // once, without a drop, when the attacker can instabuild.
        if (damage > 40.0F) destroy(source);
        return true;
    }

    public void destroy(DamageSource source) { kill(); }

    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(ItemStack stack) {
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getY(), getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    @Override
    public boolean canBeCollidedWith() { return true; }
}
