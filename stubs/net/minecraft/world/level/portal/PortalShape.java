// Stand-in for Minecraft's PortalShape: a nether portal frame's size and corner.
package net.minecraft.world.level.portal;

import net.minecraft.core.BlockPos;

public class PortalShape {
    private final BlockPos bottomLeft;
    private final int width;
    private final int height;

    public PortalShape(BlockPos bottomLeft, int width, int height) {
        this.bottomLeft = bottomLeft;
        this.width = width;
        this.height = height;
    }

    public boolean isValid() {
        return bottomLeft != null && width >= 2 && height >= 3;
    }

    public BlockPos getBottomLeft() {
        return bottomLeft;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
