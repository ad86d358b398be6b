/*
 * Draws a moss overlay for the infected positions held by MossClientData, once per frame at the
 * after-tripwire stage. Those positions are narrowed to the nearest 512 that are loaded, visible
 * and within 48 blocks. Each one's baked model quads are cached per position and re-emitted with
 * growth and phase packed into the vertex colour. Chests, beds, shulker boxes and signs are
 * rendered again through a capturing consumer instead. Every overlay type shares one immediate
 * buffer, which is flushed once at the end of the frame, and a client tick advances
 * MossClientData.
 */
package dev.nightfall.client.moss;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.nightfall.world.snow.dream.CarpetVisualPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BedBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.common.Tags;

/**
 * The moss overlay.
 *
 * <p>Each infected block within range gets a second layer on top of its vanilla model: the model's
 * quads are re-emitted through {@link MossRenderTypes} with the growth stored in the vertex alpha
 * and a per-block phase in the red channel. UV1 carries a position-derived coordinate for the mottle.
 *
 * <p>Block-entities (chests, ender chests, beds, shulker boxes, signs) have their geometry captured
 * from their renderer and redirected into an overlay bound to their sheet.
 */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class MossRenderer {
    /**
     * One quad plus the face it is culled against (null means never culled) and whether emit
     * writes blue 255 (clipped) or 0.
     */
    private record Surface(BakedQuad quad, Direction culledSide, boolean alphaClip) {
    }

    /**
     * render compares state and data by reference, so any new ModelData object forces a rebuild
     * even if its contents match.
     */
    private record Mesh(BlockState state, ModelData data, List<Surface> surfaces) {
    }

    /** The collected surfaces of an infected block, rebuilt only when its state or model data changes. */
    private static final Map<BlockPos, Mesh> CACHE = new HashMap<>();

    /**
     * Every overlay render type in a frame writes here, starting from a 256 KiB byte buffer;
     * render flushes it with endBatch so nothing carries into the next frame.
     */
    private static final MultiBufferSource.BufferSource BUFFER =
            MultiBufferSource.immediate(new ByteBufferBuilder(256 * 1024));

    private MossRenderer() {
    }

    @EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent
        public static void setup(FMLClientSetupEvent e) {
            // Carpet payloads received after client setup are passed straight to
            // MossClientData.acceptCarpets.
            CarpetVisualPayload.handler = MossClientData::acceptCarpets;
        }
    }

    /**
     * The next render rebuilds each mesh through collect.
     */
    static void clearCache() {
        CACHE.clear();
    }

    /**
     * render calls this when the block at pos no longer matches the cell's block id.
     */
    static void invalidate(BlockPos pos) {
        CACHE.remove(pos);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        MossClientData.tick();
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Every other stage returns at once, so the overlay is drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS) {
            return;
        }
        // Runs before the emptiness check, so the data is prepared for the current level even when
        // nothing is drawn.
        MossClientData.ensureWorld();

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // && binds tighter than ||, so this returns when there is no level or when CELLS and
        // CARPETS are both empty.
        if (level == null || MossClientData.CELLS.isEmpty() && MossClientData.CARPETS.isEmpty()) {
            return;
        }
        Vec3 camera = event.getCamera().getPosition();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // A fresh stack per frame; the per-block translation below makes every vertex
        // camera-relative.
        PoseStack pose = new PoseStack();

        // The range check compares squared distances, so a block centre 50 blocks away gives 2500
        // > 2304 and is skipped; nearest-first sorting means limit(512) drops the farthest
        // entries.
        List<Map.Entry<BlockPos, MossClientData.Cell>> visible = MossClientData.surfaces()
                .filter(e -> e.getKey().distToCenterSqr(camera) <= 48.0 * 48.0
                        && level.hasChunkAt(e.getKey())
                        && event.getFrustum().isVisible(new AABB(e.getKey()).inflate(1)))
                .sorted(Comparator.comparingDouble(e -> e.getKey().distToCenterSqr(camera)))
                .limit(512)
                .toList();

        for (Map.Entry<BlockPos, MossClientData.Cell> infection : visible) {
            BlockPos pos = infection.getKey();
            MossClientData.Cell cell = infection.getValue();
            BlockState state = level.getBlockState(pos);
            // The cell is kept in MossClientData, so a mismatched position is checked again each
            // frame but draws nothing.
            if (BuiltInRegistries.BLOCK.getId(state.getBlock()) != cell.blockId()) {
                invalidate(pos);
                continue;
            }
            // Sampled at interpolated game time; alpha later becomes growth / 3 * 255, so growth 3
            // gives 255 and 1.5 gives 127.
            float growth = cell.growth(level.getGameTime() + partial);

            pose.pushPose();
            pose.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
            int light = LevelRenderer.getLightColor(level, pos);

            // Only baked-model shapes use the quad path; a block entity can still add the dynamic
            // pass below.
            if (state.getRenderShape() == RenderShape.MODEL) {
                BakedModel model = mc.getBlockRenderer().getBlockModel(state);
                ModelData data = model.getModelData(level, pos, state, level.getModelDataManager().getAt(pos));
                Mesh mesh = CACHE.get(pos);
                // Meshes are rebuilt only when the state or data reference differs from the cached
                // one.
                if (mesh == null || mesh.state != state || mesh.data != data) {
                    mesh = new Mesh(state, data, collect(model, state, data, pos));
                    // Stored under an immutable copy, so a mutable position can't change the key
                    // after insertion.
                    CACHE.put(pos.immutable(), mesh);
                }
                // All baked quads share one overlay type bound to the block atlas.
                VertexConsumer out = BUFFER.getBuffer(MossRenderTypes.forTexture(TextureAtlas.LOCATION_BLOCKS));
                for (Surface s : mesh.surfaces) {
                    // Face culling is checked every frame rather than cached, because neighbours
                    // can change without touching this block's state.
                    if (s.culledSide != null
                            && !Block.shouldRenderFace(state, level, pos, s.culledSide, pos.relative(s.culledSide))) {
                        continue;
                    }
                    emit(out, pose, s, pos, growth, light);
                }
            }

            // Block-entities with a dynamic sheet are rendered again, with their vertices captured
            // into the overlay bound to that sheet.
            BlockEntity blockEntity = level.getBlockEntity(pos);
            // A null block entity, or one of any other type, yields null and skips the capture
            // pass.
            ResourceLocation atlas = dynamicAtlas(blockEntity);
            if (atlas != null) {
                DynamicOverlay capture = new DynamicOverlay(
                        BUFFER.getBuffer(MossRenderTypes.forTexture(atlas)), growth, pos);
                // Vertices in the entity vertex format go to the overlay; every other format goes
                // to a sink that drops them.
                mc.getBlockEntityRenderDispatcher().render(blockEntity, partial, pose,
                        type -> type.format() == DefaultVertexFormat.NEW_ENTITY ? capture : DiscardVertices.INSTANCE);
            }

            pose.popPose();
        }

        // Flushes every overlay type at once; the pruning must follow, because only then has every
        // visible mesh been used.
        BUFFER.endBatch();
        // Drop cached meshes for positions that are no longer infected.
        CACHE.keySet().removeIf(pos -> !MossClientData.CELLS.containsKey(pos)
                && !MossClientData.CARPETS.containsKey(pos));
    }

    /**
     * Forwards a block-entity's vertex stream to the overlay: colour is replaced by the phase and
     * growth, and UV1 is derived from UV0.
     */
    private static final class DynamicOverlay implements VertexConsumer {
        /**
         * Per-block constants that are applied to every forwarded vertex.
         */
        private final VertexConsumer out;
        private final int alpha;
        private final int phase;

        DynamicOverlay(VertexConsumer out, float growth, BlockPos pos) {
            this.out = out;
            this.alpha = (int) (growth / 3.0F * 255);
            // Uses the low four bits of the packed position directly, so this phase can differ
            // from the folded one in emit.
            this.phase = (int) (pos.asLong() & 15);
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            out.addVertex(x, y, z);
            // Colour is written right after each vertex, and incoming setColor calls are ignored.
            // Red runs 0 to 240, blue is always 255, and alpha holds growth.
            out.setColor(phase * 16, 0, 255, alpha);
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            // UV1 is UV0 scaled by 16384, so u = 0.5 gives 8192.
            out.setUv(u, v).setUv1((int) (u * 1024f * 16f), (int) (v * 1024f * 16f));
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this; // UV1 is derived from UV0 in setUv
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            // Light and normals pass through unchanged.
            out.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            out.setNormal(x, y, z);
            return this;
        }
    }

    /** Drops the vertices of every render type other than the captured entity format. */
    private enum DiscardVertices implements VertexConsumer {
        /**
         * The only instance; each method returns without forwarding anything.
         */
        INSTANCE;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }

    /**
     * For each render type of the model, gathers the quads of the six faces and then the unculled
     * quads. Each getQuads call gets a new RandomSource with the block's seed, so the model picks
     * the same variant as vanilla.
     */
    private static List<Surface> collect(BakedModel model, BlockState state, ModelData data, BlockPos pos) {
        List<Surface> out = new ArrayList<>();
        long seed = state.getSeed(pos);
        for (RenderType layer : model.getRenderTypes(state, RandomSource.create(seed), data)) {
            // Cutout layers are alpha-clipped, except on glass blocks and panes.
            boolean alphaClip = state.is(Tags.Blocks.GLASS_BLOCKS) || state.is(Tags.Blocks.GLASS_PANES)
                    ? false
                    : layer == RenderType.cutout() || layer == RenderType.cutoutMipped();
            for (Direction side : Direction.values()) {
                for (BakedQuad quad : model.getQuads(state, side, RandomSource.create(seed), data, layer)) {
                    out.add(new Surface(quad, side, alphaClip));
                }
            }
            for (BakedQuad quad : model.getQuads(state, null, RandomSource.create(seed), data, layer)) {
                out.add(new Surface(quad, null, alphaClip));
            }
        }
        // Returns an immutable list, so the cached mesh can't be changed.
        return List.copyOf(out);
    }

    /**
     * Reads position and UV0 straight from the quad's packed int data and writes one overlay
     * vertex for each of the four corners through the current pose.
     */
    private static void emit(VertexConsumer out, PoseStack pose, Surface s, BlockPos pos, float growth, int light) {
        BakedQuad quad = s.quad;
        int[] vertices = quad.getVertices();
        // Ints per vertex; position sits at offsets 0 to 2 and UV0 at 4 and 5.
        int stride = vertices.length / 4;
        Direction normal = quad.getDirection();
        // Fold the packed position to a small per-block phase.
        int phase = (int) ((pos.asLong() ^ (pos.asLong() >>> 23)) & 0xF);
        for (int i = 0; i < 4; i++) {
            int o = i * stride;
            float x = Float.intBitsToFloat(vertices[o]);
            float y = Float.intBitsToFloat(vertices[o + 1]);
            float z = Float.intBitsToFloat(vertices[o + 2]);
            float u = Float.intBitsToFloat(vertices[o + 4]);
            float v = Float.intBitsToFloat(vertices[o + 5]);
            // Planar mottle coordinates: the two block-space axes that lie in the face.
            float mu = normal.getAxis() == Direction.Axis.X ? z : x;
            // A north face (Z axis) uses x and y, an up face uses x and z, and an east face uses z
            // and y.
            float mv = normal.getAxis() == Direction.Axis.Y ? z : y;

            // UV1 offsets the face coordinates by the phase, so x = 0.5 with phase 3 gives 3.5 *
            // 1024 = 3584.
            out.addVertex(pose.last().pose(), x, y, z)
                    .setColor(phase * 16, 0, s.alphaClip ? 255 : 0, (int) (growth / 3.0F * 255))
                    .setUv(u, v).setUv1((int) ((mu + phase) * 1024.0F),
                            (int) ((mv + phase) * 1024.0F))
                    .setLight(light).setNormal(pose.last(), normal.getStepX(), normal.getStepY(), normal.getStepZ());
        }
    }

    /** The sheet whose sprite a block-entity's dynamic texture binds into, or null if it has none. */
    private static ResourceLocation dynamicAtlas(BlockEntity blockEntity) {
        // Chests and ender chests share the chest sheet.
        if (blockEntity instanceof ChestBlockEntity || blockEntity instanceof EnderChestBlockEntity) {
            return Sheets.CHEST_SHEET;
        }
        if (blockEntity instanceof BedBlockEntity) {
            return Sheets.BED_SHEET;
        }
        if (blockEntity instanceof ShulkerBoxBlockEntity) {
            return Sheets.SHULKER_SHEET;
        }
        if (blockEntity instanceof SignBlockEntity) {
            return Sheets.SIGN_SHEET;
        }
        return null;
    }
}
