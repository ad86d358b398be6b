// Stand-in for Minecraft's ChickenModel: head parts (head, beak, wattle) and body parts.
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.Entity;

public class ChickenModel<T extends Entity> extends AgeableListModel<T> {
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    private final ModelPart rightWing;
    private final ModelPart leftWing;
    private final ModelPart beak;
    private final ModelPart redThing;

    public ChickenModel(ModelPart root) {
        this.head = root.getChild("head");
        this.beak = root.getChild("beak");
        this.redThing = root.getChild("red_thing");
        this.body = root.getChild("body");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
        this.rightWing = root.getChild("right_wing");
        this.leftWing = root.getChild("left_wing");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // No texOffs calls, so every part samples UV (0,0); Minecraft's layer gives beak, wattle,
        // body, legs and wings their own texture offsets.
        root.addOrReplaceChild("head", CubeListBuilder.create().addBox(-2, -6, -2, 4, 6, 3), PartPose.offset(0, 15, -4));
        root.addOrReplaceChild("beak", CubeListBuilder.create().addBox(-2, -4, -4, 4, 2, 2), PartPose.offset(0, 15, -4));
        root.addOrReplaceChild("red_thing", CubeListBuilder.create().addBox(-1, -2, -3, 2, 2, 2), PartPose.offset(0, 15, -4));
        root.addOrReplaceChild("body", CubeListBuilder.create().addBox(-3, -4, -3, 6, 8, 6),
                PartPose.offsetAndRotation(0, 16, 0, (float) Math.PI / 2F, 0, 0));
        CubeListBuilder leg = CubeListBuilder.create().addBox(-1, 0, -3, 3, 5, 3);
        root.addOrReplaceChild("right_leg", leg, PartPose.offset(-2, 19, 1));
        root.addOrReplaceChild("left_leg", leg, PartPose.offset(1, 19, 1));
        root.addOrReplaceChild("right_wing", CubeListBuilder.create().addBox(0, 0, -3, 1, 4, 6), PartPose.offset(-4, 13, 0));
        root.addOrReplaceChild("left_wing", CubeListBuilder.create().addBox(-1, 0, -3, 1, 4, 6), PartPose.offset(4, 13, 0));
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    protected Iterable<ModelPart> headParts() {
        return List.of(head, beak, redThing);
    }

    @Override
    protected Iterable<ModelPart> bodyParts() {
        return List.of(body, rightLeg, leftLeg, rightWing, leftWing);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
        head.xRot = headPitch * ((float) Math.PI / 180F);
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        beak.xRot = head.xRot;
        beak.yRot = head.yRot;
        redThing.xRot = head.xRot;
        redThing.yRot = head.yRot;
        // Legs swing by cos(limbSwing * 0.6) times limbSwingAmount; Minecraft's ChickenModel uses
        // a 0.6662 factor and scales by 1.4, so the stub's angles are smaller.
        rightLeg.xRot = (float) Math.cos(limbSwing * 0.6F) * limbSwingAmount;
        leftLeg.xRot = -rightLeg.xRot;
        rightWing.zRot = ageInTicks;
        leftWing.zRot = -ageInTicks;
    }
}
