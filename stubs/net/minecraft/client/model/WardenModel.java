// Stand-in for Minecraft's WardenModel: the warden's part tree under a "bone" root.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.monster.warden.Warden;

public class WardenModel<T extends Warden> extends HierarchicalModel<T> {
    protected final ModelPart bone;
    protected final ModelPart body;
    protected final ModelPart head;

    public WardenModel(ModelPart root) {
        super(RenderType::entityCutoutNoCull);
        this.bone = root.getChild("bone");
        this.body = bone.getChild("body");
        this.head = body.getChild("head");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // Parts get no texture offsets, so each samples UV (0,0), unlike Minecraft's warden layer.
        PartDefinition bone = mesh.getRoot().addOrReplaceChild("bone", CubeListBuilder.create(), PartPose.offset(0, 24, 0));
        PartDefinition body = bone.addOrReplaceChild("body", CubeListBuilder.create().addBox(-9, -13, -4, 18, 21, 11),
                PartPose.offset(0, -21, 0));
        body.addOrReplaceChild("right_ribcage", CubeListBuilder.create().addBox(-7, -2, -4, 9, 21, 0), PartPose.offset(-7, -2, -4));
        body.addOrReplaceChild("left_ribcage", CubeListBuilder.create().addBox(-2, -2, -4, 9, 21, 0), PartPose.offset(7, -2, -4));
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create().addBox(-8, -16, -5, 16, 16, 10),
                PartPose.offset(0, -13, 0));
        head.addOrReplaceChild("right_tendril", CubeListBuilder.create().addBox(-16, -13, 0, 16, 16, 0), PartPose.offset(-8, -12, 0));
        head.addOrReplaceChild("left_tendril", CubeListBuilder.create().addBox(0, -13, 0, 16, 16, 0), PartPose.offset(8, -12, 0));
        body.addOrReplaceChild("right_arm", CubeListBuilder.create().addBox(-4, 0, -4, 8, 28, 8), PartPose.offset(-13, -13, 1));
        body.addOrReplaceChild("left_arm", CubeListBuilder.create().addBox(-4, 0, -4, 8, 28, 8), PartPose.offset(13, -13, 1));
        bone.addOrReplaceChild("right_leg", CubeListBuilder.create().addBox(-3, 0, -3, 6, 13, 6), PartPose.offset(-6, -13, 0));
        bone.addOrReplaceChild("left_leg", CubeListBuilder.create().addBox(-3, 0, -3, 6, 13, 6), PartPose.offset(6, -13, 0));
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public ModelPart root() {
        return bone;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
        root().getAllParts().forEach(ModelPart::resetPose);
        // Only the head follows the look angles after the reset; Minecraft's WardenModel also
        // animates walking, idle pose, tendrils and its attack, roar, sniff, dig and emerge
        // animations.
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        head.xRot = headPitch * ((float) Math.PI / 180F);
    }
}
