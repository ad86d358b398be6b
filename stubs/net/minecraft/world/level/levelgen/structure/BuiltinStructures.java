// Stand-in for Minecraft's BuiltinStructures: keys of the vanilla structures the mod names.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class BuiltinStructures {
    public static final ResourceKey<Structure> WOODLAND_MANSION = ResourceKey.create(Registries.STRUCTURE,
            ResourceLocation.withDefaultNamespace("mansion"));

    private BuiltinStructures() {}
}
