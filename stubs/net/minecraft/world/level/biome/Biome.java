// Stand-in for Minecraft's Biome: a registered biome object (no climate or effects are modelled).
package net.minecraft.world.level.biome;

public class Biome {
    public Biome(float temperature) {
    }

    public Biome() {
        this(0.8F);
    }
}
