// Stand-in for Minecraft's AgeableMob: plain state for the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class AgeableMob extends PathfinderMob {
    /**
     * Nothing here sets the age, so isBaby is always false, unlike Minecraft.
     */
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isBaby() { return age < 0; }
}
