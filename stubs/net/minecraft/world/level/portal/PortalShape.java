// Stand-in for Minecraft's PortalShape: a nether portal frame's size and corner.
package net.minecraft.world.level.portal;

import net.minecraft.core.BlockPos;

public class PortalShape {
    public PortalShape(BlockPos bottomLeft, int width, int height) {
    }
}
