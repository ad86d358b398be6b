/*
 * Replays some of a player's own footstep sounds a little later from a point behind them, once
 * that player owns a Rear Ghost at least 2400 ticks old. sound works out which player made a step
 * sound and queues an Echo due 6 game ticks later. tick takes due echoes off the front of the
 * queue, checks the ghost again and plays each one at RearGhostEntity.behind(owner) as a hostile
 * sound. The queue is shared static state and is cleared whenever the client level object changes.
 */
package dev.nightfall.client;

import dev.nightfall.monster.rearghost.RearGhostEntity;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;

@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class RearGhostAudio {
    /**
     * An Echo keeps the volume and pitch the sound had after other listeners ran.
     */
    private record Echo(RearGhostEntity ghost, long due, SoundEvent sound, float volume, float pitch) {}
    private static final ArrayDeque<Echo> QUEUE = new ArrayDeque<>();
    /**
     * The last client level seen, compared by identity.
     */
    private static Object world;
    static final Random ECHO_RANDOM = new Random();
    /**
     * Counts the echoes actually played.
     */
    static int playedEchoes;

    static int queuedEchoes() {
        return QUEUE.size();
    }

    /**
     * Lowest priority lets this handler see cancellations and the volume and pitch set by other
     * handlers.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void sound(PlayLevelSoundEvent e) {
        // Only client-side sounds in the PLAYERS category whose id path ends in ".step" are
        // considered.
        if (!e.getLevel().isClientSide || e.isCanceled() || e.getSource() != SoundSource.PLAYERS
                || e.getSound() == null
                || !e.getSound().value().getLocation().getPath().endsWith(".step")) return;
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || e.getLevel() != level) return;
        Player owner = null;
        // A sound played at an entity is credited to that player; a sound played at a position
        // goes to the nearest player within 0.5 blocks (squared distance under 0.25).
        if (e instanceof PlayLevelSoundEvent.AtEntity at && at.getEntity() instanceof Player candidate) owner = candidate;
        else if (e instanceof PlayLevelSoundEvent.AtPosition at) {
            double best = 0.25;
            for (AbstractClientPlayer candidate : level.players()) {
                double distance = candidate.position().distanceToSqr(at.getPosition());
                if (distance < best) { best = distance; owner = candidate; }
            }
        }
        if (owner == null) return;
        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof RearGhostEntity ghost)) continue;
            if (!owner.getUUID().equals(ghost.ownerId()) || ghost.age() < 2400
                    || ghost.isRemoved()) continue;
            // Echo roughly half of the owner's steps, with at most 32 waiting.
            if (ECHO_RANDOM.nextBoolean() && QUEUE.size() < 32)
                QUEUE.addLast(new Echo(ghost, level.getGameTime() + 6, e.getSound().value(),
                        e.getNewVolume(), e.getNewPitch()));
            // The loop stops at the first ghost that matches, whether or not an echo was queued.
            break;
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        Minecraft minecraft = Minecraft.getInstance();
        // Clearing on a level change keeps echoes and old ghosts from carrying into another world.
        if (world != minecraft.level) { QUEUE.clear(); world = minecraft.level; }
        if (minecraft.level == null || minecraft.isPaused()) return;
        // Each echo is due at game time plus 6 when it is added, so the head of the queue is the
        // earliest, and the loop stops at the first echo that is not yet due.
        while (!QUEUE.isEmpty() && QUEUE.peekFirst().due <= minecraft.level.getGameTime()) {
            Echo echo = QUEUE.removeFirst();
            RearGhostEntity ghost = echo.ghost;
            Player owner = ghost.owner();
            // An echo is dropped if its ghost is gone, has changed level or is under age, or if
            // its owner is missing or dead.
            if (ghost.isRemoved() || ghost.level() != minecraft.level || owner == null
                    || !owner.isAlive() || ghost.age() < 2400) continue;
            // The position is worked out at playback, so the echo comes from behind the owner's
            // current position.
            Vec3 position = RearGhostEntity.behind(owner);
            playedEchoes++;
            minecraft.level.playLocalSound(position.x, position.y, position.z, echo.sound,
                    SoundSource.HOSTILE, echo.volume, echo.pitch, false);
        }
    }
}
