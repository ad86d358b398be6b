// Stand-in for Minecraft's ModelLayers: the vanilla layer ids the mod bakes.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation PLAYER = create("player");
    public static final ModelLayerLocation PLAYER_SLIM = create("player_slim");
    public static final ModelLayerLocation WARDEN = create("warden");
    public static final ModelLayerLocation WITHER_SKELETON = create("wither_skeleton");
    public static final ModelLayerLocation ENDERMAN = create("enderman");
    public static final ModelLayerLocation CREEPER = create("creeper");
    public static final ModelLayerLocation CHICKEN = create("chicken");

    /**
     * Unlike Minecraft, creates ids without registering them or rejecting duplicates.
     */
    private static ModelLayerLocation create(String model) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), "main");
    }
}
