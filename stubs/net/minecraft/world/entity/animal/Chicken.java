// Stand-in for Minecraft's Chicken: plain state for the members this mod calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Chicken extends Animal {
    /**
     * Starts at a fixed 6000 ticks here; Minecraft starts it at a random 6000 to 11999.
     */
    public int eggTime = 6000;
    public boolean isChickenJockey;

    public Chicken(EntityType<? extends Chicken> type, Level level) {
        super(type, level);
    }

    /** Lays an egg when its timer runs out, then waits 5 to 10 minutes again. */
    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide && isAlive() && !isBaby() && !isChickenJockey && --eggTime <= 0) {
            level().addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getY(), getZ(),
                    new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.EGG)));
            eggTime = random.nextInt(6000) + 6000;
        }
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getHurtSound(net.minecraft.world.damagesource.DamageSource source) {
        return net.minecraft.sounds.SoundEvents.CHICKEN_HURT;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getDeathSound() {
        return net.minecraft.sounds.SoundEvents.CHICKEN_DEATH;
    }
}
