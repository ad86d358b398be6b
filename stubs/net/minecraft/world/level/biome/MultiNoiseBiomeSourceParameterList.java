// Stand-in for Minecraft's MultiNoiseBiomeSourceParameterList: a named preset of climate-to-biome entries.
package net.minecraft.world.level.biome;

import net.minecraft.resources.ResourceLocation;

public class MultiNoiseBiomeSourceParameterList {
    private final Preset preset;

    public MultiNoiseBiomeSourceParameterList(Preset preset) {
        this.preset = preset;
    }

    public Preset preset() {
        return preset;
    }

    public record Preset(ResourceLocation id) {
        public static final Preset NETHER = new Preset(ResourceLocation.withDefaultNamespace("nether"));
        public static final Preset OVERWORLD = new Preset(ResourceLocation.withDefaultNamespace("overworld"));
    }
}
