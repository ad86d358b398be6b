// Stand-in for Minecraft's Camera: a position and rotation, placed at an entity's eyes by setup.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0, 0, 1);

    public Camera() {
        setRotation(0, 0);
    }

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        // Ignores detached and mirrored: Minecraft's setup pulls a detached camera back from the
        // eyes and turns a mirrored one round.
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
        setPosition(entity.getEyePosition(partialTick));
    }

    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        float yaw = yRot * ((float) Math.PI / 180F);
        float pitch = xRot * ((float) Math.PI / 180F);
        rotation.rotationYXZ((float) Math.PI - yaw, -pitch, 0.0F);
        new Vector3f(0, 0, -1).rotate(rotation, forwards);
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Vector3f getLookVector() {
        return forwards;
    }
}
