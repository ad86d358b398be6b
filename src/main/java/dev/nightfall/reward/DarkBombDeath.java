/*
 * Runs last among death listeners and, on the server only, sends a dissolve payload to the dying
 * entity and every player tracking it when the killing blow came straight from a RewardBomb or
 * counts as dark companion damage.
 */
package dev.nightfall.reward;

import dev.nightfall.npc.NightNpcCompanion;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/// Notifies the dying entity and its trackers when it was killed by a dark
/// bomb or by dark companion damage.
@EventBusSubscriber(modid = "nightfall")
public final class DarkBombDeath {

    /**
     * LOWEST priority lets every other death listener run first; a death cancelled earlier does
     * not reach this method.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent e) {
        if (!(e.getEntity().level() instanceof ServerLevel)) {
            return;
        }

        // getDirectEntity is the projectile itself, not whoever threw it, so a bomb kill matches
        // whoever the thrower is.
        if (e.getSource().getDirectEntity() instanceof RewardBomb || NightNpcCompanion.darkDamage(e.getSource(), e.getEntity())) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(e.getEntity(),
                    new RewardPayload(RewardPayload.DISSOLVE, e.getEntity().getUUID(), 20));
        }
    }

    private DarkBombDeath() {
    }
}
