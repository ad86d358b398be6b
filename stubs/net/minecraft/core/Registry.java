// Stand-in for Minecraft's Registry: a map-backed id <-> value table that DeferredRegister fills via register.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * This stub has no freezing, so registration always succeeds here, while Minecraft throws once
     * a registry is frozen.
     */
    public synchronized Holder.Reference<T> register(ResourceLocation id, T value) {
        T old = byLocation.put(id, value);
        if (old != null) keys.remove(old);
        keys.put(value, id);
        if (!ids.containsKey(value)) {
            ids.put(value, byId.size());
            byId.add(value);
        }
        Holder.Reference<T> holder = holders.computeIfAbsent(id, k -> new Holder.Reference<>(this, resourceKey(k), null));
        holder.bindValue(value);
        return holder;
    }

    private ResourceKey<T> resourceKey(ResourceLocation id) {
        return ResourceKey.create(key, id);
    }

    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(keys.get(value)).map(this::resourceKey);
    }

    public int getId(T value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    public T get(ResourceLocation id) {
        return byLocation.get(id);
    }

    public T get(ResourceKey<T> key) {
        return key == null ? null : byLocation.get(key.location());
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    public T getOrThrow(ResourceKey<T> key) {
        T value = get(key);
        if (value == null) throw new IllegalStateException("Missing key in " + this.key.location() + ": " + key.location());
        return value;
    }

    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    public boolean containsKey(ResourceKey<T> key) {
        return byLocation.containsKey(key.location());
    }

    public Set<ResourceLocation> keySet() {
        return new LinkedHashSet<>(byLocation.keySet());
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> map = new LinkedHashMap<>();
        byLocation.forEach((id, value) -> map.put(resourceKey(id), value));
        return map.entrySet();
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return containsKey(key) ? Optional.of(getHolderOrThrow(key)) : Optional.empty();
    }

    /**
     * An id that is not registered still gets a new, unbound holder here, while Minecraft throws
     * for a missing key.
     */
    public synchronized Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return holders.computeIfAbsent(key.location(), k -> new Holder.Reference<>(this, resourceKey(k), null));
    }

    public Holder<T> wrapAsHolder(T value) {
        ResourceLocation id = keys.get(value);
        return id == null ? Holder.direct(value) : getHolderOrThrow(resourceKey(id));
    }

    public Stream<Holder.Reference<T>> holders() {
        return byLocation.keySet().stream().map(id -> getHolderOrThrow(resourceKey(id)));
    }

    public Stream<T> stream() {
        return new ArrayList<>(byLocation.values()).stream();
    }

    public int size() {
        return byLocation.size();
    }

    @Override
    public Iterator<T> iterator() {
        return new ArrayList<>(byLocation.values()).iterator();
    }

    public HolderLookup.RegistryLookup<T> asLookup() {
        Registry<T> self = this;
        return new HolderLookup.RegistryLookup<>() {
            @Override
            public ResourceKey<? extends Registry<? extends T>> key() {
                return self.key;
            }

            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
                return self.getHolder(key);
            }

            @Override
            public Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
                return self.getHolderOrThrow(key);
            }

            @Override
            public Stream<Holder.Reference<T>> listElements() {
                return self.holders();
            }
        };
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
