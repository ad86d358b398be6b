// Stand-in for Minecraft's CubeDefinition: one box of a part before baking.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Bakes only grown box bounds, ignoring texture size and UVs, unlike Minecraft's textured faces.
 */
public final class CubeDefinition {
    private final float x;
    private final float y;
    private final float z;
    private final float width;
    private final float height;
    private final float depth;
    private final CubeDeformation grow;

    CubeDefinition(float x, float y, float z, float width, float height, float depth, CubeDeformation grow) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.grow = grow;
    }

    public ModelPart.Cube bake(int textureWidth, int textureHeight) {
        return new ModelPart.Cube(x - grow.growX, y - grow.growY, z - grow.growZ,
                x + width + grow.growX, y + height + grow.growY, z + depth + grow.growZ);
    }
}
