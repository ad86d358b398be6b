// Stand-in for Minecraft's RandomState: the world seed and random factories derived from it.
package net.minecraft.world.level.levelgen;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class RandomState {
    private final long seed;
    private final Map<ResourceLocation, PositionalRandomFactory> factories = new HashMap<>();

    private RandomState(long seed) {
        this.seed = seed;
    }

    public static RandomState create(long seed) {
        return new RandomState(seed);
    }

    public PositionalRandomFactory getOrCreateRandomFactory(ResourceLocation id) {
        // Seeds differ from Minecraft's, so the same id gives other random values.
        return factories.computeIfAbsent(id, k -> new PositionalRandomFactory(seed ^ k.toString().hashCode() * 0x9E3779B97F4A7C15L));
    }
}
