// Stand-in for Minecraft's MultiNoiseBiomeSourceParameterList: a named preset of climate-to-biome entries.
package net.minecraft.world.level.biome;

import net.minecraft.resources.ResourceLocation;

public class MultiNoiseBiomeSourceParameterList {
    /**
     * Preset ignored; Minecraft builds climate entries from it.
     */
    public MultiNoiseBiomeSourceParameterList(Preset preset) {
    }

    public record Preset(ResourceLocation id) {
        public static final Preset NETHER = new Preset(ResourceLocation.withDefaultNamespace("nether"));
        public static final Preset OVERWORLD = new Preset(ResourceLocation.withDefaultNamespace("overworld"));
    }
}
