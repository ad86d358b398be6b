/*
 * Extends RenderType only to reach its protected create method and state shards; the private
 * constructor is never called. forTexture builds and caches one moss render type per texture, with
 * culling off, polygon offset layering and LEQUAL depth testing. Client setup sets MossPayload's
 * client handler to MossClientData.accept and MossEvents.clientHasMoss to MossClientData.infected.
 * Shader registration loads the moss shader into the static field that every cached render type
 * reads.
 */
package dev.nightfall.client.moss;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.nightfall.monster.moss.MossEvents;
import dev.nightfall.monster.moss.MossPayload;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

@EventBusSubscriber(modid = "nightfall", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MossRenderTypes extends RenderType {
    private static ShaderInstance shader;
    private static final Map<ResourceLocation, RenderType> TYPES = new HashMap<>();
    /**
     * It exists only to satisfy the superclass constructor.
     */
    private MossRenderTypes() { super("moss_unused", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
        256, false, false, () -> {}, () -> {}); }

    static RenderType forTexture(final ResourceLocation texture) {
        // computeIfAbsent creates one type per texture, and later calls get the cached instance.
        return TYPES.computeIfAbsent(texture, id -> create("nightfall_moss", DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS, 65536, false, false, CompositeState.builder()
            .setShaderState(new ShaderStateShard(() -> shader))
            .setTextureState(new TextureStateShard(id, false, false)).setLightmapState(LIGHTMAP)
            .setCullState(RenderStateShard.NO_CULL).setLayeringState(RenderStateShard.POLYGON_OFFSET_LAYERING)
            .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST).setWriteMaskState(RenderStateShard.COLOR_DEPTH_WRITE)
            .createCompositeState(false)));
    }

    @SubscribeEvent public static void setup(final FMLClientSetupEvent event) {
        // enqueueWork runs the hookup as queued work after the setup event.
        event.enqueueWork(() -> { MossPayload.clientHandler = MossClientData::accept;
            MossEvents.clientHasMoss = MossClientData::infected; });
    }
    @SubscribeEvent public static void shaders(final RegisterShadersEvent event) throws IOException {
        // Cached renderer state is cleared whenever shaders are registered again.
        MossRenderer.clearCache();
        // The shader supplier above reads this field each time, so cached render types pick up a
        // reloaded shader.
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
            ResourceLocation.fromNamespaceAndPath("nightfall", "moss"),
            DefaultVertexFormat.NEW_ENTITY), loaded -> shader = loaded);
    }
}
