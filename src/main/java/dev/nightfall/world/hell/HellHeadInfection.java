/*
 * Stores a head stage from 1 to 3 in an entity's persistent data, falling back to a stage derived
 * from its UUID, and keeps clients in sync. set sends the effective stage to every player tracking
 * the entity, and a player who starts tracking an animal in hell receives that animal's current
 * stage.
 */
package dev.nightfall.world.hell;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Head infection stage of hell animals, kept in persistent data and sent to tracking clients. */
@EventBusSubscriber(modid = "nightfall")
public final class HellHeadInfection {
    public static final String KEY = "NightfallHellHeadStage";

    public static int natural(Entity entity) {
        // floorMod keeps negative hash codes in 0..2, so the default is 1, 2 or 3 and stays fixed
        // for a given entity.
        return 1 + Math.floorMod(entity.getUUID().hashCode(), 3);
    }

    public static int stage(Entity entity) {
        int value = entity.getPersistentData().getInt(KEY);
        // A missing key reads as 0, so it and any out-of-range stored value fall back to the
        // natural stage.
        return value >= 1 && value <= 3 ? value : natural(entity);
    }

    public static void set(Entity entity, int value) {
        // Passing 0 clears the stored stage so the natural one applies again; other values are
        // clamped, so 7 stores 3 and -2 stores 1.
        if (value == 0) {
            entity.getPersistentData().remove(KEY);
        } else {
            entity.getPersistentData().putInt(KEY, Math.clamp(value, 1, 3));
        }
        // The payload carries the effective stage, so clearing still sends the natural value
        // rather than 0.
        PacketDistributor.sendToPlayersTrackingEntity(entity, new HellHeadStagePayload(
                entity.level().dimension().location(), entity.getUUID(), stage(entity)));
    }

    @SubscribeEvent
    public static void track(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof Animal animal && HellDimension.isHell(animal.level())
                && event.getEntity() instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, new HellHeadStagePayload(
                    animal.level().dimension().location(), animal.getUUID(), stage(animal)));
        }
    }

    private HellHeadInfection() {}
}
