// Stand-in for Minecraft's NoiseGeneratorSettings: the few numbers a noise generator's dimension reads.
package net.minecraft.world.level.levelgen;

public record NoiseGeneratorSettings(int minY, int height, int seaLevel) {
}
