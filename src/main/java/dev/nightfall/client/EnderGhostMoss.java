/*
 * Precomputes dark moss quads once, when the class loads, and render replays one stored list in
 * the caller's pose. The lists cover 8 variants, 3 stages and each box in BOXES. Each patch is a
 * one-texel square set just outside a box face, kept where a two-scale hashed noise field reaches
 * the stage threshold. Because stage 1 uses the lowest threshold, it keeps the most cells.
 */
package dev.nightfall.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** Procedural moss patches on the Enderman-shaped boxes, aligned to the model's texels. */
final class EnderGhostMoss {
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("nightfall",
            "textures/entity/head_white.png");
    /**
     * Each row is a box's minimum corner followed by its size along x, y and z in texels. render
     * selects a row by its part argument.
     */
    private static final int[][] BOXES = {
            {-4, -8, -4, 8, 8, 8}, {-4, 0, -2, 8, 12, 4}, {-1, -2, -1, 2, 30, 2},
            {-1, 0, -1, 2, 30, 2}, {-2, 0, -2, 4, 6, 4}
    };
    private static final List<Patch>[][][] MASKS = build();

    private EnderGhostMoss() {}

    static void render(PoseStack pose, MultiBufferSource buffers, int light, int stage, int variant, int part) {
        VertexConsumer builder = buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        // The variant is masked to 0–7 and the stage is clamped to 1–3 and shifted to an index;
        // for example, stage 5 reads index 2 and stage 0 reads index 0.
        for (var patch : MASKS[variant & 7][Math.clamp(stage, 1, 3) - 1][part]) {
            // u and v are the two axes that lie in the face plane.
            int u = (patch.axis + 1) % 3, v = (patch.axis + 2) % 3;
            for (int corner = 0; corner < 4; corner++) {
                float[] point = {patch.x, patch.y, patch.z};
                point[patch.axis] = patch.plane;
                point[u] += corner >= 2 ? 1f : 0f;
                // Corners 0–3 step through (0,0), (0,1), (1,1), (1,0) in u and v, tracing a unit
                // square.
                point[v] += corner == 1 || corner == 2 ? 1f : 0f;
                // Dividing by 16 turns texels into model units. Each vertex samples the center of
                // a white texture, so the tint color alone sets the moss shade.
                builder.addVertex(pose.last(), point[0] / 16f, point[1] / 16f, point[2] / 16f)
                        .setColor(0xFF080909).setUv(0.5f, 0.5f).setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light)
                        .setNormal(pose.last(), patch.axis == 0 ? patch.sign : 0f,
                                patch.axis == 1 ? patch.sign : 0f, patch.axis == 2 ? patch.sign : 0f);
            }
        }
    }

    /**
     * Integer hash scaled into [0, 1]; the same inputs always give the same value, so the moss
     * layout is fixed.
     */
    private static double noise(int x, int y, int z, int seed) {
        int hash = x * 73856093 ^ y * 19349663 ^ z * 83492791 ^ seed * 374761393;
        hash = (hash ^ (hash >>> 13)) * 1274126177;
        return ((hash ^ (hash >>> 16)) & 0x7fffffff) / (double) Integer.MAX_VALUE;
    }

    @SuppressWarnings("unchecked")
    private static List<Patch>[][][] build() {
        List<Patch>[][][] masks = new List[8][3][BOXES.length];
        double[] thresholds = {0.32, 0.51, 0.68};
        for (int variant = 0; variant < 8; variant++) for (int stage = 0; stage < 3; stage++)
            for (int part = 0; part < BOXES.length; part++) {
                var list = new ArrayList<Patch>();
                masks[variant][stage][part] = list;
                int[] box = BOXES[part];
                for (int axis = 0; axis < 3; axis++) for (int side = 0; side < 2; side++) {
                    int u = (axis + 1) % 3, v = (axis + 2) % 3;
                    // Walks every texel of the face; box[u + 3] and box[v + 3] are the face's size
                    // along u and v.
                    for (int iu = 0; iu < box[u + 3]; iu++) for (int iv = 0; iv < box[v + 3]; iv++) {
                        // Each variant, part, axis and side gets its own seed, so faces differ
                        // from one another.
                        int seed = variant * 31 + part * 7 + axis * 2 + side;
                        // iu / 3 groups texels into 3×3 blobs weighted 0.72, and per-texel noise
                        // weighted 0.28 roughens their edges.
                        double field = 0.72 * noise(iu / 3, iv / 3, 0, seed) + 0.28 * noise(iu, iv, 1, seed);
                        if (field < thresholds[stage]) continue;
                        float[] point = {box[0], box[1], box[2]};
                        point[u] += iu; point[v] += iv;
                        // On the head's front face, rows starting at y −6, −5 and −4 are skipped,
                        // leaving y −6 to −3 clear for the eyes.
                        if (part == 0 && axis == 2 && side == 0 && point[1] < -3.2f && point[1] + 1f > -5.5f)
                            continue; // keep the eye band on the face clear
                        // The plane sits 0.03 texels outside the face, at min − 0.03 or min + size
                        // + 0.03, so it draws above the skin.
                        list.add(new Patch(axis, side == 0 ? -1 : 1,
                                box[axis] + side * box[axis + 3] + (side == 0 ? -0.03f : 0.03f), iu, iv,
                                point[0], point[1], point[2]));
                    }
                }
            }
        return masks;
    }

    private record Patch(int axis, int sign, float plane, float u, float v, float x, float y, float z) {}
}
