/*
 * Runs the client side of a server-driven dimension transition. Server payloads, routed to
 * `receive` once client setup installs it as the handler, start a transition, hold it black,
 * reveal it or abort it; all state sits in static fields tied to the transition id. Each frame
 * `draw` paints a black mask sized by `coverage()`. Each client tick sends milestone acks back to
 * the server: BLACK when the mask is full, READY when the destination is loaded, DONE after the
 * reveal, and CANCEL on death, timeout or a wrong dimension. `clear()` resets everything. Input is
 * frozen near full black, the level-loading screen is painted black, and a looping rumble tracks
 * the same timing.
 */
package dev.nightfall.client.transition;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import dev.nightfall.monster.HorrorSounds;
import dev.nightfall.world.transition.TransitionPayload;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.player.Input;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class TransitionClient {

    /**
     * Non-null means a transition is active. Follow-up payloads whose id differs from this one are
     * ignored.
     */
    private static UUID id;
    /**
     * `origin` is the dimension at START, or null if there was no level; tick cancels if the
     * player ends up in any dimension other than these two.
     */
    private static ResourceLocation destination, origin;
    /**
     * `System.nanoTime()` stamps taken at START and at the reveal; the fade curves are measured
     * from them.
     */
    private static long start, revealStart;
    private static int phase, stableTicks;
    /**
     * These flags make the BLACK and READY acks fire at most once per transition.
     */
    private static boolean blackSent, readySent, aborted;
    /**
     * Darkness captured at the moment of abort, so the short reveal fades from what was on screen
     * instead of jumping to full black.
     */
    private static float abortOpacity, abortWorldDarkness;
    private static Rumble rumble;

    public static boolean active() {
        return id != null;
    }

    private static double seconds(long since) {
        return (System.nanoTime() - since) / 1_000_000_000D;
    }

    private static float clamp(double v) {
        return (float) Math.clamp(v, 0, 1);
    }

    private static float smooth(double v) {
        // Smoothstep: 0.5 gives 0.5, and 0.25 gives 0.0625 × 2.5 = 0.15625.
        float t = clamp(v);
        return t * t * (3 - 2 * t);
    }

    private static float coverage() {
        // In START the mask stays at 0 for 2.5 s, then eases over 2.2 s, reaching 1 at 4.7 s; at
        // 3.6 s it is smooth(0.5) = 0.5. TRANSFER holds 1, and REVEAL eases down over 2.6 s, or
        // over 0.8 s from the captured opacity on abort.
        if (!active()) return 0;
        if (phase == TransitionPayload.REVEAL)
            return (aborted ? abortOpacity : 1f) * (1f - smooth(seconds(revealStart) / (aborted ? 0.800 : 2.600)));
        return phase == TransitionPayload.TRANSFER ? 1 : smooth((seconds(start) - 2.500) / 2.200);
    }

    static float worldDarkness() {
        // Has no active check. Outside REVEAL it eases in over 3.7 s from start, so the world is
        // already darkening before the mask appears at 2.5 s.
        return phase == TransitionPayload.REVEAL ? (aborted ? abortWorldDarkness : 1f)
                * (1f - smooth(seconds(revealStart) / (aborted ? 0.800 : 2.600)))
                : smooth(seconds(start) / 3.700);
    }

    @EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Setup {

        @SubscribeEvent
        public static void setup(final FMLClientSetupEvent e) {
            // `enqueueWork` runs the assignment on the main thread after setup.
            e.enqueueWork(() -> TransitionPayload.clientHandler = TransitionClient::receive);
        }
    }

    private static void ack(int milestone) {
        // Acks go out only while a transition is active and a connection exists.
        if (active() && Minecraft.getInstance().getConnection() != null)
            PacketDistributor.sendToServer(new TransitionPayload.Ack(id, milestone), new CustomPacketPayload[0]);
    }

    // Phases: 0 fade to black, 1 black and waiting for the destination, 2 reveal, 3 abort.
    private static void receive(TransitionPayload p) {
        final var mc = Minecraft.getInstance();
        if (p.phase() == TransitionPayload.START) {
            // A repeated START for the current id is dropped so the timing does not restart; a new
            // id discards the old transition through `clear()`.
            if (p.id().equals(id)) return;
            clear();
            id = p.id();
            destination = p.destination();
            origin = mc.level == null ? null : mc.level.dimension().location();
            start = System.nanoTime();
            phase = TransitionPayload.START;
            rumble = new Rumble();
            mc.getSoundManager().play(rumble);
        } else if (p.id().equals(id)) {
            if (p.phase() == TransitionPayload.TRANSFER) {
                phase = TransitionPayload.TRANSFER;
                // The readiness count starts fresh once the server moves the transition to
                // TRANSFER.
                stableTicks = 0;
            } else if (p.phase() == TransitionPayload.REVEAL) {
                phase = TransitionPayload.REVEAL;
                revealStart = System.nanoTime();
            } else if (p.phase() == TransitionPayload.ABORT) {
                // Both snapshots must be taken before the phase changes, because each value
                // depends on the phase. For example, an abort during TRANSFER captures an opacity
                // of 1.
                abortOpacity = coverage();
                abortWorldDarkness = worldDarkness();
                aborted = true;
                phase = TransitionPayload.REVEAL;
                revealStart = System.nanoTime();
            }
        }
    }

    @SubscribeEvent
    public static void tick(final ClientTickEvent.Post event) {
        if (!active()) return;
        final var mc = Minecraft.getInstance();
        // Without a connection no ack can be sent, so the state is simply cleared.
        if (mc.getConnection() == null || mc.screen instanceof DisconnectedScreen) {
            clear();
            return;
        }
        // Every 10 player ticks the rumble is replaced if the manager has dropped it, but only
        // while both the ambient and master volumes are above zero.
        if (mc.player != null && mc.player.tickCount % 10 == 0 && rumble != null
                && !mc.getSoundManager().isActive(rumble) && mc.options.getSoundSourceVolume(SoundSource.AMBIENT) > 0
                && mc.options.getSoundSourceVolume(SoundSource.MASTER) > 0) {
            rumble.cancel();
            rumble = new Rumble();
            mc.getSoundManager().play(rumble);
        }
        if (mc.player != null && !mc.player.isAlive()) {
            ack(TransitionPayload.Ack.CANCEL);
            clear();
            return;
        }
        // A hard limit of 43 s from START, covering the reveal as well.
        if (seconds(start) > 43) {
            ack(TransitionPayload.Ack.CANCEL);
            clear();
            return;
        }
        // With a null origin, any dimension other than the destination triggers the cancel.
        if (mc.level != null && !mc.level.dimension().location().equals(origin)
                && !mc.level.dimension().location().equals(destination)) {
            ack(TransitionPayload.Ack.CANCEL);
            clear();
            return;
        }
        // With the START timing, this BLACK ack goes out about 4.7 s after START.
        if (phase == TransitionPayload.START && !blackSent && coverage() >= 1) {
            blackSent = true;
            ack(TransitionPayload.Ack.BLACK);
        }
        if (phase == TransitionPayload.TRANSFER && !readySent && mc.level != null && mc.player != null
                && mc.level.dimension().location().equals(destination)
                && !(mc.screen instanceof ReceivingLevelScreen)) {
            boolean ready = true;
            BlockPos pos = mc.player.blockPosition();
            // Checks the 3×3 square of chunks around the player; `>> 4` turns a block coordinate
            // into a chunk coordinate, so x = -1 maps to chunk -1.
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    if (!mc.level.hasChunk((pos.getX() >> 4) + dx, (pos.getZ() >> 4) + dz))
                        ready = false;
            if (!mc.levelRenderer.isSectionCompiled(pos))
                ready = false;
            // Any unready tick resets the count, so READY needs 5 consecutive ready ticks.
            stableTicks = ready ? stableTicks + 1 : 0;
            if (stableTicks >= 5) {
                readySent = true;
                ack(TransitionPayload.Ack.READY);
            }
        }
        if (phase == TransitionPayload.REVEAL && seconds(revealStart) >= (aborted ? 0.800 : 2.600)) {
            // Only a normal reveal reports DONE; an aborted reveal just clears.
            if (!aborted)
                ack(TransitionPayload.Ack.DONE);
            clear();
        }
    }

    @SubscribeEvent
    public static void input(final MovementInputUpdateEvent e) {
        // Once the mask is at least 95% full, walking, strafing, jumping and sneaking are zeroed
        // for that input update.
        if (active() && coverage() >= 0.950f) {
            Input input = e.getInput();
            input.forwardImpulse = 0;
            input.leftImpulse = 0;
            input.jumping = false;
            input.shiftKeyDown = false;
        }
    }

    @SubscribeEvent
    public static void loading(final ScreenEvent.Render.Pre e) {
        if (active() && e.getScreen() instanceof ReceivingLevelScreen) {
            // Cancelling the loading screen's render and filling it black keeps the screen dark
            // between dimensions.
            e.setCanceled(true);
            e.getGuiGraphics().fill(0, 0, e.getGuiGraphics().guiWidth(), e.getGuiGraphics().guiHeight(), 0xff000000);
        }
    }

    @SubscribeEvent
    public static void draw(final RenderFrameEvent.Post event) {
        if (!active()) return;
        final var mc = Minecraft.getInstance();
        if (mc.getConnection() == null) return;
        float amount = coverage();
        if (amount <= 0) return;
        // Draws over the finished frame with a GUI-scaled orthographic projection. The projection
        // and model-view changes made here are undone at the end in reverse order.
        mc.getMainRenderTarget().bindWrite(true);
        Window w = mc.getWindow();
        float far = ClientHooks.getGuiFarPlane();
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(
                new Matrix4f().setOrtho(0, w.getGuiScaledWidth(), w.getGuiScaledHeight(), 0, 1000, far),
                VertexSorting.ORTHOGRAPHIC_Z);
        Matrix4fStack stack = RenderSystem.getModelViewStack();
        stack.pushMatrix();
        stack.translation(0, 0, 10_000 - far);
        RenderSystem.applyModelViewMatrix();
        RenderSystem.disableDepthTest();
        GuiGraphics graphics = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        graphics.pose().translate(0, 0, 8_000);
        // Near-full coverage uses a single fill; otherwise the mask is built from a grid of quads.
        if (amount >= 0.999f) {
            graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xff000000);
        } else {
            // Pending GUI draws are flushed before the raw buffer is drawn, so they cannot land on
            // top of the mask.
            graphics.flush();
            int cols = 160;
            // Keeps cells close to square: a 480×270 GUI gives round(160 × 270 / 480) = 90 rows of
            // 3×3 cells.
            int rows = Math.max(1, Math.round(cols * graphics.guiHeight() / (float) graphics.guiWidth()));
            float cw = graphics.guiWidth() / (float) cols;
            float ch = graphics.guiHeight() / (float) rows;
            BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
            for (int x = 0; x < cols; x++)
                for (int y = 0; y < rows; y++) {
                    int alpha = maskAlpha(x, y, cols, rows, amount);
                    buffer.addVertex(x * cw, y * ch, 8_000).setColor(0, 0, 0, alpha);
                    buffer.addVertex(x * cw, (y + 1) * ch, 8_000).setColor(0, 0, 0, alpha);
                    buffer.addVertex((x + 1) * cw, (y + 1) * ch, 8_000).setColor(0, 0, 0, alpha);
                    buffer.addVertex((x + 1) * cw, y * ch, 8_000).setColor(0, 0, 0, alpha);
                }
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.setShader(GameRenderer::getPositionColorShader);
            BufferUploader.drawWithShader(buffer.buildOrThrow());
            RenderSystem.disableBlend();
        }
        graphics.flush();
        RenderSystem.enableDepthTest();
        stack.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
    }

    // A cell turns black once amount passes its threshold, which rises towards the screen centre
    // and is perturbed by a wave pattern and per-cell noise.
    private static int maskAlpha(int x, int y, int cols, int rows, float amount) {
        // Maps cell centres onto a fixed 80×45 grid, so the pattern scales with the screen rather
        // than with the cell count.
        double nx = (x + 0.5) * 80 / cols, ny = (y + 0.5) * 45 / rows;
        // Edge is the normalised distance from the centre: 0 at the centre and about 1 at the
        // corners, since √2 ≈ 1.4143.
        float edge = (float) Math.sqrt(Math.pow((nx - 40) / 40, 2) + Math.pow((ny - 22.5) / 22.5, 2)) / 1.4143f;
        double wave = Math.sin((nx - 0.5) * 0.23 + Math.sin(ny * 0.31) * 1.400) * Math.cos(ny * 0.19 + (nx - 0.5) * 0.07);
        // Hashes the cell indices into 0..1023; after scaling to 0..1 this adds at most 0.07 to
        // the threshold.
        double grain = ((long) x * 73_428_767L ^ (long) y * 912_931) & 1023;
        grain /= 1023;
        // A corner cell has a threshold of about 0.08 plus the wave and grain, so it blackens
        // first. A centre cell sits near 0.8 and blackens last. No threshold exceeds 0.955.
        return amount >= 0.080 + 0.720 * (1 - edge) + wave * 0.085 + grain * 0.070 ? 0xff : 0;
    }

    /**
     * Resets the per-transition state, clears `TransitionWorldRenderer`, and stops the rumble. The
     * timestamps are left alone because the next START or REVEAL overwrites them.
     */
    private static void clear() {
        id = null;
        origin = destination = null;
        phase = TransitionPayload.START;
        blackSent = readySent = aborted = false;
        stableTicks = 0;
        TransitionWorldRenderer.clear();
        if (rumble != null) {
            rumble.cancel();
            Minecraft.getInstance().getSoundManager().stop(rumble);
            rumble = null;
        }
    }

    private static final class Rumble extends AbstractTickableSoundInstance {
        Rumble() {
            super(HorrorSounds.TRANSITION_RUMBLE.get(), SoundSource.AMBIENT, RandomSource.create());
            relative = true;
            attenuation = SoundInstance.Attenuation.NONE;
            looping = true;
            delay = 0;
            // The rumble starts almost silent, and `tick` then raises its volume.
            volume = 0.010f;
        }

        void cancel() {
            stop();
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }

        @Override
        public void tick() {
            if (!TransitionClient.active()) {
                stop();
                return;
            }
            // In START and TRANSFER the volume eases from 0.01 to 1 over 4.7 s, the same moment
            // the mask fills. In REVEAL it follows `coverage()` back down.
            volume = phase == TransitionPayload.REVEAL ? coverage()
                    : 0.010f + 0.990f * smooth(seconds(start) / 4.700);
        }
    }

    private TransitionClient() {
    }
}
