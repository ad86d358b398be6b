// Stand-in for Minecraft's TamableAnimal: plain state for the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class TamableAnimal extends Animal {
    /**
     * Nothing here sets tame, so isTame always gives false; Minecraft's can be tamed and saves the
     * flag.
     */
    private boolean tame;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() { return tame; }
}
