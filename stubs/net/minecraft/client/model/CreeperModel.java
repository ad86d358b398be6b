// Stand-in for Minecraft's CreeperModel: head, body and four legs under one root.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.Entity;

public class CreeperModel<T extends Entity> extends HierarchicalModel<T> {
    private final ModelPart root;
    private final ModelPart head;

    public CreeperModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
    }

    public static LayerDefinition createBodyLayer(CubeDeformation grow) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // No texture offsets here, so body and legs sample UV (0,0), unlike Minecraft's creeper
        // layer.
        root.addOrReplaceChild("head", CubeListBuilder.create().addBox(-4, -8, -4, 8, 8, 8, grow), PartPose.offset(0, 6, 0));
        root.addOrReplaceChild("body", CubeListBuilder.create().addBox(-4, 0, -2, 8, 12, 4, grow), PartPose.offset(0, 6, 0));
        CubeListBuilder leg = CubeListBuilder.create().addBox(-2, 0, -2, 4, 6, 4, grow);
        root.addOrReplaceChild("right_hind_leg", leg, PartPose.offset(-2, 18, 4));
        root.addOrReplaceChild("left_hind_leg", leg, PartPose.offset(2, 18, 4));
        root.addOrReplaceChild("right_front_leg", leg, PartPose.offset(-2, 18, -4));
        root.addOrReplaceChild("left_front_leg", leg, PartPose.offset(2, 18, -4));
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
        // Only the head turns; Minecraft's CreeperModel also swings all four legs from limbSwing
        // and limbSwingAmount.
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        head.xRot = headPitch * ((float) Math.PI / 180F);
    }
}
