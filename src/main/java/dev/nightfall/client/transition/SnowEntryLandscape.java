/*
 * Builds and draws a flat snow surface over the top of loaded terrain while the snow entry runs.
 * tick keeps a shuffled queue of chunk positions within render distance of the player and builds a
 * limited number of GPU meshes per tick into a shared map. render draws those meshes with a custom
 * shader that receives the entry's landscape progress, and each quad carries a per-cell delay in
 * its red colour channel. Both tick and render stop outside the weather phases and during
 * TRANSFER, and tick then frees all buffers through clear.
 */
package dev.nightfall.client.transition;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.nightfall.world.transition.SnowEntryPayload;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Client-built horizontal snow skin drawn per chunk on top of the loaded terrain. */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class SnowEntryLandscape {
    /**
     * Uploaded quads for one chunk plus its culling box; buffer is null for chunks with no
     * eligible column, which still take a map slot so they are not rebuilt.
     */
    private record Mesh(VertexBuffer buffer, AABB bounds) {}
    private static final Map<ChunkPos, Mesh> meshes = new HashMap<>();
    private static ShaderInstance shader;
    /**
     * Level the meshes were built from; a different level discards every mesh.
     */
    private static ClientLevel world;
    /**
     * Shuffled chunk positions to visit, walked by cursor modulo its size, so chunks that are not
     * yet loaded are retried on later passes.
     */
    private static List<ChunkPos> queue = List.of();
    private static int cursor;
    private static int radius;
    /**
     * Player chunk and render distance the queue was built for; MIN_VALUE forces a rebuild on the
     * first tick after clear.
     */
    private static int cx = Integer.MIN_VALUE, cz;

    public static int cachedChunks() { return meshes.size(); }
    /**
     * Closes every uploaded buffer before forgetting the meshes.
     */
    public static void clear() {
        meshes.values().forEach(m -> { if (m.buffer != null) m.buffer.close(); });
        meshes.clear(); queue = List.of(); world = null; cx = Integer.MIN_VALUE; cursor = 0;
    }

    @EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Shaders {
        @SubscribeEvent
        public static void register(RegisterShadersEvent e) throws IOException {
            // Existing meshes are dropped whenever shaders register; the shader uses the
            // NEW_ENTITY format, which matches what vertex() writes.
            clear();
            e.registerShader(new ShaderInstance(e.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("nightfall", "entry_snow_surface"),
                    DefaultVertexFormat.NEW_ENTITY), s -> shader = s);
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // Runs only while snowfall is on and the phase is not TRANSFER; the first failing tick
        // clears, and the world check makes later failing ticks return at once.
        if (!SnowEntryClient.weather() || SnowEntryClient.stage() == SnowEntryPayload.TRANSFER || mc.level == null || mc.player == null) {
            if (world != null) clear();
            return;
        }
        if (world != mc.level) { clear(); world = mc.level; }
        ChunkPos cp = mc.player.chunkPosition();
        int view = mc.options.getEffectiveRenderDistance();
        // Rebuilds the queue on a chunk or render distance change: (2·view+1)^2 positions,
        // shuffled with a fixed seed so the fill order is scattered but the same for a given size.
        if (cp.x != cx || cp.z != cz || radius != view) {
            cx = cp.x; cz = cp.z; radius = view;
            ArrayList<ChunkPos> list = new ArrayList<>();
            for (int x = -view; x <= view; x++) for (int z = -view; z <= view; z++) list.add(new ChunkPos(cx + x, cz + z));
            Collections.shuffle(list, new Random(20903L));
            queue = list; cursor = 0;
            // Meshes now out of range or in unloaded chunks are closed and removed.
            meshes.entrySet().removeIf(en -> {
                ChunkPos pos = en.getKey();
                boolean remove = Math.abs(pos.x - cx) > radius || Math.abs(pos.z - cz) > radius || !world.hasChunk(pos.x, pos.z);
                if (remove && en.getValue().buffer != null) en.getValue().buffer.close();
                return remove;
            });
        }
        // The budget is ceil(queue size / 60), clamped to 8..80; at render distance 12 the queue
        // holds 625 positions, giving 11 chunks per tick and a full pass in about 57 ticks.
        int budget = Math.clamp((queue.size() + 59) / 60, 8, 80);
        for (int n = 0; n < budget && !queue.isEmpty(); n++) {
            ChunkPos at = queue.get(cursor++ % queue.size());
            if (!meshes.containsKey(at) && world.hasChunk(at.x, at.z)) meshes.put(at, build(at));
        }
    }

    /**
     * Builds one chunk's mesh with a snow-textured quad per column whose heightmap top is
     * replaceable and fluid-free and rests on a full collision block.
     */
    private static Mesh build(ChunkPos cp) {
        Minecraft mc = Minecraft.getInstance();
        TextureAtlasSprite sprite = mc.getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(ResourceLocation.withDefaultNamespace("block/snow"));
        ByteBufferBuilder memory = new ByteBufferBuilder(32768);
        BufferBuilder out = new BufferBuilder(memory, VertexFormat.Mode.QUADS, DefaultVertexFormat.NEW_ENTITY);
        int count = 0, minY = 10000, maxY = -10000;
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
            int wx = cp.getMinBlockX() + x, wz = cp.getMinBlockZ() + z;
            // The MOTION_BLOCKING height is the first y above the topmost motion-blocking block,
            // so at is the space where the snow sits.
            int y = world.getHeight(Heightmap.Types.MOTION_BLOCKING, wx, wz);
            BlockPos at = new BlockPos(wx, y, wz);
            BlockState state = world.getBlockState(at);
            if (!state.canBeReplaced() || !state.getFluidState().isEmpty()
                    || !world.getBlockState(at.below()).isCollisionShapeFullBlock(world, at.below())) continue;
            int light = LevelRenderer.getLightColor(world, at);
            // Appearance delay is hashed per 2x2 block cell and stored in the red colour channel.
            int seed = Objects.hash(Math.floorDiv(wx, 2), Math.floorDiv(wz, 2));
            // Mixes the hash of the 2x2 cell so that neighbouring cells get unrelated delays.
            seed ^= seed >>> 16; seed *= 0x45D9F3B; seed ^= seed >>> 16;
            // floorMod keeps the delay in 1..240 even for negative seeds.
            int delay = Math.floorMod(seed, 240) + 1;
            // The quad sits 0.127 above the ground block's top, in coordinates local to the chunk
            // that render offsets back to world space.
            float yy = y + 0.127F;
            vertex(out, x, yy, z, sprite.getU0(), sprite.getV0(), delay, light);
            vertex(out, x, yy, z + 1, sprite.getU0(), sprite.getV1(), delay, light);
            vertex(out, x + 1, yy, z + 1, sprite.getU1(), sprite.getV1(), delay, light);
            vertex(out, x + 1, yy, z, sprite.getU1(), sprite.getV0(), delay, light);
            // The bounds track the lowest and highest quads for frustum culling.
            count++; minY = Math.min(minY, y); maxY = Math.max(maxY, y + 1);
        }
        // With no eligible column, the builder memory is freed and a buffer-less mesh with a
        // placeholder box is returned.
        if (count == 0) {
            memory.close();
            return new Mesh(null, new AABB(cp.getMinBlockX(), 0, cp.getMinBlockZ(), cp.getMaxBlockX() + 1, 1, cp.getMaxBlockZ() + 1));
        }
        MeshData data = out.buildOrThrow();
        VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
        // Uploads the data once into a static buffer, then frees the CPU-side memory.
        buffer.bind(); buffer.upload(data); VertexBuffer.unbind(); memory.close();
        return new Mesh(buffer, new AABB(cp.getMinBlockX(), minY, cp.getMinBlockZ(), cp.getMaxBlockX() + 1, maxY, cp.getMaxBlockZ() + 1));
    }

    private static void vertex(BufferBuilder out, float x, float y, float z, float u, float v, int delay, int light) {
        // The red channel carries the delay, and the normal points straight up.
        out.addVertex(x, y, z).setColor(delay, 255, 255, 255).setUv(u, v).setOverlay(0)
                .setLight(light).setNormal(0, 1, 0);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        // Drawn at the tripwire stage under the same phase gate as tick, and only for the level
        // the meshes were built from.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS || shader == null
                || !SnowEntryClient.weather() || SnowEntryClient.stage() == SnowEntryPayload.TRANSFER) return;
        Minecraft mc = Minecraft.getInstance();
        if (world != mc.level) return;
        Vec3 camera = e.getCamera().getPosition();
        RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_BLOCKS);
        mc.gameRenderer.lightTexture().turnOnLightLayer();
        RenderSystem.enableDepthTest(); RenderSystem.depthMask(true);
        // With culling off, the quads draw from both sides; blending is off.
        RenderSystem.disableBlend(); RenderSystem.disableCull();
        shader.safeGetUniform("Progress").set(SnowEntryClient.landscapeProgress());
        for (var en : meshes.entrySet()) {
            Mesh mesh = en.getValue(); ChunkPos cp = en.getKey();
            if (mesh.buffer == null || !world.hasChunk(cp.x, cp.z) || !e.getFrustum().isVisible(mesh.bounds)) continue;
            // Chunk origin relative to the camera; y uses only -camera.y because vertex heights
            // are already world heights. The offset feeds both the CameraOffset uniform and the
            // model matrix.
            Vector3f offset = new Vector3f((float) (cp.getMinBlockX() - camera.x), (float) -camera.y,
                    (float) (cp.getMinBlockZ() - camera.z));
            shader.safeGetUniform("CameraOffset").set(offset);
            Matrix4f model = new Matrix4f(e.getModelViewMatrix()).translate(offset);
            mesh.buffer.bind(); mesh.buffer.drawWithShader(model, e.getProjectionMatrix(), shader);
        }
        // Unbinds the last buffer and restores culling; the depth and blend settings are left as
        // set.
        VertexBuffer.unbind(); RenderSystem.enableCull();
    }
    private SnowEntryLandscape() {}
}
