/*
 * Keeps one looping, positional chase alarm attached to a centipede near the camera. Each client
 * tick, the handler picks the nearest centipede within 64 blocks that passes `audible`. It starts
 * an `Alarm` for that centipede when none exists; otherwise it only sets the alarm's `wanted`
 * flag. An alarm stays bound to the centipede it was created for. When that centipede stops
 * chasing or another one becomes nearest, the alarm fades out through its envelope, and a new
 * alarm starts only after the old one has stopped.
 */
package dev.nightfall.client;

import dev.nightfall.monster.HorrorSounds;
import dev.nightfall.monster.centipede.CentipedeEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class CentipedeChaseAlarm {

    /**
     * The single active alarm, or null when none is playing; `tick` and `stop` are the only
     * writers.
     */
    private static Alarm alarm;
    private static ClientLevel world;

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // A level change, including leaving to null, stops the old alarm at once, because its
        // owner belongs to the previous level.
        if (world != mc.level) {
            stop();
            world = mc.level;
        }
        if (mc.level == null || mc.player == null) {
            stop();
            return;
        }
        // While paused, the current alarm is left untouched and no search runs.
        if (mc.isPaused()) return;

        CentipedeEntity nearest = null;
        // A starting bound of 64 squared (4096) means only centipedes closer than 64 blocks to the
        // camera can become `nearest`.
        double nearestSq = 64.0 * 64.0;
        Vec3 listener = mc.gameRenderer.getMainCamera().getPosition();
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity instanceof CentipedeEntity c && audible(c)) {
                double d = c.position().distanceToSqr(listener);
                if (d < nearestSq) {
                    nearest = c;
                    nearestSq = d;
                }
            }
        }

        // An alarm that has faded out or stopped itself is released here, so the branch below can
        // start a replacement in the same tick.
        if (alarm != null && alarm.isStopped()) stop();

        if (alarm != null) {
            // If `nearest` is another centipede or null, `wanted` turns false and the alarm fades.
            // If its owner becomes nearest again before silence, it fades back in.
            alarm.wanted = alarm.owner == nearest;
        } else if (nearest != null) {
            alarm = new Alarm(nearest);
            mc.getSoundManager().play(alarm);
        }
    }

    /**
     * Every check must pass for a centipede to start an alarm or keep one fading in.
     */
    private static boolean audible(CentipedeEntity c) {
        return c.isAlive() && !c.isRemoved() && !c.isSilent() && !c.isNoAi()
                && c.isChasing() && c.audioVolume() > 0.0f;
    }

    private static void stop() {
        if (alarm != null) {
            // Marks the instance stopped and also removes it from the sound manager, so it ends
            // immediately rather than on the next sound tick.
            alarm.cancel();
            Minecraft.getInstance().getSoundManager().stop(alarm);
            alarm = null;
        }
    }

    private static final class Alarm extends AbstractTickableSoundInstance {
        final CentipedeEntity owner;
        private boolean wanted = true;
        /**
         * Starting at 1 means a new alarm begins at full volume with no fade-in.
         */
        private float envelope = 1.0f;
        private float sourceVolume;

        Alarm(CentipedeEntity owner) {
            super(HorrorSounds.CHASE_ALARM.get(), SoundSource.HOSTILE, RandomSource.create());
            this.owner = owner;
            this.looping = true;
            this.delay = 0;
            this.relative = false;
            this.attenuation = SoundInstance.Attenuation.LINEAR;
            update();
        }

        private void update() {
            this.x = owner.getX();
            this.y = owner.getBoundingBox().getCenter().y;
            this.z = owner.getZ();
            // The source volume is capped at 1 and halved for guardians; for example, an
            // `audioVolume` of 1.5 on a guardian gives 1.0 × 0.5 = 0.5.
            sourceVolume = Math.min(1.0f, owner.audioVolume()) * (owner.isGuardian() ? 0.50f : 1.0f);
            this.volume = sourceVolume * envelope;
        }

        void cancel() {
            stop();
        }

        @Override
        public void tick() {
            // These cases cut the sound at once without fading.
            if (owner.level() != Minecraft.getInstance().level
                    || owner.isSilent() || owner.audioVolume() <= 0.0f) {
                stop();
                return;
            }
            boolean playing = wanted && audible(owner);
            // Fades in by 0.2 per tick (5 ticks from 0 to 1) and out by 0.05 per tick (20 ticks
            // from 1 to 0).
            envelope = playing
                    ? Math.min(1.0f, envelope + 0.2f)
                    : Math.max(0.0f, envelope - 0.05f);
            // A removed owner keeps its last position and source volume, so only the envelope
            // changes while the fade finishes.
            if (!owner.isRemoved()) update();
            else volume = sourceVolume * envelope;
            // Once the envelope reaches zero, the stopped state is what lets the handler's
            // `isStopped` check release the alarm and start a new one.
            if (envelope <= 0.00001f) stop();
        }
    }

    private CentipedeChaseAlarm() {}
}
