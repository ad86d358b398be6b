/*
 * Holds the resource key of the nightfall:hell dimension and tests a level against it by key
 * equality, the check every Hell test in this package relies on.
 */
package dev.nightfall.world.hell;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** Key and identity check for the Hell dimension. */
public final class HellDimension {
    public static final ResourceKey<Level> KEY = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("nightfall", "hell"));

    public static boolean isHell(Level level) {
        return level.dimension().equals(KEY);
    }

    private HellDimension() {
    }
}
