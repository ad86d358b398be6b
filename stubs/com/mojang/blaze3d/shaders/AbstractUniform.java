// Stand-in for Blaze3D's AbstractUniform: keeps the last value set.
package com.mojang.blaze3d.shaders;

import org.joml.Vector3f;

public class AbstractUniform {
    private float[] values = new float[0];

    public void set(float value) {
        values = new float[] {value};
    }

    public void set(float x, float y, float z) {
        values = new float[] {x, y, z};
    }

    public void set(Vector3f vector) {
        set(vector.x, vector.y, vector.z);
    }

    /**
     * Blaze3D has no such getter; it returns the last values set.
     */
    public float[] values() {
        return values;
    }
}
