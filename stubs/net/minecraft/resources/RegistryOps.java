// Stand-in for Minecraft's RegistryOps: retrieveElement yields the registry holder for a fixed key.
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;

public final class RegistryOps<T> {
    private RegistryOps() {
    }

    /**
     * Ignores the ops and always reads the shared RegistryAccess, throwing if absent; Minecraft's
     * version returns a DataResult error instead.
     */
    public static <E, O> RecordCodecBuilder<O, Holder.Reference<E>> retrieveElement(ResourceKey<E> key) {
        MapCodec<Holder.Reference<E>> codec = MapCodec.of(json -> DataResult.success(lookup(key)));
        return RecordCodecBuilder.of(owner -> lookup(key), codec);
    }

    private static <E> Holder.Reference<E> lookup(ResourceKey<E> key) {
        return RegistryAccess.SHARED.<E>registryOrThrow(ResourceKey.createRegistryKey(key.registry())).getHolderOrThrow(key);
    }
}
