// Stand-in for Minecraft's Blender: old-chunk blending, which the stand-in never does.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
    private static final Blender EMPTY = new Blender();

    public static Blender empty() {
        return EMPTY;
    }
}
