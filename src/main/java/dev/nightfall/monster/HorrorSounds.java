/*
 * Declares sound events on a NeoForge DeferredRegister for the nightfall namespace. Each public
 * field is the Supplier returned by add, which registers a variable-range SoundEvent with the id
 * nightfall:<path>. The suppliers resolve only after the register's entries have been registered,
 * so reading one earlier fails.
 */
package dev.nightfall.monster;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Sound events registered under the {@code nightfall} namespace. */
public final class HorrorSounds {

    /**
     * This field must stay above the sound fields because static initializers run in textual order
     * and add dereferences REGISTER.
     */
    public static final DeferredRegister<SoundEvent> REGISTER =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "nightfall");

    /**
     * The path is both the registry name and the sound event id, so it must match the key used for
     * the sound in the namespace's sounds.json.
     */
    public static final Supplier<SoundEvent> GHOST_VANISH = add("rearghost.vanish");

    public static final Supplier<SoundEvent> HEARTBEAT = add("centipede.heartbeat");

    public static final Supplier<SoundEvent> CHASE_ALARM = add("centipede.chase_alarm");

    public static final Supplier<SoundEvent> HELL_MUSIC = add("hell.music");

    public static final Supplier<SoundEvent> HELL_RETALIATION = add("hell.retaliation");

    public static final Supplier<SoundEvent> SNOW_ENTRY_WIND = add("transition.snow_wind");

    public static final Supplier<SoundEvent> TRANSITION_RUMBLE = add("transition.rumble");

    public static final Supplier<SoundEvent> DREAM_START = add("dream.start");

    public static final Supplier<SoundEvent> DREAM_SHADOW = add("dream.shadow_spawn");

    public static final Supplier<SoundEvent> DREAM_DANGER = add("dream.danger");

    public static final Supplier<SoundEvent> DREAM_STATIC = add("dream.shadow_static");

    public static final Supplier<SoundEvent> DREAM_DRONE = add("dream.drone");

    public static final Supplier<SoundEvent> DREAM_RUNNER_SCREAM = add("dream.runner_scream");

    public static final Supplier<SoundEvent> DREAM_WINDOW_LAUGH = add("dream.window_laugh");

    public static final Supplier<SoundEvent> DREAM_WINDOW_STING = add("dream.window_sting");

    public static final Supplier<SoundEvent> DREAM_WINDOW_MOAN = add("dream.window_moan");

    public static final Supplier<SoundEvent> WATCHER_PIANO = add("event.watcher_piano");

    private static Supplier<SoundEvent> add(String path) {
        // With a variable-range event, hearing distance scales with playback volume instead of
        // using a fixed range.
        return REGISTER.register(path, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("nightfall", path)));
    }

    private HorrorSounds() {
    }
}
