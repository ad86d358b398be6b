/*
 * Holds the Snow dimension key and registers the chunk generator codec under nightfall:snow_cabin.
 * isSnow identifies the level by key equality.
 */
package dev.nightfall.world.snow;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Central IDs and generator registration for the cabin dimension. */
public final class SnowWorldgen {
    public static final ResourceKey<Level> KEY = ResourceKey.create(Registries.DIMENSION, id("snow_cabin"));

    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATORS =
        DeferredRegister.create(Registries.CHUNK_GENERATOR, "nightfall");
    static {
        // Added when the class initializes. The entry reaches the registry only once this register
        // is attached to a mod event bus.
        GENERATORS.register("snow_cabin", () -> SnowChunkGenerator.CODEC);
    }

    public static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("nightfall", path); }
    /**
     * Compares keys only, so a level recreated under KEY still counts as the Snow level.
     */
    public static boolean isSnow(Level level) { return level.dimension().equals(KEY); }
}
