/*
 * Hurts players who stay unlit in the mine during a run. Each server player tick either adds one
 * to the player's run of exposed ticks or resets it. The 20th exposed tick deals 2.0 damage of the
 * mine_darkness type and starts the count over. Changing dimension or logging out also drops the
 * count.
 */
package dev.nightfall.world.mine;

import dev.nightfall.monster.rearghost.RearGhostLight;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/** Hurts players who stay unlit in the mine, once per 20 ticks of exposure. */
@EventBusSubscriber(modid = "nightfall")
public final class MineDarkness {
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("nightfall", "mine_darkness"));
    /**
     * Weak keys let entries for Player objects that are no longer referenced be collected.
     */
    private static final java.util.Map<Player, Integer> EXPOSURE = new java.util.WeakHashMap<>();

    private MineDarkness() {}

    public static boolean exposed(Player player) {
        return player.level() instanceof ServerLevel level
                && MineDimension.isMine(level) && MineRun.get(level).darkDamage
                && player.isAlive() && !player.isCreative() && !player.isSpectator()
                && RearGhostLight.exposure(player) == 0;
    }

    public static void tick(ServerPlayer player) {
        if (!exposed(player)) {
            EXPOSURE.remove(player);
            return;
        }
        // Example: after 19 exposed ticks the map holds 19; the 20th tick deals the damage and
        // removes the entry, so the next hit comes 20 ticks later.
        int count = EXPOSURE.getOrDefault(player, 0) + 1;
        if (count >= 20) {
            EXPOSURE.remove(player);
            // getHolderOrThrow throws if the mine_darkness damage type is not in the registry.
            player.hurt(new DamageSource(player.registryAccess()
                    .registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DAMAGE)), 2.0f);
        } else EXPOSURE.put(player, count);
    }

    @SubscribeEvent
    public static void tick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) tick(player);
    }

    @SubscribeEvent public static void changed(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
        EXPOSURE.remove(event.getEntity());
    }

    @SubscribeEvent public static void logout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        EXPOSURE.remove(event.getEntity());
    }
}
