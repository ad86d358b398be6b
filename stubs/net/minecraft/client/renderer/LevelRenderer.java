// Stand-in for Minecraft's LevelRenderer: packed light lookup and plain outline/section flags.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;

public class LevelRenderer {
    public static int getLightColor(LevelReader level, BlockPos pos) {
        return LightTexture.pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos));
    }

    /**
     * Always true; Minecraft checks that the outline framebuffer exists.
     */
    public boolean shouldShowEntityOutlines() {
        return true;
    }

    public void requestOutlineEffect() {
    }

    public boolean isSectionCompiled(BlockPos pos) {
        return true;
    }
}
