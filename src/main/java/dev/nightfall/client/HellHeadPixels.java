/*
 * Keeps a per-entity infection stage sent by the server and draws black half-pixel patches over
 * the extra head. MASKS is built once when the class loads: 8 seeds by 3 stages of patch lists
 * selected by hashed noise. stage() prefers a stage the server sent and otherwise falls back to
 * HellHeadInfection.natural. render() picks a list by variant & 7 and the clamped stage, then
 * emits one quad per patch.
 */
package dev.nightfall.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.nightfall.world.hell.HellDimension;
import dev.nightfall.world.hell.HellHeadInfection;
import dev.nightfall.world.hell.HellHeadStagePayload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Builds and renders the infection pixels drawn over the Steve head. */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class HellHeadPixels {
    /**
     * Insertion-ordered, so the first key is the oldest; putting an existing key again does not
     * move it.
     */
    private static final LinkedHashMap<UUID, Integer> STAGES = new LinkedHashMap<>();
    /**
     * Indexed as MASKS[seed][stage - 1].
     */
    private static final List<float[]>[][] MASKS = build();

    @EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent
        public static void setup(FMLClientSetupEvent event) {
            HellHeadStagePayload.clientHandler = payload -> {
                // Ignores payloads from other dimensions and stages outside 1..3.
                if (!payload.dimension().equals(HellDimension.KEY.location())
                        || payload.stage() < 1 || payload.stage() > 3) return;
                // At 2048 entries the oldest is evicted, even when the incoming key is already
                // present.
                if (STAGES.size() >= 2048) STAGES.remove(STAGES.keySet().iterator().next());
                STAGES.put(payload.entity(), payload.stage());
            };
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // With no level loaded, for example after leaving a world, every stored stage is
        // discarded.
        if (Minecraft.getInstance().level == null) STAGES.clear();
    }

    public static int stage(Entity entity) {
        // The fallback is an argument, so natural() is evaluated even when a stored stage exists.
        return STAGES.getOrDefault(entity.getUUID(), HellHeadInfection.natural(entity));
    }

    /**
     * Mixes the coordinates and seed with wrapping int multiplications; masking off the sign bit
     * maps the result into 0..1.
     */
    private static double noise(int x, int y, int z, int seed) {
        int h = x * 73856093 ^ y * 19349663 ^ z * 83492791 ^ seed * 374761393;
        h = (h ^ (h >>> 13)) * 1274126177;
        return ((h ^ (h >>> 16)) & 0x7fff_ffff) / (double) 0x7fff_ffff;
    }

    private static List<float[]>[][] build() {
        List<float[]>[][] all = new List[8][3];
        for (int seed = 0; seed < 8; seed++) {
            for (int stage = 0; stage < 3; stage++) {
                ArrayList<float[]> list = new ArrayList<>();
                all[seed][stage] = list;
                // The noise n of a pixel does not depend on stage and the cutoff rises, so each
                // stage's patches contain the previous stage's: n = 0.4 is drawn at stages 2 and 3
                // but not at stage 1.
                double cutoff = (new double[] {0.20, 0.55, 0.90})[stage];
                for (int face = 0; face < 6; face++) {
                    for (int u = 0; u < 16; u++) for (int v = 0; v < 16; v++) {
                        // Noise is sampled at the pixel's 3D position, so patches continue across adjacent faces.
                        int[] p = switch (face / 2) {
                            case 0 -> new int[] {face % 2 * 16, u, v};
                            case 1 -> new int[] {u, face % 2 * 16, v};
                            default -> new int[] {u, v, face % 2 * 16};
                        };
                        // Coarse noise over 3-pixel cells carries 75% of the weight; fine
                        // per-pixel noise with seed + 19 adds the remaining 25%.
                        double n = noise(p[0] / 3, p[1] / 3, p[2] / 3, seed) * 0.75
                                + noise(p[0], p[1], p[2], seed + 19) * 0.25;
                        if (n >= cutoff) continue;
                        // Sixteen samples at 0.5 steps give u, v from 0 to 7.5, so each patch
                        // covers half a pixel of the 8-pixel face.
                        list.add(new float[] {face, u * 0.5f, v * 0.5f});
                    }
                }
            }
        }
        return all;
    }

    public static void render(VertexConsumer buffer, PoseStack pose, int light, int overlay,
            int stage, int variant, boolean chicken) {
        // Must match the box offsets from HellAnimalRenderer.createHead.
        float baseY = chicken ? -6f : -4f;
        for (float[] patch : MASKS[variant & 7][Math.clamp(stage, 1, 3) - 1]) {
            int face = (int) patch[0];
            float u = patch[1];
            float v = patch[2];
            // Each patch is a half-pixel quad placed just outside its face of the head.
            for (int corner = 0; corner < 4; corner++) {
                // Corners run (0,0), (0,0.5), (0.5,0.5), (0.5,0) relative to the patch origin.
                float a = u + (corner >= 2 ? 0.5f : 0), b = v + (corner == 1 || corner == 2 ? 0.5f : 0);
                // -0.03 and 8.03 push the quad 0.03 pixel outside the 0..8 box face so it does not
                // sit flush with the face.
                float x, y, z, nx = 0, ny = 0, nz = 0, edge = face % 2 == 0 ? -0.03f : 8.03f;
                if (face / 2 == 0) {
                    x = edge - 4; y = a + baseY; z = b - 8; nx = face % 2 == 0 ? -1 : 1;
                } else if (face / 2 == 1) {
                    x = a - 4; y = edge + baseY; z = b - 8; ny = face % 2 == 0 ? -1 : 1;
                } else {
                    x = a - 4; y = b + baseY; z = edge - 8; nz = face % 2 == 0 ? -1 : 1;
                }
                // Every vertex is opaque black and samples one fixed texture coordinate, so the
                // patch shows as a flat black square.
                buffer.addVertex(pose.last(), x / 16, y / 16, z / 16).setColor(0xff000000)
                        .setUv(0.1875f, 0.1875f).setOverlay(overlay).setLight(light)
                        .setNormal(pose.last(), nx, ny, nz);
            }
        }
    }

    private HellHeadPixels() {}
}
