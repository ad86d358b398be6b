/*
 * Registers a Nightfall sound event for each catalog key. In Hell, it swaps any vanilla sound with
 * that key for its counterpart and cancels chicken steps outright. The swap goes by sound id
 * alone, so it applies whatever plays the sound.
 */
package dev.nightfall.world.hell;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Replaces vanilla animal sounds in Hell and mutes chicken steps. */
@EventBusSubscriber(modid = "nightfall")
public final class HellAnimalSounds {
    private static final DeferredRegister<SoundEvent> REGISTER = DeferredRegister.create(Registries.SOUND_EVENT, "nightfall");
    private static final Map<ResourceLocation, Supplier<SoundEvent>> VOICES = new HashMap<>();

    static {
        for (String key : HellAnimalVoiceCatalog.EVENTS) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("nightfall", "hell_animal." + key);
            // For example, the key entity.cow.ambient registers
            // nightfall:hell_animal.entity.cow.ambient and maps minecraft:entity.cow.ambient to
            // it.
            VOICES.put(ResourceLocation.withDefaultNamespace(key), REGISTER.register(id.getPath(), () -> SoundEvent.createVariableRangeEvent(id)));
        }
    }

    /**
     * Must be attached to the mod event bus so the deferred sounds exist before replacement
     * resolves them.
     */
    public static void register(IEventBus bus) { REGISTER.register(bus); }
    /**
     * Returns null for any id without a mapped replacement.
     */
    public static SoundEvent replacement(ResourceLocation original) { var voice = VOICES.get(original); return voice == null ? null : voice.get(); }

    @SubscribeEvent public static void play(PlayLevelSoundEvent event) {
        if (!HellDimension.isHell(event.getLevel()) || event.getSound() == null)
            return;
        ResourceLocation id = event.getSound().value().getLocation();
        if (id.equals(ResourceLocation.withDefaultNamespace("entity.chicken.step")))
            event.setCanceled(true);
        else { var voice = replacement(id); if (voice != null) event.setSound(Holder.direct(voice)); }
    }

    private HellAnimalSounds() { }
}
