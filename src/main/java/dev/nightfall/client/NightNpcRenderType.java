package dev.nightfall.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Opaque entity render type whose colour comes from the vertices alone: it samples vanilla's white
 * texture, so the black body and the grey eyes drawn on the same buffer keep their own colours.
 */
public final class NightNpcRenderType extends RenderType {
    /**
     * Sampled without blur or mipmaps. The buffer is 1536 bytes and affects crumbling. Building
     * the state with outline on lets it draw in the glowing outline pass.
     */
    private static final RenderType SOLID = create("nightfall_night_npc", DefaultVertexFormat.NEW_ENTITY,
        VertexFormat.Mode.QUADS, 1536, true, false, CompositeState.builder()
        .setShaderState(RENDERTYPE_ENTITY_SOLID_SHADER)
        .setTextureState(new TextureStateShard(ResourceLocation.withDefaultNamespace("textures/misc/white.png"), false, false))
        .setTransparencyState(NO_TRANSPARENCY).setLightmapState(LIGHTMAP).setOverlayState(OVERLAY)
        .createCompositeState(true));

    /** Only exists to reach RenderType's protected members; this instance is never used for drawing. */
    private NightNpcRenderType() { super("night_npc_unused", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
        256, false, false, () -> {}, () -> {}); }

    /**
     * The one shared instance, built once when the class loads.
     */
    public static RenderType solid() {
        return SOLID;
    }
}
