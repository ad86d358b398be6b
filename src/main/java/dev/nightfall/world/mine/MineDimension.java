/*
 * Holds the resource key of the nightfall:abandoned_mines dimension and tests, by key equality,
 * whether a level is that dimension.
 */
package dev.nightfall.world.mine;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class MineDimension {
    public static final ResourceKey<Level> KEY = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("nightfall", "abandoned_mines"));

    public static boolean isMine(Level level) {
        return level.dimension().equals(KEY);
    }

    private MineDimension() {
    }
}
