// Stand-in for Minecraft's RenderBuffers: the main and outline buffer sources.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.immediate(new ByteBufferBuilder(786432));
    private final OutlineBufferSource outlineBufferSource =
            new OutlineBufferSource(MultiBufferSource.immediate(new ByteBufferBuilder(1536)));

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public OutlineBufferSource outlineBufferSource() {
        return outlineBufferSource;
    }
}
