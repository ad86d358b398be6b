// Stand-in for Minecraft's Frustum: everything is visible.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    /**
     * Always true here; Minecraft culls boxes outside the view.
     */
    public boolean isVisible(AABB box) {
        return true;
    }
}
