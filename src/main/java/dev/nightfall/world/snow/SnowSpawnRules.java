/*
 * Refuses monster spawns in the Snow level at two points, the placement check and the finalize
 * step, both decided by blocked. Other categories, other levels, and spawns from commands or spawn
 * eggs pass.
 */
package dev.nightfall.world.snow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

/** Blocks monster spawns in the Snow level, except from commands and spawn eggs. */
@EventBusSubscriber(modid = "nightfall")
public final class SnowSpawnRules {
    public static boolean blocked(ServerLevel level, EntityType<?> type, MobSpawnType reason) {
        return SnowWorldgen.isSnow(level) && type.getCategory() == MobCategory.MONSTER
            && reason != MobSpawnType.COMMAND && reason != MobSpawnType.SPAWN_EGG;
    }
    @SubscribeEvent public static void placement(MobSpawnEvent.SpawnPlacementCheck event) {
        if (blocked(event.getLevel().getLevel(), event.getEntityType(), event.getSpawnType()))
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
    }
    @SubscribeEvent public static void finalizeSpawn(FinalizeSpawnEvent event) {
        // A second gate at finalization, so a spawn not stopped at the placement check is still
        // cancelled here.
        if (blocked(event.getLevel().getLevel(), event.getEntity().getType(), event.getSpawnType()))
            event.setSpawnCancelled(true);
    }
}
