/*
 * Runs the client side of a server-driven snow entry sequence identified by one UUID. receive is
 * installed as the payload handler during client setup. START begins a run, and later payloads
 * with the same id move it through READY, SINK, TRANSFER and REVEAL. tick sends acknowledgement
 * codes 0 to 4 back to the server as timing and chunk-loading conditions are met, or when the run
 * fails. Render and input handlers read the shared static phase and timestamps to freeze movement,
 * cancel interactions, tint fog, draw server-sent snow blocks and fade a full-screen powder snow
 * overlay, and clear restores the camera and gravity saved at SINK.
 */
package dev.nightfall.client.transition;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import dev.nightfall.world.snow.SnowWorldgen;
import dev.nightfall.world.transition.SnowEntryPayload;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.player.Input;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/** HUD-safe client state machine: covered launch, server handoff, actual-chunk arrival, and reveal. */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class SnowEntryClient {
    /**
     * Run identifier from the START payload; null means no run is active, and a later payload must
     * carry this same id or it is dropped.
     */
    private static UUID id;
    /**
     * Current stage as a SnowEntryPayload phase constant; clear on START resets it to 0, and it
     * changes only when a READY, SINK, TRANSFER or REVEAL payload arrives.
     */
    private static int phase;
    /**
     * Count of consecutive TRANSFER ticks on which the player's surroundings were loaded; any
     * failing tick resets it to 0.
     */
    private static int stable;
    /**
     * System.nanoTime stamps for START, SINK and REVEAL, read through seconds() to drive every
     * timed fade and timeout.
     */
    private static long start;
    private static long sinkAt;
    private static long revealAt;
    /**
     * One-shot guards so that acks 1 and 2 go out once per run, even though their conditions stay
     * true on later ticks.
     */
    private static boolean coveredSent;
    private static boolean actualSent;
    /**
     * Camera mode and no-gravity flag captured on SINK so that clear can put them back; null means
     * there is nothing to restore.
     */
    private static CameraType previousCamera;
    private static Boolean previousNoGravity;
    /**
     * Dimension the player was in at START; the run aborts in any other dimension except the snow
     * one, and PATCH blocks are drawn only here.
     */
    private static ResourceKey<Level> source;
    /**
     * Client-only block states from PATCH, keyed by position; insertion order is kept, so
     * layerPositions and rendering follow the order of the payload.
     */
    private static final Map<BlockPos, BlockState> snow = new LinkedHashMap<>();

    public static boolean active() { return id != null; }
    public static boolean layersVisible() { return active() && !snow.isEmpty(); }
    public static int stage() { return phase; }
    public static int layerCount() { return snow.size(); }
    public static List<BlockPos> layerPositions() { return List.copyOf(snow.keySet()); }
    /** Snowfall stays on until the reveal or clear phase. */
    public static boolean weather() { return active() && phase != SnowEntryPayload.REVEAL && phase != SnowEntryPayload.ABORT; }
    /**
     * Stays at 0 for the first 1.5 s after START, then rises linearly to 1 at 6 s; at 3.75 s it is
     * (3.75 - 1.5) / 4.5 = 0.5.
     */
    public static float landscapeProgress() { return (float) Math.clamp((seconds(start) - 1.5) / 4.5, 0.0, 1.0); }
    /** Ramps from zero to full over the first two seconds. */
    public static float weatherStrength() { return (float) Math.clamp(seconds(start) / 2.0, 0.0, 1.0); }
    /** Covered body descent; only the camera moves, not the player. */
    public static double cameraDrop() { return phase != SnowEntryPayload.SINK ? 0 : -2.25 * Math.pow(Math.clamp(seconds(sinkAt) / 1.30, 0, 1), 1.5); }
    /**
     * True while the view should look buried: all of TRANSFER, SINK once the drop passes 0.75
     * blocks, and the first 0.16 s of REVEAL.
     */
    public static boolean inPowder() { return active() && (phase == SnowEntryPayload.TRANSFER || phase == SnowEntryPayload.SINK && cameraDrop() < -0.75 || phase == SnowEntryPayload.REVEAL && seconds(revealAt) < 0.16); }
    /**
     * Overlay alpha: full in TRANSFER; in SINK it rises from 0 at a 1.05-block drop to 1 at 1.55
     * blocks; in REVEAL it falls to 0 over 0.28 s, so it is 0.5 at 0.14 s; it is 0 otherwise.
     */
    private static float cover() {
        return phase == SnowEntryPayload.TRANSFER ? 1 : phase == SnowEntryPayload.SINK ? (float) Math.clamp((-cameraDrop() - 1.05) / 0.50, 0, 1)
                : phase == SnowEntryPayload.REVEAL ? (float) Math.clamp(1 - seconds(revealAt) / 0.28, 0, 1) : 0;
    }

    /**
     * Sends an acknowledgement code for the current run; the parameter shadows the phase field. It
     * sends nothing once clear has nulled id, so callers must ack before clearing.
     */
    private static void ack(int phase) {
        if (id != null && Minecraft.getInstance().getConnection() != null)
            PacketDistributor.sendToServer(new SnowEntryPayload.Ack(id, phase));
    }

    /**
     * START is handled before the id check, so it clears any run in progress and adopts the new
     * id.
     */
    private static void receive(SnowEntryPayload p) {
        Minecraft mc = Minecraft.getInstance();
        if (p.phase() == SnowEntryPayload.START) {
            clear();
            id = p.id();
            source = mc.level == null ? null : mc.level.dimension();
            start = System.nanoTime();
            SnowEntryWind.begin();
            return;
        }
        // Payloads for another run, or payloads arriving when no run is active, are ignored.
        if (!p.id().equals(id)) return;
        switch (p.phase()) {
            case SnowEntryPayload.PATCH -> {
                // PATCH replaces the whole block set from parallel arrays of packed positions and
                // block state ids, sized by the positions array.
                snow.clear();
                for (int i = 0; i < p.positions().length; i++)
                    snow.put(BlockPos.of(p.positions()[i]), Block.stateById(p.states()[i]));
            }
            case SnowEntryPayload.READY -> { phase = SnowEntryPayload.READY; ack(0); }
            // Snow blocks are dropped on TRANSFER, and stable restarts so that the arrival check
            // counts from zero.
            case SnowEntryPayload.TRANSFER -> { phase = SnowEntryPayload.TRANSFER; stable = 0; snow.clear(); }
            case SnowEntryPayload.REVEAL -> { SnowEntryWind.fadeOut(); phase = SnowEntryPayload.REVEAL; revealAt = System.nanoTime(); }
            case SnowEntryPayload.ABORT -> clear();
            case SnowEntryPayload.SINK -> {
                // Gravity and camera are recorded before first person is forced, so that clear can
                // restore the player's own settings.
                previousNoGravity = mc.player == null ? null : mc.player.isNoGravity();
                phase = SnowEntryPayload.SINK; sinkAt = System.nanoTime(); previousCamera = mc.options.getCameraType();
                mc.options.setCameraType(CameraType.FIRST_PERSON);
            }
            default -> {}
        }
    }

    private static double seconds(long since) { return (System.nanoTime() - since) / 1e9; }

    @EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        /**
         * Assigns receive as the payload handler through enqueueWork, deferring the assignment to
         * the queued setup work.
         */
        @SubscribeEvent public static void setup(FMLClientSetupEvent e) {
            e.enqueueWork(() -> SnowEntryPayload.client = SnowEntryClient::receive);
        }
    }

    @SubscribeEvent public static void tick(ClientTickEvent.Post e) {
        if (!active()) return;
        Minecraft mc = Minecraft.getInstance();
        // A lost connection ends the run without an ack.
        if (mc.getConnection() == null || mc.screen instanceof DisconnectedScreen) {
            clear(); return;
        }
        // A 93-second timeout or the player's death aborts with ack 4, sent before clear because
        // clear nulls id.
        if (seconds(start) > 93 || (mc.player != null && !mc.player.isAlive())) {
            ack(4); clear(); return;
        }
        // Arriving in any dimension other than the starting one or the snow dimension also aborts.
        if (mc.level != null && !mc.level.dimension().equals(source) && !mc.level.dimension().equals(SnowWorldgen.KEY)) {
            ack(4); clear(); return;
        }
        if ((phase == SnowEntryPayload.TRANSFER || phase == SnowEntryPayload.REVEAL) && mc.player != null) mc.player.setNoGravity(false);
        // Reapplied on every tick of SINK and TRANSFER, so camera changes and motion from
        // elsewhere are undone.
        if (phase == SnowEntryPayload.SINK || phase == SnowEntryPayload.TRANSFER) {
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            if (mc.player != null) mc.player.setDeltaMovement(Vec3.ZERO);
        }
        // Ack 1 goes out 1.4 s into SINK; by then the drop is at its full 2.25 blocks and cover()
        // is 1.
        if (phase == SnowEntryPayload.SINK && seconds(sinkAt) >= 1.4 && !coveredSent) { coveredSent = true; ack(1); }
        // The arrival check runs only in TRANSFER, inside the snow dimension, once the
        // level-loading screen is gone.
        if (phase == SnowEntryPayload.TRANSFER && !actualSent && mc.level != null && mc.player != null && mc.level.dimension().equals(SnowWorldgen.KEY)
                && !(mc.screen instanceof ReceivingLevelScreen)) {
            BlockPos pos = mc.player.blockPosition();
            // Loaded means the player's section is compiled and all 3x3 chunks around the player's
            // chunk are present; >> 4 turns block coordinates into chunk coordinates.
            boolean loaded = mc.levelRenderer.isSectionCompiled(pos);
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++)
                if (!mc.level.hasChunk((pos.getX() >> 4) + x, (pos.getZ() >> 4) + z)) loaded = false;
            stable = loaded ? stable + 1 : 0;
            // Wait for several consecutive ticks with the section compiled and all neighbouring chunks present.
            if (stable >= 5) { actualSent = true; ack(2); }
        }
        // REVEAL ends 1.5 s after it began with ack 3, and clear then restores the camera and
        // gravity.
        if (phase == SnowEntryPayload.REVEAL && seconds(revealAt) > 1.5) { ack(3); clear(); }
    }

    @SubscribeEvent public static void fog(ViewportEvent.ComputeFogColor e) {
        // Overrides the fog colour with a pale blue-grey while inPowder holds.
        if (inPowder()) { e.setRed(0.623F); e.setGreen(0.734F); e.setBlue(0.785F); }
    }

    @SubscribeEvent public static void input(MovementInputUpdateEvent e) {
        // Zeroes walking, jumping and sneaking input while the player is held in SINK or TRANSFER.
        if (active() && (phase == SnowEntryPayload.SINK || phase == SnowEntryPayload.TRANSFER)) {
            Input i = e.getInput();
            i.forwardImpulse = 0;
            i.leftImpulse = 0;
            i.jumping = false;
            i.shiftKeyDown = false;
        }
    }

    @SubscribeEvent public static void click(InputEvent.InteractionKeyMappingTriggered e) {
        Minecraft mc = Minecraft.getInstance();
        if (!active()) return;
        // Cancels use and attack, without a hand swing, throughout SINK and TRANSFER, and in any
        // phase when the crosshair hits a client-only snow block or the block directly beneath
        // one.
        if (phase == SnowEntryPayload.SINK || phase == SnowEntryPayload.TRANSFER || mc.hitResult instanceof BlockHitResult h
                && (snow.containsKey(h.getBlockPos()) || snow.containsKey(h.getBlockPos().above()))) {
            e.setCanceled(true); e.setSwingHand(false);
        }
    }

    @SubscribeEvent public static void layers(RenderLevelStageEvent e) {
        // Drawn at the tripwire stage, and only while PATCH blocks exist.
        if (!active() || snow.isEmpty() || e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS) return;
        Minecraft mc = Minecraft.getInstance();
        // The blocks are drawn only in the starting dimension.
        if (mc.level == null || !mc.level.dimension().equals(source)) return;
        Vec3 camera = e.getCamera().getPosition();
        PoseStack pose = new PoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        for (var cell : snow.entrySet()) {
            BlockPos at = cell.getKey();
            // Skips blocks in unloaded chunks and blocks whose box, inflated by 0.4 on each side,
            // is outside the frustum.
            if (!mc.level.hasChunkAt(at) || !e.getFrustum().isVisible(new AABB(at).inflate(0.4))) continue;
            pose.pushPose();
            // Uses a camera-relative translation with a 0.002 upward lift, then renders each state
            // as a single block with the world light at its position.
            pose.translate(at.getX() - camera.x, at.getY() - camera.y + 0.002, at.getZ() - camera.z);
            mc.getBlockRenderer().renderSingleBlock(cell.getValue(), pose, buffers,
                    LevelRenderer.getLightColor(mc.level, at), OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
        // Flushes the shared buffer source so the blocks are drawn within this stage.
        buffers.endBatch();
    }

    @SubscribeEvent public static void screen(ScreenEvent.Render.Pre e) {
        // During TRANSFER the level-loading screen is replaced by a full powder snow image,
        // keeping the view covered across the dimension change.
        if (active() && phase == SnowEntryPayload.TRANSFER && e.getScreen() instanceof ReceivingLevelScreen) {
            e.setCanceled(true);
            powder(e.getGuiGraphics(), 1);
        }
    }

    private static final ResourceLocation POWDER =
            ResourceLocation.withDefaultNamespace("textures/block/powder_snow.png");

    /**
     * Stretches the powder snow texture over the whole GUI area at the given alpha, then resets
     * the colour so later GUI draws are untinted.
     */
    private static void powder(GuiGraphics g, float alpha) {
        RenderSystem.enableBlend();
        g.setColor(1, 1, 1, alpha);
        g.blit(POWDER, 0, 0, 0.0F, 0.0F, g.guiWidth(), g.guiHeight(), g.guiWidth(), g.guiHeight());
        g.setColor(1, 1, 1, 1);
    }

    /**
     * Draws the cover after the whole frame, on top of the world, HUD and screens, using its own
     * orthographic projection with depth testing off; every matrix and state change is undone in
     * reverse order at the end.
     */
    @SubscribeEvent public static void draw(RenderFrameEvent.Post e) {
        if (!active() || cover() <= 0) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null) return;
        Window window = mc.getWindow();
        float far = ClientHooks.getGuiFarPlane();
        mc.getMainRenderTarget().bindWrite(true);
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0, window.getGuiScaledWidth(), window.getGuiScaledHeight(), 0, 1000, far),
                VertexSorting.ORTHOGRAPHIC_Z);
        Matrix4fStack stack = RenderSystem.getModelViewStack();
        stack.pushMatrix();
        stack.translation(0, 0, 10000 - far);
        RenderSystem.applyModelViewMatrix();
        RenderSystem.disableDepthTest();
        GuiGraphics g = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        g.pose().translate(0.0F, 0.0F, 8000.0F);
        powder(g, cover());
        g.flush();
        RenderSystem.enableDepthTest();
        stack.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
    }

    /**
     * Ends the run: drops the landscape meshes, fades the wind, restores the saved gravity and
     * camera, and resets the run state; source and the timestamps keep their old values until the
     * next START.
     */
    private static void clear() {
        SnowEntryLandscape.clear(); SnowEntryWind.fadeOut();
        if (previousNoGravity != null && Minecraft.getInstance().player != null) Minecraft.getInstance().player.setNoGravity(previousNoGravity);
        previousNoGravity = null;
        if (previousCamera != null) Minecraft.getInstance().options.setCameraType(previousCamera);
        previousCamera = null; id = null; stable = 0; phase = 0; actualSent = false; coveredSent = false; snow.clear();
    }
    private SnowEntryClient() {}
}
