/*
 * Turns a centipede kill in the mine into a delayed death. A lethal centipede hit is cancelled,
 * and the player is pinned in place while the client is sent a scare payload. The real death comes
 * when the tick count runs out or the player leaves the captured dimension: the stored damage is
 * applied again, and a closing payload with the same id is sent. The pending map and finishing set
 * are shared static state. A persistent flag carries an unfinished scare across a logout so that
 * the death still happens on the next login.
 */
package dev.nightfall.world.mine;

import dev.nightfall.monster.centipede.CentipedeEntity;
import dev.nightfall.world.snow.dream.DreamScareKind;
import dev.nightfall.world.snow.dream.DreamScarePayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "nightfall")
public final class MineCentipedeScare {
    private static final String FATAL = "NightfallCentipedeFatal";

    /**
     * Players whose scare is running, keyed by UUID; an entry exists from the cancelled death
     * until advance or logout removes it.
     */
    private static final Map<UUID, Pending> pending = new HashMap<>();
    /**
     * Players being killed by finish right now, so that lethal lets that one death through instead
     * of cancelling it again.
     */
    private static final Set<UUID> finishing = new HashSet<>();

    public static boolean locked(ServerPlayer player) {
        return pending.containsKey(player.getUUID());
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void lethal(LivingDeathEvent event) {
        // Only server players killed by a centipede inside the mine are caught, and never during
        // finish's own kill.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getSource().getEntity() instanceof CentipedeEntity)
                || !MineDimension.isMine(player.level())
                || finishing.contains(player.getUUID())) {
            return;
        }
        // Hold the player alive while the scare plays; the real death happens in finish().
        event.setCanceled(true);
        player.setHealth(1.0F);
        // A second lethal hit during a running scare is absorbed too, but the first state and its
        // tick count are kept.
        if (locked(player)) return;
        Pending state = new Pending(player, event.getSource());
        pending.put(player.getUUID(), state);
        // The flag lives in persistent player data, so it outlasts a logout that drops the
        // in-memory entry; login reads it to finish the death.
        player.getPersistentData().putBoolean(FATAL, true);
        player.closeContainer();
        // The last false marks this as the start message; advance sends the same id with true when
        // the scare ends.
        PacketDistributor.sendToPlayer(
                player,
                new DreamScarePayload(state.id, DreamScareKind.CENTIPEDE, false, false)
        );
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        // Keys are copied because both advance and the null branch remove entries during the loop.
        for (UUID id : List.copyOf(pending.keySet())) {
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(id);
            if (player == null) {
                pending.remove(id);
                continue;
            }
            advance(player);
        }
    }

    public static void advance(ServerPlayer player) {
        Pending state = pending.get(player.getUUID());
        if (state == null) return;
        // Each tick the player is snapped back to the captured position and facing, with motion
        // and fall distance cleared, but only while still in the captured dimension.
        if (player.level().dimension().equals(state.world)) {
            player.connection.teleport(
                    state.at.x,
                    state.at.y,
                    state.at.z,
                    state.yaw,
                    state.pitch
            );
            player.setDeltaMovement(Vec3.ZERO);
            player.fallDistance = 0.0F;
        }
        // Ticks start at 26, so the 26th call brings it to 0 and finishes; having left the
        // captured dimension finishes on the next call whatever the count.
        state.ticks--;
        if (state.ticks > 0 && player.level().dimension().equals(state.world)) return;
        pending.remove(player.getUUID());
        finish(player, state.source);
        PacketDistributor.sendToPlayer(
                player,
                new DreamScarePayload(state.id, DreamScareKind.CENTIPEDE, false, true)
        );
    }

    private static void finish(ServerPlayer player, DamageSource source) {
        // The flag is cleared first so that a later login does not run the kill a second time.
        player.getPersistentData().remove(FATAL);
        // Marking the player lets the death fired by hurt pass through lethal; the finally clause
        // unmarks them even if hurt throws.
        finishing.add(player.getUUID());
        try {
            // Clearing the invulnerability frames keeps the hit from being cut down or ignored by
            // the recent-damage cooldown.
            player.invulnerableTime = 0;
            player.hurt(source, Float.MAX_VALUE);
        } finally {
            finishing.remove(player.getUUID());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && player.getPersistentData().getBoolean(FATAL)) {
            // A scare cut short by logout ends here with a generic kill, because the original
            // damage source was only held in memory.
            finish(player, player.damageSources().genericKill());
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the in-memory entry is dropped; the persistent flag stays so that login can finish
        // the death.
        pending.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // These collections are static, so they are emptied when a server stops, keeping entries
        // out of a later server run in the same JVM.
        pending.clear();
        finishing.clear();
    }

    private static final class Pending {
        /**
         * Sent in both the start and end payloads, tying the two together for one scare.
         */
        final UUID id = UUID.randomUUID();
        final Vec3 at;
        final float yaw;
        final float pitch;
        final DamageSource source;
        final ResourceKey<Level> world;
        /**
         * Calls of advance left before the real death.
         */
        int ticks = 26;

        Pending(ServerPlayer player, DamageSource source) {
            this.at = player.position();
            this.yaw = player.getYRot();
            this.pitch = player.getXRot();
            this.world = player.level().dimension();
            this.source = source;
        }
    }

    private MineCentipedeScare() {
    }
}
