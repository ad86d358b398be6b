// Stand-in for Minecraft's EndermanModel: a tall humanoid with carrying and creepy flags.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class EndermanModel<T extends LivingEntity> extends HumanoidModel<T> {
    public boolean carrying;
    public boolean creepy;

    public EndermanModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = HumanoidModel.createMesh(CubeDeformation.NONE, -14.0F);
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().addBox(-1, -2, -1, 2, 30, 2), PartPose.offset(-5, -12, 0));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().addBox(-1, -2, -1, 2, 30, 2), PartPose.offset(5, -12, 0));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().addBox(-1, 0, -1, 2, 30, 2), PartPose.offset(-2, -5, 0));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().addBox(-1, 0, -1, 2, 30, 2), PartPose.offset(2, -5, 0));
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Swings come straight from HumanoidModel; Minecraft's EndermanModel halves arm and leg
        // swings and clamps them to 0.4 radians either way, which this stub skips.
        head.visible = true;
        if (carrying) {
            rightArm.xRot = -0.5F;
            leftArm.xRot = -0.5F;
        }
        if (creepy) head.y -= 5.0F;
        hat.copyFrom(head);
    }
}
