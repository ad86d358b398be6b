// Stand-in for NeoForge's RegisterEvent: fired on the mod bus once per registry so entries get created.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

public class RegisterEvent extends Event implements net.neoforged.fml.event.IModBusEvent {
    private static final List<String> FIRST = List.of("sound_event", "mob_effect", "armor_material", "block",
            "entity_type", "item", "block_entity_type");

    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    public Registry<?> getRegistry() {
        return registry;
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return key.equals(registryKey) ? (Registry<T>) registry : null;
    }

    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation id, Supplier<T> value) {
        if (key.equals(registryKey)) ((Registry<T>) registry).register(id, value.get());
    }

    /** Host step: fires one RegisterEvent per registry (vanilla order, then NeoForge's and the mod's own). */
    public static void fireAll(IEventBus modBus) {
        // NeoForge fires these events itself during startup and has no public method for it; here
        // the built-in registries whose paths appear in FIRST are posted first, in that list's
        // order, and each registry is posted only once.
        List<Registry<?>> order = new ArrayList<>();
        for (String path : FIRST) {
            for (Registry<?> registry : BuiltInRegistries.REGISTRY)
                if (registry.key().location().getPath().equals(path) && !order.contains(registry)) order.add(registry);
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) if (!order.contains(registry)) order.add(registry);
        if (!order.contains(NeoForgeRegistries.ATTACHMENT_TYPES)) order.add(NeoForgeRegistries.ATTACHMENT_TYPES);
        Set<ResourceKey<? extends Registry<?>>> keys = new LinkedHashSet<>();
        for (Registry<?> registry : order) keys.add(registry.key());
        for (ResourceKey<? extends Registry<?>> key : DeferredRegister.usedKeys()) {
            if (keys.add(key)) order.add(RegistryAccess.SHARED.registryOrThrow(key));
        }
        for (Registry<?> registry : order) modBus.post(new RegisterEvent(registry.key(), registry));
    }
}
