// Stand-in for Minecraft's EntityModelSet: bakes the vanilla layers the mod asks for.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.ChickenModel;
import net.minecraft.client.model.CreeperModel;
import net.minecraft.client.model.EndermanModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.WardenModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new HashMap<>();

    public EntityModelSet() {
        // Only seven layers are registered, so other vanilla ids throw here, unlike Minecraft's
        // full set.
        layers.put(ModelLayers.PLAYER, () -> LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64));
        layers.put(ModelLayers.PLAYER_SLIM, () -> LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, true), 64, 64));
        layers.put(ModelLayers.WARDEN, WardenModel::createBodyLayer);
        // Plain humanoid mesh here; Minecraft builds this layer from SkeletonModel, with thin
        // limbs.
        layers.put(ModelLayers.WITHER_SKELETON, () -> LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 32));
        layers.put(ModelLayers.ENDERMAN, EndermanModel::createBodyLayer);
        layers.put(ModelLayers.CREEPER, () -> CreeperModel.createBodyLayer(CubeDeformation.NONE));
        layers.put(ModelLayers.CHICKEN, ChickenModel::createBodyLayer);
    }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        Supplier<LayerDefinition> definition = layers.get(location);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + location);
        return definition.get().bakeRoot();
    }
}
