// Stand-in for Minecraft's RenderType: a named format and draw mode; setup does nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    private static final RenderType CUTOUT_MIPPED = simple("cutout_mipped", DefaultVertexFormat.BLOCK);
    private static final RenderType CUTOUT = simple("cutout", DefaultVertexFormat.BLOCK);
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    /**
     * Buffer size, crumbling and sort flags are discarded here, while Minecraft's RenderType keeps
     * them for its buffers.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
    }

    private static RenderType simple(String name, VertexFormat format) {
        return new CompositeRenderType(name, format, VertexFormat.Mode.QUADS, 256, false, false, CompositeState.builder()
                .createCompositeState(false));
    }

    private static RenderType textured(String name, VertexFormat format, ResourceLocation texture) {
        return TYPES.computeIfAbsent(name + "[" + texture + "]", key -> new CompositeRenderType(name, format,
                VertexFormat.Mode.QUADS, 1536, true, false, CompositeState.builder()
                .setTextureState(new TextureStateShard(texture, false, false)).createCompositeState(false)));
    }

    public static RenderType cutoutMipped() {
        return CUTOUT_MIPPED;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return textured("entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY, texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return textured("entity_translucent", DefaultVertexFormat.NEW_ENTITY, texture);
    }

    public static RenderType text(ResourceLocation texture) {
        return textured("text", DefaultVertexFormat.POSITION_TEX_COLOR, texture);
    }

    public static RenderType outline(ResourceLocation texture) {
        return textured("outline", DefaultVertexFormat.POSITION_TEX_COLOR, texture);
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                             boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public static final class CompositeRenderType extends RenderType {
        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            // The composite state is dropped, so setup applies none of its shards, unlike
            // Minecraft, which runs each shard's setup in turn.
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
        }
    }

    public static final class CompositeState {
        final RenderStateShard.EmptyTextureStateShard textureState;
        final RenderStateShard.ShaderStateShard shaderState;
        final boolean outline;

        CompositeState(RenderStateShard.EmptyTextureStateShard textureState, RenderStateShard.ShaderStateShard shaderState,
                       boolean outline) {
            this.textureState = textureState;
            this.shaderState = shaderState;
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {
            private RenderStateShard.EmptyTextureStateShard textureState;
            private RenderStateShard.ShaderStateShard shaderState;

            public CompositeStateBuilder setTextureState(RenderStateShard.EmptyTextureStateShard textureState) {
                this.textureState = textureState;
                return this;
            }

            public CompositeStateBuilder setShaderState(RenderStateShard.ShaderStateShard shaderState) {
                this.shaderState = shaderState;
                return this;
            }

            /**
             * This and the other setters below return the builder without storing the shard, so
             * only texture and shader reach the built state; Minecraft keeps every shard.
             */
            public CompositeStateBuilder setTransparencyState(RenderStateShard.TransparencyStateShard transparencyState) {
                return this;
            }

            public CompositeStateBuilder setOverlayState(RenderStateShard.OverlayStateShard overlayState) {
                return this;
            }

            public CompositeStateBuilder setLightmapState(RenderStateShard.LightmapStateShard lightmapState) {
                return this;
            }

            public CompositeStateBuilder setCullState(RenderStateShard.CullStateShard cullState) {
                return this;
            }

            public CompositeStateBuilder setLayeringState(RenderStateShard.LayeringStateShard layeringState) {
                return this;
            }

            public CompositeStateBuilder setDepthTestState(RenderStateShard.DepthTestStateShard depthTestState) {
                return this;
            }

            public CompositeStateBuilder setWriteMaskState(RenderStateShard.WriteMaskStateShard writeMaskState) {
                return this;
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(textureState, shaderState, outline);
            }
        }
    }
}
