/*
 * Schedules an arrival when a living player leaves a special dimension for an ordinary one, then
 * retries NightNpcDirector.spawnArrival on server ticks until it succeeds or the window closes.
 * Requests are keyed by player UUID, so a new request replaces an older one, and the queue is
 * emptied when the server stops.
 */
package dev.nightfall.npc;

import dev.nightfall.story.StoryProgress;
import dev.nightfall.story.StoryTravel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "nightfall")
public final class NightNpcArrivals {
    /**
     * Both values are absolute server tick counts.
     */
    private record Pending(int ready, int expires) {
    }

    private static final Map<UUID, Pending> pending = new LinkedHashMap<>();

    public static void request(ServerPlayer p) {
        var now = p.getServer().getTickCount();
        // A request at tick 1000 gets ready 1002 and expires 1100, so tick tries at 1002, 1012 and
        // so on up to 1092, ten attempts in all.
        pending.put(p.getUUID(), new Pending(now + 2, now + 100));
    }

    @SubscribeEvent
    public static void changed(PlayerEvent.PlayerChangedDimensionEvent e) {
        // Nothing is queued when the player is dead, did not come from a special dimension, is
        // going into one, or has a death pending in story data.
        if (!(e.getEntity() instanceof ServerPlayer p)
                || !p.isAlive()
                || !StoryTravel.special(e.getFrom())
                || StoryTravel.special(e.getTo())
                || StoryProgress.data(p).getBoolean("DeathPending")) {
            return;
        }
        request(p);
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post e) {
        var now = e.getServer().getTickCount();
        // Iterates over a copy because entries are removed inside the loop.
        for (var entry : List.copyOf(pending.entrySet())) {
            var p = e.getServer().getPlayerList().getPlayer(entry.getKey());
            var state = entry.getValue();
            // Drops a request if the player is offline, dead, back in a special dimension or past
            // the window.
            if (p == null || !p.isAlive() || StoryTravel.special(p.level())
                    || now > state.expires()) {
                pending.remove(entry.getKey());
            } else if (now >= state.ready() && (now - state.ready()) % 10 == 0
                    && NightNpcDirector.spawnArrival(p)) {
                pending.remove(entry.getKey());
            }
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        pending.clear();
    }

    private NightNpcArrivals() {
    }
}
