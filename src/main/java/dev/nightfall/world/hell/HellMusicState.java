package dev.nightfall.world.hell;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Per-player hell-animal kill count which drives the dynamic music layers. Stored in
 * {@code persistentData} (survives death, resets on entering hell). Server-authoritative.
 */
@EventBusSubscriber(modid = "nightfall")
public final class HellMusicState {
    /**
     * Lives in persistent data, which the clone handler below copies by hand on respawn.
     */
    private static final String KEY = "NightfallHellAnimalKills";

    /** This player's current layer index (0..3). */
    public static int kills(ServerPlayer player) {
        // Clamped on read too, so a hand-edited or out-of-range tag still yields a layer 0..3.
        return Math.clamp(player.getPersistentData().getInt(KEY), 0, 3);
    }

    /** Sets and syncs the count (clamped to the layer range). */
    public static void setKills(ServerPlayer player, int kills) {
        player.getPersistentData().putInt(KEY, Math.clamp(kills, 0, 3));
        sync(player);
    }

    public static void sync(ServerPlayer player) {
        // Always sends the clamped value, never the raw tag.
        PacketDistributor.sendToPlayer(player, new HellMusicPayload(player.getUUID(), kills(player)),
                new CustomPacketPayload[0]);
    }

    /**
     * Counts a hell animal kill for a player. Retaliation self-deaths (flagged with
     * {@link HellRetaliation#SELF_DEATH}) never count.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        // Only animals that die inside hell count.
        if (!(event.getEntity() instanceof Animal animal) || !HellDimension.isHell(animal.level())) {
            return;
        }
        // Animals killed by their own retaliation finish carry this flag and give no credit.
        if (animal.getPersistentData().getBoolean(HellRetaliation.SELF_DEATH)) {
            return;
        }
        // Prefer a direct player attacker; otherwise fall back to kill credit, which covers
        // indirect kills such as projectiles.
        LivingEntity credit = event.getSource().getEntity() instanceof ServerPlayer direct
                ? direct
                : animal.getKillCredit();
        // Stops at 3, so once the top layer is reached no further writes or syncs happen.
        if (credit instanceof ServerPlayer player && HellDimension.isHell(player.level())
                && kills(player) < 3) {
            setKills(player, kills(player) + 1);
        }
    }

    /** Keep the stage across respawn cloning. */
    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // getInt gives 0 when the original had no entry, so a player who never killed copies 0.
        event.getEntity().getPersistentData().putInt(KEY,
                event.getOriginal().getPersistentData().getInt(KEY));
    }

    /** Periodic re-sync while in the dimension. */
    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // Every 20 ticks (one second at the normal rate) while in hell, so a lost packet is
        // corrected soon.
        if (event.getEntity() instanceof ServerPlayer player && HellDimension.isHell(player.level())
                && player.tickCount % 20 == 0) {
            sync(player);
        }
    }

    /** Reset on entering hell, sync on any other dimension change. */
    @SubscribeEvent
    public static void changed(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Compared by dimension key, not level, because only the destination key is known here.
        if (event.getTo().equals(HellDimension.KEY)) {
            setKills(player, 0);
        } else {
            sync(player);
        }
    }

    /** Reset when logging in inside hell, otherwise just sync. */
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Login inside hell resets to 0, the same as entering it.
        if (HellDimension.isHell(player.level())) {
            setKills(player, 0);
        } else {
            sync(player);
        }
    }

    private HellMusicState() {
    }
}
