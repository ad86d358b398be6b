/*
 * Runs a short, timed jump scare for one player in each server level. begin records the victim's
 * position and view, freezes the run's actor mobs, marks the player in persistent data and sends
 * the client a start payload. Every server tick pins the victim to the recorded spot until the
 * countdown runs out or the victim is no longer in that level, then fails the dream run and sends
 * an end payload. While the scare is pending, the victim's incoming damage, right-clicks, entity
 * interactions and attacks are canceled. The persistent marker kills a player on their next login
 * if they logged out mid-scare; death and cancel clear it.
 */
package dev.nightfall.world.snow.dream;

import dev.nightfall.world.mine.MineCentipedeScare;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "nightfall")
public final class DreamJumpScare {
    /**
     * Lifetime of a pending scare in server ticks; at 20 ticks per second, 26 ticks is 1.3
     * seconds.
     */
    public static final int DURATION = 26;
    /**
     * Key of a boolean in the player's persistent data, set when a scare starts and read on login.
     */
    private static final String FATAL = "NightfallDreamFatalPending";
    /**
     * Holds at most one scare per level, keyed by the ServerLevel object itself. An unloading
     * level is dropped through cancel so the map does not keep it.
     */
    private static final Map<ServerLevel, Pending> PENDING = new HashMap<>();

    /**
     * Snapshot taken at begin. The same id goes into the start payload and the end payload so the
     * client can pair them, and ticks counts down from DURATION.
     */
    private static final class Pending {
        final UUID id = UUID.randomUUID();
        final DreamScareKind kind;
        final UUID victim;
        final Vec3 at;
        final float yaw, pitch;
        int ticks = DURATION;

        Pending(ServerPlayer p, DreamScareKind kind) {
            this.kind = kind;
            victim = p.getUUID();
            at = p.position();
            yaw = p.getYRot();
            pitch = p.getXRot();
        }
    }

    public static boolean pending(ServerLevel level) {
        return PENDING.containsKey(level);
    }

    /**
     * True for the victim of the pending scare in the player's current level, or when
     * MineCentipedeScare reports the player as locked. Every cancelling handler below relies on
     * this check.
     */
    public static boolean locked(ServerPlayer player) {
        Pending pending = PENDING.get(player.serverLevel());
        return (pending != null && pending.victim.equals(player.getUUID())) || MineCentipedeScare.locked(player);
    }

    public static void begin(ServerLevel level, ServerPlayer victim) {
        begin(level, victim, DreamScareKind.RUNNER);
    }

    public static void begin(ServerLevel level, ServerPlayer victim, DreamScareKind kind) {
        DreamState run = DreamState.get(level);
        // No second scare while one is pending in this level, and none unless the run is running
        // and the victim is alive and listed among its players.
        if (pending(level) || !run.running() || !victim.isAlive()
                || !run.players.contains(victim.getUUID())) {
            return;
        }
        Pending pending = new Pending(victim, kind);
        PENDING.put(level, pending);
        victim.getPersistentData().putBoolean(FATAL, true);
        // Actor ids that are not loaded in this level, or that are not a Mob, are skipped. The
        // rest lose their AI and are stopped in place.
        for (UUID id : run.actors.keySet()) {
            if (level.getEntity(id) instanceof Mob mob) {
                mob.setNoAi(true);
                mob.getNavigation().stop();
                mob.setDeltaMovement(Vec3.ZERO);
            }
        }
        // Closes any open container screen so the victim cannot keep using an inventory during the
        // scare.
        victim.closeContainer();
        // Of the two boolean arguments, the first is true only in preview and the second only in
        // the payloads sent when a scare ends.
        PacketDistributor.sendToPlayer(victim,
                new DreamScarePayload(pending.id, kind, false, false), new CustomPacketPayload[0]);
    }

    public static void preview(ServerPlayer player) {
        preview(player, DreamScareKind.RUNNER);
    }

    /**
     * Sends a client-only scare with a fresh random id. Nothing is stored, so no marker is set and
     * no run fails. Does nothing while the player is locked.
     */
    public static void preview(ServerPlayer player, DreamScareKind kind) {
        if (locked(player)) {
            return;
        }
        PacketDistributor.sendToPlayer(player, new DreamScarePayload(UUID.randomUUID(), kind, true, false),
                new CustomPacketPayload[0]);
    }

    /**
     * Removes the scare without failing the run. If the victim is online anywhere on the server,
     * the marker is cleared and an end payload is sent.
     */
    public static void cancel(ServerLevel level) {
        Pending pending = PENDING.remove(level);
        if (pending == null) {
            return;
        }
        ServerPlayer victim = level.getServer().getPlayerList().getPlayer(pending.victim);
        if (victim != null) {
            victim.getPersistentData().remove(FATAL);
            PacketDistributor.sendToPlayer(victim,
                    new DreamScarePayload(pending.id, pending.kind, false, true), new CustomPacketPayload[0]);
        }
    }

    public static void tick(ServerLevel level) {
        Pending pending = PENDING.get(level);
        if (pending == null) {
            return;
        }
        ServerPlayer victim = level.getServer().getPlayerList().getPlayer(pending.victim);
        // Teleporting back every tick holds the victim at the recorded spot and view. Zeroing
        // motion and fallDistance keeps movement and fall damage from building up while pinned.
        if (victim != null && victim.serverLevel() == level) {
            victim.connection.teleport(pending.at.x, pending.at.y, pending.at.z, pending.yaw, pending.pitch);
            victim.setDeltaMovement(Vec3.ZERO);
            victim.fallDistance = 0.0F;
        }
        // The decrement comes first, so with DURATION 26 the first call leaves 25 and the 26th
        // call reaches 0 and ends the scare. An offline victim, or one in another level, ends it
        // on the next call.
        if (--pending.ticks > 0 && victim != null && victim.serverLevel() == level) {
            return;
        }
        // After this, pending(level) is false. Unlike cancel, this path leaves the persistent
        // marker set, so only death or the next login clears it.
        PENDING.remove(level);
        DreamRun.fail(level, pending.kind.reason);
        if (victim != null) {
            PacketDistributor.sendToPlayer(victim,
                    new DreamScarePayload(pending.id, pending.kind, false, true), new CustomPacketPayload[0]);
        }
    }

    @SubscribeEvent
    public static void serverTick(ServerTickEvent.Post event) {
        // tick can remove entries from PENDING. Iterating a copy of the keys avoids a
        // ConcurrentModificationException from changing the map during the loop.
        for (ServerLevel level : List.copyOf(PENDING.keySet())) {
            tick(level);
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            cancel(level);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void damage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && locked(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void block(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && locked(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void item(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player && locked(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void entity(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof ServerPlayer player && locked(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void entitySpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.getEntity() instanceof ServerPlayer player && locked(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && locked(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        // Clearing the marker on any player death means a victim who died during the scare is not
        // killed again on login.
        if (event.getEntity() instanceof ServerPlayer player) {
            player.getPersistentData().remove(FATAL);
        }
    }

    // A player who left during a pending scare dies on the next login.
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && player.getPersistentData().getBoolean(FATAL)) {
            // The marker is removed before the damage call, so it is spent on this login.
            player.getPersistentData().remove(FATAL);
            player.hurt(player.damageSources().genericKill(), Float.MAX_VALUE);
        }
    }

    /**
     * Only static members; never instantiated.
     */
    private DreamJumpScare() {
    }
}
