// Stand-in for Minecraft's LevelLightEngine: light is read from the blocks on demand, so checks do nothing.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
    /**
     * Empty here; the real engine queues a light update.
     */
    public void checkBlock(BlockPos pos) {
    }
}
