package dev.nightfall.monster;

import dev.nightfall.world.NightRules;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Base for every horror. Night-bound ones are removed outside the night, all of
 * them are removed once their mechanic is switched off, and they only deal
 * melee damage at night while their mechanic is enabled.
 */
public abstract class NightMonster extends Monster {

    protected NightMonster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /** Whether this horror's mechanic is on; checked every tick. */
    public abstract boolean isMechanicEnabled();

    /** True if this horror is not removed when it is no longer night. */
    protected boolean daylightIndependent() {
        return false;
    }

    @Override
    public void tick() {
        // Server only. The horror is discarded when its mechanic is off, or when it is night-bound
        // and it is day; daylight-independent ones survive day but not a disabled mechanic.
        if (!level().isClientSide && (!isMechanicEnabled() || !daylightIndependent() && !NightRules.isNight(level()))) {
            discard();
            // Returns before super.tick so a discarded entity runs no AI or movement that tick.
            return;
        }
        super.tick();
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Short-circuits, so no vanilla attack logic runs by day or while the mechanic is off.
        return isMechanicEnabled() && NightRules.isNight(level()) && super.doHurtTarget(target);
    }
}
