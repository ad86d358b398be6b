// Stand-in for Minecraft's Biome: a registered biome object (no climate or effects are modelled).
package net.minecraft.world.level.biome;

public class Biome {
    private final float temperature;

    public Biome(float temperature) {
        this.temperature = temperature;
    }

    public Biome() {
        this(0.8F);
    }

    public float getBaseTemperature() {
        return temperature;
    }
}
