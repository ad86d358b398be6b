/*
 * Shows client-side reactions to HellRetaliationPayload: a looping positional alarm on each
 * retaliating animal, turning that animal toward its target, and camera shake when the local
 * player is the target. receive() starts or stops alarms and sets the shake ticks. tick() counts
 * the shake down, prunes finished alarms and aims the animals. camera() applies shake scaled by
 * strength(). All state belongs to one ClientLevel and is cleared when the level changes or the
 * player dies.
 */
package dev.nightfall.client;

import dev.nightfall.monster.HorrorSounds;
import dev.nightfall.world.hell.HellDimension;
import dev.nightfall.world.hell.HellRetaliation;
import dev.nightfall.world.hell.HellRetaliationPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class HellRetaliationEffects {
    /**
     * An alarm lasts at most 60 ticks; shake stays at full strength until fewer than 12 ticks
     * remain.
     */
    private static final int SOUND_TICKS = 60, SHAKE_TICKS = 12;
    /**
     * Keyed by animal UUID and capped at 8 entries.
     */
    private static final Map<UUID, Alarm> sounds = new HashMap<>();
    private static ClientLevel world;
    private static int remaining;

    @EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent
        public static void setup(FMLClientSetupEvent e) {
            HellRetaliationPayload.clientHandler = HellRetaliationEffects::receive;
        }
    }

    private static void receive(HellRetaliationPayload p) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || !HellDimension.isHell(mc.level)) return;
        // A payload from a new level first discards the old level's alarms and shake.
        if (world != mc.level) { clear(); world = mc.level; }
        if (!p.active()) {
            Alarm old = sounds.remove(p.animal());
            if (old != null) old.cancel();
            // Shake is cut to at most 12 ticks so it fades out: remaining 50 becomes 12, while 5
            // stays 5.
            if (p.target().equals(mc.player.getUUID())) remaining = Math.min(remaining, SHAKE_TICKS);
            return;
        }
        // A duplicate start for the same animal is ignored.
        if (sounds.containsKey(p.animal())) return;
        Entity entity = mc.level.getEntity(p.animalId());
        // Both the network id and the UUID must match, so a reused id cannot attach the alarm to
        // another entity.
        if (entity == null || !entity.getUUID().equals(p.animal())) return;
        if (sounds.size() >= 8) {
            // HashMap has no insertion order, so the evicted entry is whichever the iterator
            // yields first.
            UUID key = sounds.keySet().iterator().next();
            sounds.remove(key).cancel();
        }
        Alarm alarm = new Alarm(entity, p.target());
        sounds.put(p.animal(), alarm);
        mc.getSoundManager().play(alarm);
        // 60 ticks of shake; strength() stays at 1 until 12 remain, then falls linearly, e.g. 6
        // left gives 0.5.
        if (p.target().equals(mc.player.getUUID())) remaining = SHAKE_TICKS * 5;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // A level change, a missing player or death clears everything and adopts the new level.
        if (world != mc.level || mc.player == null || !mc.player.isAlive()) { clear(); world = mc.level; return; }
        if (mc.isPaused()) return;
        if (remaining > 0) remaining--;
        // Drops alarms that have stopped themselves in Alarm.tick.
        sounds.values().removeIf(AbstractTickableSoundInstance::isStopped);
        for (Alarm sound : sounds.values())
            if (sound.owner instanceof Animal a) {
                Player target = mc.level.getPlayerByUUID(sound.target);
                if (target != null) HellRetaliation.face(a, target);
            }
        // Called on every tick once the shake has run out.
        if (remaining == 0) HellRetaliationScreen.clear();
    }

    public static float strength() { return Math.min(1f, remaining / (float) SHAKE_TICKS); }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles e) {
        float s = strength();
        if (s <= 0) return;
        // Uses wall-clock time so the shake changes every frame; the three frequencies differ so
        // yaw, pitch and roll do not move in step, peaking at 1.2, 1.5 and 2.5 degrees.
        double t = System.nanoTime() / 1_000_000_000.0;
        e.setYaw(e.getYaw() + (float) Math.sin(t * 43.0) * 1.2f * s);
        e.setPitch(e.getPitch() + (float) Math.sin(t * 37.0) * 1.5f * s);
        e.setRoll(e.getRoll() + (float) Math.sin(t * 29.0) * 2.5f * s);
    }

    private static void clear() {
        // Cancels each alarm so it stops both itself and in the sound manager before the map is
        // emptied.
        sounds.values().forEach(Alarm::cancel);
        sounds.clear();
        remaining = 0;
        HellRetaliationScreen.clear();
    }

    private static final class Alarm extends AbstractTickableSoundInstance {
        final Entity owner;
        final UUID target;
        int age;

        Alarm(Entity owner, UUID target) {
            super(HorrorSounds.HELL_RETALIATION.get(), SoundSource.HOSTILE, RandomSource.create());
            // Non-relative with linear attenuation, so the sound comes from the animal's position
            // and fades with distance.
            this.owner = owner; this.target = target; looping = true; relative = false;
            attenuation = SoundInstance.Attenuation.LINEAR; volume = 1f; update();
        }

        /**
         * Follows the owner, with y at the centre of its bounding box.
         */
        void update() { x = owner.getX(); y = owner.getBoundingBox().getCenter().y; z = owner.getZ(); }
        void cancel() { stop(); Minecraft.getInstance().getSoundManager().stop(this); }

        @Override
        public void tick() {
            // Stops after 60 ticks, when the owner dies or is removed, or when the owner is no
            // longer in the client's current level.
            if (++age > SOUND_TICKS || !owner.isAlive() || owner.isRemoved()
                    || owner.level() != Minecraft.getInstance().level) { cancel(); return; }
            update();
        }
    }
}
