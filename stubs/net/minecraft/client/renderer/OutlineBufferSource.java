// Stand-in for Minecraft's OutlineBufferSource: hands out the wrapped source's buffers; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class OutlineBufferSource implements MultiBufferSource {
    private final MultiBufferSource.BufferSource bufferSource;

    public OutlineBufferSource(MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    /**
     * Ignored here; Minecraft tints outlines with it.
     */
    public void setColor(int red, int green, int blue, int alpha) {
    }

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        return bufferSource.getBuffer(renderType);
    }
}
