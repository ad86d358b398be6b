/*
 * Registers four centipede sound events in the "nightfall" namespace through a deferred register,
 * and keeps a map from short name to supplier. register(bus) hooks the deferred entries into the
 * mod bus, and get resolves a supplier by short name.
 */
package dev.nightfall.monster.centipede;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CentipedeSounds {
    private static final DeferredRegister<SoundEvent> REGISTER =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "nightfall");
    private static final Map<String, Supplier<SoundEvent>> EVENTS = new HashMap<>();

    static {
        for (String name : List.of("thud", "rock_shift", "pebbles", "roar")) add(name);
    }
    private static void add(String name) {
        // The registry name and the sound location are both "centipede.<name>", so "roar" becomes
        // nightfall:centipede.roar, created as a variable-range event.
        EVENTS.put(name, REGISTER.register("centipede." + name,
                () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("nightfall", "centipede." + name))));
    }

    /**
     * A name outside the four registered ones gives a null map entry, so calling get on it throws
     * NullPointerException.
     */
    public static SoundEvent get(String name) { return EVENTS.get(name).get(); }
    public static void register(IEventBus bus) { REGISTER.register(bus); }

    private CentipedeSounds() {
    }
}
