// Stand-in for Minecraft's PositionalRandomFactory: a random source per position, from one seed.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class PositionalRandomFactory {
    private final long seed;

    public PositionalRandomFactory(long seed) {
        this.seed = seed;
    }

    public RandomSource at(int x, int y, int z) {
        long h = seed ^ (x * 3129871L) ^ ((long) z * 116129781L) ^ y;
        h = h * h * 42317861L + h * 11L;
        return RandomSource.create(h >> 16 ^ seed);
    }
}
