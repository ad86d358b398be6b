/*
 * Plays positional centipede sounds on the client. Each tick it selects the nearest eight audible
 * centipedes within 48 blocks and keeps a State for each in STATES. Any state that drops out of
 * the selection is stopped and removed, and all of them are when no world is loaded. update feeds
 * each tick's displacement into CentipedeAudioMotion, roars when attackSequence changes, and while
 * moving plays thuds alternating between head and middle contacts, plus rock_shift and pebbles at
 * random intervals. Each sound is a Voice that fades once movement stops and ends after a short
 * lifetime.
 */
package dev.nightfall.client;

import dev.nightfall.monster.centipede.CentipedeAudioMotion;
import dev.nightfall.monster.centipede.CentipedeEntity;
import dev.nightfall.monster.centipede.CentipedeSize;
import dev.nightfall.monster.centipede.CentipedeSounds;
import dev.nightfall.monster.centipede.FootContact;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class CentipedeAudioController {
    /**
     * Holds a State only for centipedes selected on the latest tick; every removal path calls
     * clear first, so no voice outlives its state.
     */
    private static final Map<CentipedeEntity, State> STATES = new HashMap<>();
    private static int played;
    private static int roarsPlayed;

    /**
     * Counts voices not yet stopped across all tracked states; played and roarsPlayed are running
     * totals of voices started.
     */
    public static int activeVoices() {
        return STATES.values().stream().mapToInt(s -> (int) s.voices.stream()
                .filter(v -> !v.isStopped()).count()).sum();
    }

    public static int playedVoices() {
        return played;
    }

    public static int playedRoars() {
        return roarsPlayed;
    }

    private static final class State {
        final CentipedeEntity entity;
        final CentipedeAudioMotion motion = new CentipedeAudioMotion();
        final List<Voice> voices = new ArrayList<>();
        Vec3 previous;
        final RandomSource random = RandomSource.create();
        int tick;
        int rockAfter;
        int stepAfter;
        int pebbleAfter;
        int lastLandings;
        int lastAttack;
        double travelled;
        boolean middle;

        State(CentipedeEntity entity) {
            this.entity = entity;
            // Starting from the current attack sequence keeps a centipede that just came into
            // range from roaring for an attack already under way.
            lastAttack = entity.attackSequence();
            // Starting previous at the current position makes the first displacement sample zero.
            previous = entity.position();
            // The first rock shift comes after 10–21 ticks and the first pebbles after 20–39.
            // stepAfter starts at 0, so a step can sound on the first moving tick.
            rockAfter = 10 + random.nextInt(12);
            pebbleAfter = 20 + random.nextInt(20);
        }

        void clear() {
            for (Voice voice : voices) {
                // Voice.cancel and SoundManager.stop are both called so the instance ends whether
                // or not the manager has started it.
                voice.cancel();
                Minecraft.getInstance().getSoundManager().stop(voice);
            }
            voices.clear();
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Leaving the world stops and forgets every state, so no sounds linger.
        if (minecraft.level == null || minecraft.player == null) {
            STATES.values().forEach(State::clear);
            STATES.clear();
            return;
        }
        // Pausing keeps every state and voice but advances nothing.
        if (minecraft.isPaused()) return;

        List<CentipedeEntity> near = new ArrayList<>();
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity instanceof CentipedeEntity centipede && !centipede.isRemoved()
                    && centipede.audioVolume() > 0 && !centipede.isSilent()
                    && centipede.distanceToSqr(minecraft.player) < 48.0 * 48.0) {
                near.add(centipede);
            }
        }
        near.sort(Comparator.comparingDouble(e -> e.distanceToSqr(minecraft.player)));
        // Keeps only the 8 nearest after sorting.
        if (near.size() > 8) near.subList(8, near.size()).clear();
        var selected = new HashSet<>(near);
        // removeIf calls clear on each dropped entry before removing it, so its sounds stop in the
        // same tick.
        STATES.entrySet().removeIf(entry -> {
            if (selected.contains(entry.getKey())) return false;
            entry.getValue().clear();
            return true;
        });
        for (CentipedeEntity centipede : near) {
            update(minecraft, STATES.computeIfAbsent(centipede, State::new));
        }
    }

    private static void update(Minecraft minecraft, State state) {
        CentipedeEntity entity = state.entity;
        state.tick++;
        // A voice is dropped once stopped, once older than 26 ticks, or once 2 ticks have passed
        // and the sound manager does not report it active.
        state.voices.removeIf(voice -> {
            if (voice.isStopped() || state.tick - voice.created > 26
                    || (state.tick - voice.created > 2 && !minecraft.getSoundManager().isActive(voice))) {
                voice.cancel();
                minecraft.getSoundManager().stop(voice);
                return true;
            }
            return false;
        });

        // movedSample is the distance in blocks since the previous tick.
        double movedSample = entity.position().distanceTo(state.previous);
        state.previous = entity.position();
        boolean previouslyMoving = state.motion.moving();
        state.motion.update(entity.isLocomotionEnabled() && !entity.isNoAi(), movedSample);
        // A jump over 1.5 blocks in one tick stops all voices, resets the step distance and plays
        // nothing this tick. motion has already taken the sample.
        if (movedSample > 1.5) {
            state.clear();
            state.travelled = 0;
            return;
        }
        if (state.lastAttack != entity.attackSequence()) {
            state.lastAttack = entity.attackSequence();
            playAt(state, "roar", entity.position().add(0, CentipedeSize.HALF_HEAD, 0), 0.85F, false);
        }
        // Processing continues through the tick on which moving stops, but the sound block below
        // runs only while moving.
        if (!state.motion.moving() && !previouslyMoving) return;
        // The cast requires the centipede's registered renderer to be a CentipedeRenderer and
        // would throw otherwise.
        CentipedeRenderer renderer = (CentipedeRenderer) minecraft.getEntityRenderDispatcher().getRenderer(entity);
        CentipedeRenderer.AudioPose pose = renderer.audioPose(entity);
        FootContact head = pose.head();
        FootContact middle = pose.middle() != null ? pose.middle() : head;
        // Example: moving at half MOVE_SPEED gives 0.5, so the thud scale is 0.65 + 0.175 = 0.825.
        // Very slow motion is floored at 0.25.
        float motion = (float) Math.clamp(movedSample / CentipedeEntity.MOVE_SPEED, 0.25, 1.0);

        if (state.motion.moving()) {
            state.travelled += movedSample;
            // After the 2–3 tick cooldown, a step sounds when movement has just begun, the pose's
            // landing count changed, or 0.4 blocks have been covered since the last step.
            if (state.tick >= state.stepAfter && (!previouslyMoving
                    || pose.landings() != state.lastLandings || state.travelled >= 0.4)) {
                FootContact footstep = state.middle ? middle : head;
                state.middle = !state.middle;
                // The flag flips before the volume is computed, so the 0.82 factor applies to head
                // steps and middle steps play at full level.
                play(state, "thud", footstep,
                        0.48F * (state.middle ? 0.82F : 1.0F) * (0.65F + 0.35F * motion), true);
                state.stepAfter = state.tick + 2 + state.random.nextInt(2);
                state.travelled = 0;
                state.lastLandings = pose.landings();
            }
            if (state.tick >= state.rockAfter) {
                play(state, "rock_shift", middle, 0.25F + state.random.nextFloat() * 0.09F, false);
                // Rock shifts repeat every 14–28 ticks and pebbles every 24–48, only while moving.
                state.rockAfter = state.tick + 14 + state.random.nextInt(15);
            }
            if (state.tick >= state.pebbleAfter) {
                play(state, "pebbles", state.random.nextBoolean() ? head : middle,
                        0.18F + state.random.nextFloat() * 0.10F, false);
                state.pebbleAfter = state.tick + 24 + state.random.nextInt(25);
            }
        }
    }

    private static void play(State state, String id, FootContact contact, float volume, boolean movement) {
        // Null contacts and contacts that fail valid for the entity's level are skipped silently.
        if (contact == null || !contact.valid(state.entity.level())) return;
        playAt(state, id, contact.point(), volume, movement);
    }

    private static void playAt(State state, String id, Vec3 position, float volume, boolean movement) {
        // Each state holds at most 6 voices. Other sounds are dropped when it is full, while a
        // roar evicts the oldest voice, the first in the list.
        if (state.voices.size() >= 6) {
            if (!id.equals("roar")) return;
            Voice oldest = state.voices.removeFirst();
            oldest.cancel();
            Minecraft.getInstance().getSoundManager().stop(oldest);
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Audible ranges from the player's eyes are 32 blocks for thud and roar, 24 for rock_shift
        // and 20 for anything else. Sounds out of range are neither played nor counted.
        double range = id.equals("thud") || id.equals("roar") ? 32.0
                : id.equals("rock_shift") ? 24.0 : 20.0;
        if (minecraft.player == null
                || minecraft.player.getEyePosition().distanceToSqr(position) > range * range) return;
        Voice voice = new Voice(state, id, position, volume, movement);
        state.voices.add(voice);
        minecraft.getSoundManager().play(voice);
        played++;
        if (id.equals("roar")) roarsPlayed++;
    }

    private static final class Voice extends AbstractTickableSoundInstance {
        private final State owner;
        private final float base;
        private final boolean movement;
        private final int created;
        private int age;
        private int quiet;

        Voice(State owner, String id, Vec3 position, float volume, boolean movement) {
            super(CentipedeSounds.get(id), SoundSource.HOSTILE, RandomSource.create());
            this.owner = owner;
            // base keeps the requested level times 1.5; tick rescales it by the entity's current
            // audioVolume.
            this.base = volume * 1.5F;
            this.movement = movement;
            this.created = owner.tick;
            x = position.x;
            y = position.y;
            z = position.z;
            // Pitch varies between 0.93 and 1.05 per voice.
            pitch = 0.93F + random.nextFloat() * 0.12F;
            this.volume = base * owner.entity.audioVolume();
            looping = false;
        }

        void cancel() {
            stop();
        }

        @Override
        public void tick() {
            Minecraft minecraft = Minecraft.getInstance();
            CentipedeEntity entity = owner.entity;
            // Stops on removal, a level change, muting, silence or NoAI, or after 24 of its own
            // ticks, which comes before the 26-tick limit in update.
            if (entity.isRemoved() || minecraft.level != entity.level()
                    || entity.audioVolume() <= 0 || entity.isSilent() || entity.isNoAi()
                    || ++age > 24) {
                stop();
                return;
            }
            // For movement voices, each tick without motion multiplies the volume by 0.30 per
            // quiet tick: 30% after one, 9% after two, and the third stops the voice. quiet never
            // resets if motion resumes.
            if (movement && !owner.motion.moving()) quiet++;
            volume = base * entity.audioVolume() * (float) Math.pow(0.30, quiet);
            if (quiet >= 3) stop();
        }
    }

    private CentipedeAudioController() {}
}
