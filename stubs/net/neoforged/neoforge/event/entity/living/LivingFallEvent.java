// Stand-in for NeoForge's LivingFallEvent: a living entity lands after falling (cancellable).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingFallEvent extends LivingEvent implements ICancellableEvent {
    public LivingFallEvent(LivingEntity entity, float distance, float damageMultiplier) {
        super(entity);
    }
}
