// Stand-in for Minecraft's DimensionSpecialEffects: a dimension's sky settings and fog hooks.
package net.minecraft.client.renderer;

import net.minecraft.world.phys.Vec3;

public abstract class DimensionSpecialEffects {
    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap,
                                   boolean constantAmbientLight) {
    }

    /**
     * Always null; Minecraft returns a colour near sunrise and sunset.
     */
    public float[] getSunriseColor(float timeOfDay, float partialTick) {
        return null;
    }

    public abstract Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness);

    public abstract boolean isFoggyAt(int x, int z);

    public enum SkyType {
        NONE, NORMAL, END
    }
}
