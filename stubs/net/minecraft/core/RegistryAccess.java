// Stand-in for Minecraft's RegistryAccess: every registry by key; SHARED is the host's one set of registries.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface RegistryAccess extends HolderLookup.Provider {
    Frozen SHARED = new ImmutableRegistryAccess();

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    interface Frozen extends RegistryAccess {
    }

    class ImmutableRegistryAccess implements Frozen {
        private final Map<ResourceLocation, Registry<?>> registries = new ConcurrentHashMap<>();

        public ImmutableRegistryAccess() {
            for (Registry<?> registry : BuiltInRegistries.REGISTRY) registries.put(registry.key().location(), registry);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            // An unknown key gets a new empty registry here, so registryOrThrow and lookup never
            // fail, while Minecraft returns an empty Optional.
            return Optional.of((Registry<E>) registries.computeIfAbsent(key.location(),
                    id -> new Registry(ResourceKey.createRegistryKey(id))));
        }
    }
}
