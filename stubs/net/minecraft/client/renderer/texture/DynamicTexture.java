// Stand-in for Minecraft's DynamicTexture: a texture holding a NativeImage.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void setPixels(NativeImage pixels) {
        this.pixels = pixels;
    }

    /**
     * Does nothing; Minecraft copies pixels to the GPU.
     */
    public void upload() {
    }
}
