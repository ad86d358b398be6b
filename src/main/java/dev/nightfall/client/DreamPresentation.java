/*
 * Client-side dream presentation, driven by state that the server sends through
 * DreamVisualPayload's handler: running, preparing and danger flags, shadow entity ids, shadow
 * count and capacity. The handler stores these values and stamps received with the local tick
 * counter age. Each client tick clears all of it when the level changes, outside a snow world, or
 * after more than 40 unpaused ticks pass without a payload. While running, ticks spawn dark smoke,
 * frames draw camera-facing fog quads at a fixed spot and around each shadow entity (whose own
 * models are hidden), and two HUD layers draw a danger warning and capacity slots.
 */
package dev.nightfall.client;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.nightfall.world.snow.SnowWorldgen;
import dev.nightfall.world.snow.dream.DreamTorchLight;
import dev.nightfall.world.snow.dream.DreamVisualPayload;

import java.util.ArrayDeque;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class DreamPresentation {

    private static final ResourceLocation FOG =
            ResourceLocation.fromNamespaceAndPath("nightfall", "textures/effect/dream_fog.png");
    private static final MultiBufferSource.BufferSource BUFFER =
            MultiBufferSource.immediate(new ByteBufferBuilder(65536));
    /**
     * Smoke particles spawned here, oldest first, so smoke can cap them at 240 by dropping from
     * the front and clear can remove them all.
     */
    private static final ArrayDeque<Particle> PARTICLES = new ArrayDeque<>();
    private static ClientLevel world;
    private static boolean running, danger, preparing;
    /**
     * age counts unpaused ticks since the level was adopted and received is the age of the last
     * payload; starting received at -100 keeps age - received above 40 until a payload arrives.
     * fullUntil is an age before which the HUD shows every slot filled.
     */
    private static int capacity = 5, unlocked, count, age, received = -100, fullUntil;
    private static List<Integer> shadows = List.of();

    public static int unlockedStage() { ensureWorld(); return unlocked; }
    /**
     * Also requires a payload within the last 40 ticks; active instead relies on tick clearing
     * running once payloads stop.
     */
    public static boolean preparing() { ensureWorld(); return world != null && SnowWorldgen.isSnow(world) && age - received <= 40 && preparing; }
    public static boolean active() { ensureWorld(); return running; }
    public static boolean danger() { return active() && danger; }
    public static List<Integer> shadowIds() { return active() ? shadows : List.of(); }
    public static int shadowCount() { return count; }
    public static boolean isShadow(int id) { return active() && shadows.contains(id); }

    @EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent
        public static void setup(FMLClientSetupEvent e) {
            DreamVisualPayload.clientHandler = p -> {
                ensureWorld();
                if (world == null || !SnowWorldgen.isSnow(world)) return;
                // Stopping calls clear first, so particles and torch light go before the new flags
                // are stored.
                if (!p.running()) clear();
                running = p.running(); preparing = p.preparing();
                DreamTorchLight.set(world, running);
                danger = p.danger(); count = p.count();
                capacity = p.capacity(); unlocked = p.unlocked(); shadows = p.shadows();
                received = age;
                // Reaching capacity keeps all slots lit for 10 ticks: a payload at age 100 sets
                // fullUntil to 110, so hud draws capacity slots until age 110 even if a later
                // payload lowers count.
                if (running && count == capacity) fullUntil = age + 10;
            };
        }
    }

    /**
     * Any level change, including to or from null, clears state tied to the old level and restarts
     * the counters.
     */
    private static void ensureWorld() {
        var current = Minecraft.getInstance().level;
        if (current != world) { clear(); world = current; age = 0; received = -100; }
    }

    /**
     * Torch light is switched off for the current level before world can be replaced; capacity
     * keeps its last value.
     */
    private static void clear() {
        if (world != null) DreamTorchLight.set(world, false);
        running = preparing = danger = false;
        count = unlocked = fullUntil = 0; shadows = List.of();
        for (Particle p : PARTICLES) p.remove();
        PARTICLES.clear();
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        ensureWorld();
        if (world != null) DreamTorchLight.relight(world);
        if (Minecraft.getInstance().isPaused()) return;
        age++;
        // Timeout example: with received at 100, ticks through age 140 continue and age 141
        // clears.
        if (world == null || !SnowWorldgen.isSnow(world) || age - received > 40) { clear(); return; }
        PARTICLES.removeIf(p -> !p.isAlive());
        if (!running || age % 2 != 0) return;
        var mc = Minecraft.getInstance(); var cam = mc.gameRenderer.getMainCamera().getPosition();
        // Within 48 blocks (2304 is 48 squared) of (0, 76, 192), six puffs per spawn tick fill a
        // box about 3.4 wide, 3.6 tall and 0.45 deep.
        if (cam.distanceToSqr(new Vec3(0, 76, 192)) < 2304) for (int i = 0; i < 6; i++)
            smoke(-1.7 + world.random.nextDouble() * 3.4, 74.1 + world.random.nextDouble() * 3.6, 192.05 + (world.random.nextDouble() - .5) * .45, .8f);
        for (int id : shadows) {
            var entity = world.getEntity(id);
            if (entity == null || entity.distanceToSqr(cam) > 2304) continue;
            for (int i = 0; i < 2; i++) smoke(entity.getX() + (world.random.nextDouble() - .5) * .8,
                    entity.getY() + .2 + world.random.nextDouble() * .8, entity.getZ() + (world.random.nextDouble() - .5) * .8, .65f);
        }
    }

    /**
     * Evicts the oldest tracked particles until fewer than 240 remain, then adds a nearly black,
     * slowly rising smoke particle at three times size that lasts 24 ticks; if createParticle
     * returns null, nothing is tracked.
     */
    private static void smoke(double x, double y, double z, float size) {
        while (PARTICLES.size() >= 240) PARTICLES.removeFirst().remove();
        var p = Minecraft.getInstance().particleEngine.createParticle(ParticleTypes.SMOKE, x, y, z, 0, .012, 0);
        if (p == null) return;
        p.setColor(0.025f, 0.022f, 0.032f); p.scale(size * 3); p.setLifetime(24); PARTICLES.addLast(p);
    }

    @SubscribeEvent
    public static void hideModel(RenderLivingEvent.Pre<?, ?> e) {
        // Cancelling the pre-render event skips the model of each shadow; render draws fog puffs
        // there instead.
        if (active() && shadows.contains(e.getEntity().getId())) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS || !active()) return;
        Vec3 cam = e.getCamera().getPosition();
        double t = world.getGameTime() + e.getPartialTick().getGameTimeDeltaPartialTick(false);
        var type = RenderType.entityTranslucent(FOG); var v = BUFFER.getBuffer(type);
        // Within 64 blocks (4096 is 64 squared), two layers 0.24 apart in z each hold a 6 by 6
        // grid spaced 0.66, from x -1.65 and y 74.25, wobbling by about 0.1.
        if (cam.distanceToSqr(new Vec3(0, 76, 192)) < 4096) for (int layer = 0; layer < 2; layer++) for (int x = 0; x < 6; x++) for (int y = 0; y < 6; y++) {
            double wave = Math.sin(t * .035 + x * 1.3 + y * .8 + layer);
            puff(e, v, -1.65 + x * .66 + wave * .10, 74.25 + y * .66 + Math.cos(t * .025 + x + y) * .09, 192.05 + (layer - .5) * .24, .83f, .82f);
        }
        float partial = e.getPartialTick().getGameTimeDeltaPartialTick(false);
        for (int id : shadows) {
            var entity = world.getEntity(id); if (entity == null || entity.distanceToSqr(cam) > 2304) continue;
            var pos = entity.getPosition(partial);
            // Nine puffs circle each shadow at radius 0.24, 0.48 above its interpolated position;
            // adding id offsets the phase between shadows, and sizes cycle 0.48, 0.535, 0.59.
            for (int i = 0; i < 9; i++) {
                double phase = t * .027 + i * 2.399 + id;
                puff(e, v, pos.x + Math.cos(phase) * .24, pos.y + .48 + Math.sin(phase * .7) * .25, pos.z + Math.sin(phase) * .24, .48f + i % 3 * .055f, .78f);
            }
        }
        BUFFER.endBatch(type);
    }

    /**
     * A fresh PoseStack moved to the offset from the camera and turned by the camera rotation
     * makes each square of half size r face the viewer.
     */
    private static void puff(RenderLevelStageEvent e, VertexConsumer v, double x, double y, double z, float r, float a) {
        var cam = e.getCamera(); Vec3 c = cam.getPosition(); var pose = new PoseStack();
        pose.translate(x - c.x, y - c.y, z - c.z); pose.mulPose(cam.rotation());
        var s = pose.last(); vertex(v, s, -r, -r, 0, 1, a); vertex(v, s, r, -r, 1, 1, a); vertex(v, s, r, r, 1, 0, a); vertex(v, s, -r, r, 0, 0, a);
    }
    private static void vertex(VertexConsumer v, PoseStack.Pose s, float x, float y, float u, float t, float a) {
        v.addVertex(s.pose(), x, y, 0).setColor(1, 1, 1, a).setUv(u, t).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(s, 0, 0, 1);
    }
    @SubscribeEvent public static void dangerHud(RenderGuiLayerEvent.Post e) {
        if (!e.getName().equals(VanillaGuiLayers.HOTBAR) || !danger()) return;
        var mc = Minecraft.getInstance(); if (mc.player == null || !mc.player.isAlive() || mc.options.hideGui) return;
        var g = e.getGuiGraphics(); var text = Component.translatable("text.nightfall.dream_presentation.007");
        g.pose().pushPose(); g.pose().translate(g.guiWidth() / 2f, 24, 0); g.pose().scale(1.5f, 1.5f, 1);
        g.drawString(mc.font, text, -mc.font.width(text) / 2, 0, 0xFFFF1717, true); g.pose().popPose();
    }

    // Shadow capacity slots drawn above the armor row
    @SubscribeEvent
    public static void hud(RenderGuiLayerEvent.Post e) {
        if (!e.getName().equals(VanillaGuiLayers.ARMOR_LEVEL) || !active()) return;
        var mc = Minecraft.getInstance();
        if (mc.player == null || mc.player.isSpectator() || mc.options.hideGui || !mc.gameMode.canHurtPlayer()) return;
        // x is the hotbar's left edge (half of its 182-pixel width is 91); y sits 5 pixels above
        // the current left status stack.
        var g = e.getGuiGraphics(); int x = g.guiWidth() / 2 - 91, y = g.guiHeight() - mc.gui.leftHeight - 5;
        int filled = age < fullUntil ? capacity : count;
        for (int i = 0; i < capacity; i++) {
            int left = x + i * 17; g.fill(left, y, left + 14, y + 12, 0xCC101016);
            g.fill(left + 1, y + 1, left + 13, y + 11, 0xFF73717C);
            g.fill(left + 2, y + 2, left + 12, y + 10, 0xFF303039);
            if (i < filled) { g.fill(left + 1, y + 1, left + 13, y + 11, 0xFFB4A6C1);
                g.fill(left + 2, y + 2, left + 12, y + 10, 0xFF030205); g.fill(left + 3, y + 3, left + 5, y + 8, 0xFF665575);
                g.fill(left + 5, y + 3, left + 10, y + 5, 0xFF574362); g.fill(left + 7, y + 6, left + 11, y + 9, 0xFF211628);
            }
        }
        // Raising the left stack height makes later left-side HUD layers draw above the slots.
        mc.gui.leftHeight += 16;
    }
}
