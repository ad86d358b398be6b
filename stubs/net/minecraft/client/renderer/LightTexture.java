// Stand-in for Minecraft's LightTexture: packed light values; turning the lightmap on does nothing.
package net.minecraft.client.renderer;

public class LightTexture implements AutoCloseable {
    public static final int FULL_BRIGHT = 15728880;
    public static final int FULL_SKY = 15728640;
    public static final int FULL_BLOCK = 240;

    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    public static int block(int packedLight) {
        return packedLight >> 4 & 0xFFFF;
    }

    public static int sky(int packedLight) {
        return packedLight >> 20 & 0xFFFF;
    }

    /**
     * Empty; Minecraft binds the lightmap texture for shaders.
     */
    public void turnOnLightLayer() {
    }

    public void turnOffLightLayer() {
    }

    @Override
    public void close() {
    }
}
