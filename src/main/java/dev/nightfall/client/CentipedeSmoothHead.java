/*
 * Builds one quad mesh of a sculpted head in local coordinates, with x to the right, y up and z
 * toward the viewer, and draws it turned to face the camera. The mesh is built once when the class
 * loads and shared by every draw. It holds a height-field front face whose shape comes from
 * depth() and whose colour comes from skin(), a dark back shell, two rows of small ellipsoids
 * along the mouth curves, and tapered strips on both sides. Each draw maps every vertex through a
 * right/up/front basis that the constructor builds.
 */
package dev.nightfall.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** A procedurally built, smooth shaded head mesh drawn facing the camera. */
final class CentipedeSmoothHead {
    /**
     * Every vertex samples this texture at one fixed UV, so the look of the head comes from the
     * vertex colours.
     */
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("nightfall",
        "textures/entity/head_white.png");
    private static final int SKIN = 0xFFC6C6B8;
    private static final int BONE = 0xFFE5E2CE;
    private static final int SHADOW = 0xFF777B74;
    private static final int DARK = 0xFF080708;
    private static final int LIP = 0xFF38282B;

    private final VertexConsumer out;
    private final PoseStack pose;
    private final Vec3 center;
    private final Vec3 right;
    private final Vec3 up;
    private final Vec3 front;
    private final int light;

    /**
     * front must be unit length, because right and up are normalized but front is used as given.
     * right = cameraUp × front, and up = front × right keeps the basis orthogonal even when
     * cameraUp leans toward front. For front (0,0,1) and cameraUp (0,1,0) this gives right (1,0,0)
     * and up (0,1,0), which is the identity mapping.
     */
    private CentipedeSmoothHead(VertexConsumer out, PoseStack pose, Vec3 center, Vec3 front, Vec3 cameraUp,
                                int light) {
        this.out = out;
        this.pose = pose;
        this.center = center;
        this.front = front;
        this.light = light;
        Vec3 r = cameraUp.cross(front);
        // If cameraUp is parallel to front, the cross product is near zero, so the world x axis
        // and then the z axis serve as fallbacks.
        if (r.lengthSqr() < 1.0E-8) r = new Vec3(1, 0, 0).cross(front);
        if (r.lengthSqr() < 1.0E-8) r = new Vec3(0, 0, 1).cross(front);
        right = r.normalize();
        up = front.cross(right).normalize();
    }

    /**
     * Turns the face toward the camera, with the camera's up vector (world up rotated by the
     * camera quaternion) as the roll reference. The centre is passed relative to anchor, so the
     * pose stack's origin has to correspond to anchor for the head to land at worldCenter.
     */
    static void render(PoseStack pose, MultiBufferSource buffers, Vec3 worldCenter, Vec3 anchor, int light) {
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        Vec3 direction = camera.getPosition().subtract(worldCenter);
        // A camera sitting exactly on the centre would give a zero direction that cannot be
        // normalized, so the head faces +z instead.
        if (direction.lengthSqr() < 1.0E-8) direction = new Vec3(0, 0, 1);
        Vector3f cameraUp = new Vector3f(0, 1, 0).rotate(camera.rotation());
        new CentipedeSmoothHead(buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE)), pose,
            worldCenter.subtract(anchor), direction.normalize(),
            new Vec3(cameraUp.x, cameraUp.y, cameraUp.z), light).draw();
    }

    /**
     * Draws at the pose origin with the identity basis and full-bright light, so mesh coordinates
     * go straight into the current pose.
     */
    static void renderScare(PoseStack pose, MultiBufferSource buffers) {
        new CentipedeSmoothHead(buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE)), pose, Vec3.ZERO,
            new Vec3(0, 0, 1), new Vec3(0, 1, 0), LightTexture.FULL_BRIGHT).draw();
    }

    /**
     * point and normal are in local head space, and color is opaque ARGB.
     */
    private record Vertex(Vec3 point, Vec3 normal, int color) {
    }

    /**
     * Gaussian bump that is 1 at (cx, cy) and falls to about 0.37 at one sx or sy away along that
     * axis.
     */
    private static double bell(double x, double y, double cx, double cy, double sx, double sy) {
        return Math.exp(-Math.pow((x - cx) / sx, 2) - Math.pow((y - cy) / sy, 2));
    }

    /**
     * Smoothstep: 0 at or below lo, 1 at or above hi, 0.5 halfway between. hi must differ from lo.
     */
    private static double smooth(double lo, double hi, double x) {
        double t = Math.clamp((x - lo) / (hi - lo), 0, 1);
        return t * t * (3 - 2 * t);
    }

    /**
     * Elliptical distance from the centre of the socket on side sign, where 0 is the centre and 1
     * is the edge. The centre is at x = sign·0.245 and y = 0.225 on the negative side or 0.19 on
     * the positive side, tilted by 0.14 per unit of x. For example, (0.245, 0.19) with sign 1
     * gives 0.
     */
    private static double socketRadius(double x, double y, double sign) {
        double cy = sign < 0 ? 0.225 : 0.19;
        x -= sign * 0.245;
        y -= cy - sign * x * 0.14;
        return Math.sqrt(Math.pow(x / 0.175, 2) + Math.pow(y / 0.205, 2));
    }

    /**
     * Upper mouth curve, running from -0.275 at x = 0 up to -0.08 at |x| = 0.49.
     */
    private static double top(double x) {
        return -0.275 + 0.195 * Math.pow(Math.abs(x) / 0.49, 1.7);
    }

    /**
     * Lower mouth curve, running from -0.635 at x = 0 up to -0.125 at |x| = 0.49, so it stays
     * below top() across the mouth.
     */
    private static double bottom(double x) {
        return -0.635 + 0.51 * Math.pow(Math.abs(x) / 0.49, 2);
    }

    /**
     * Returns 0 midway between the curves and 1 on either curve. At x = 0 the midpoint is -0.455
     * and the half gap is 0.18, so y = -0.275 gives 1. Outside |x| < 0.49 it returns 2, which lies
     * past every threshold its callers use.
     */
    private static double mouthRadius(double x, double y) {
        if (Math.abs(x) >= 0.49) return 2;
        double upper = top(x), lower = bottom(x);
        return Math.abs((y - (upper + lower) / 2) / Math.max(0.006, (upper - lower) / 2));
    }

    /**
     * The base is a half ellipsoid 0.42 deep over an ellipse with semi-axes 0.61 by 0.85 (0.3721 =
     * 0.61²), clamped to 0 outside it. Bumps and dents are then added on top.
     */
    private static double depth(double x, double y) {
        double radius = x * x / 0.3721 + y * y / (0.85 * 0.85);
        double z = 0.42 * Math.sqrt(Math.max(0, 1 - radius));

        z += 0.075 * bell(x, y, 0, 0.52, 0.40, 0.24)
            + 0.075 * bell(x, y, 0, -0.70, 0.26, 0.16);
        // On each side, a cheek bump is added, the socket is sunk up to 0.19 deep inside q 0.55
        // and eased back to flat by q 1.25, and a thin raised ring is added around q 1.08.
        for (double sign : new double[]{-1, 1}) {
            z += 0.10 * bell(x, y, sign * 0.39, -0.13, 0.17, 0.19);
            double q = socketRadius(x, y, sign);
            z -= 0.19 * (1 - smooth(0.55, 1.25, q));
            z += 0.027 * Math.exp(-Math.pow((q - 1.08) / 0.17, 2));
        }
        z += 0.155 * bell(x, y, 0, 0.085, 0.060, 0.27)
            + 0.215 * bell(x, y, 0, -0.105, 0.084, 0.084);

        z += 0.048 * bell(x, y, -0.075, -0.125, 0.048, 0.040)
            + 0.048 * bell(x, y, 0.075, -0.125, 0.048, 0.040);
        // These dents sit at the same centres that skin() darkens.
        z -= 0.055 * bell(x, y, -0.050, -0.158, 0.020, 0.016)
            + 0.055 * bell(x, y, 0.050, -0.158, 0.020, 0.016);

        // The mouth cavity reaches full depth 0.24 inside q 0.68, with a raised rim near q 1.10.
        // Both fade out as |x| goes from 0.43 to 0.49, so the corners leave no step.
        if (Math.abs(x) < 0.49) {
            double q = mouthRadius(x, y);
            double edge = 1 - smooth(0.43, 0.49, Math.abs(x));
            z -= 0.240 * (1 - smooth(0.68, 1.06, q)) * edge;
            z += 0.028 * Math.exp(-Math.pow((q - 1.10) / 0.14, 2)) * edge;
        }
        return z;
    }

    /**
     * Interpolates each RGB channel linearly and truncates, then forces alpha to opaque. For
     * example, black and white at 0.5 give 0xFF7F7F7F.
     */
    private static int blend(int a, int b, double t) {
        t = Math.clamp(t, 0, 1);
        int r = (int) (((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = (int) (((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int v = (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return 0xFF000000 | r << 16 | g << 8 | v;
    }

    private static int skin(double x, double y) {
        // The mottling keeps t between 0.03 and 0.27.
        int color = blend(0xFFDAD8CA, 0xFFA1A599,
            0.15 + 0.12 * Math.sin(x * 31.0 + y * 19.0) * Math.sin(y * 23.0 - x * 13.0));
        for (double sign : new double[]{-1, 1}) {
            double q = socketRadius(x, y, sign);
            // The ring around the socket darkens by up to 72% out to q 1.42, and the inside goes
            // fully DARK below q 0.77.
            color = blend(color, 0xFF555452, (1 - smooth(1.0, 1.42, q)) * 0.72);
            color = blend(color, DARK, 1 - smooth(0.77, 0.98, q));
            double streak = bell(x, y, sign * 0.270, -0.050, 0.055, 0.170)
                * (0.6 + 0.4 * Math.sin(x * 135.0 + y * 15.0));
            color = blend(color, SHADOW, streak * 0.45);
        }
        double nostrils = bell(x, y, -0.050, -0.158, 0.022, 0.016)
            + bell(x, y, 0.050, -0.158, 0.022, 0.016);
        color = blend(color, DARK, nostrils);
        // The lip tint peaks at q 1.02, and the inside goes DARK below q 0.86, faded toward the
        // corners as in depth().
        if (Math.abs(x) < 0.49) {
            double q = mouthRadius(x, y);
            double edge = 1 - smooth(0.46, 0.49, Math.abs(x));
            color = blend(color, LIP, Math.exp(-Math.pow((q - 1.02) / 0.18, 2)) * edge);
            color = blend(color, DARK, (1 - smooth(0.86, 1.0, q)) * edge);
        }
        return color;
    }

    /**
     * Maps polar (radius 0..1, angle) onto the 0.61 × 0.85 ellipse. The normal is (-dz/dx, -dz/dy,
     * 1) from central differences of depth().
     */
    private static Vertex face(double radius, double angle) {
        double x = 0.61 * radius * Math.cos(angle), y = 0.85 * radius * Math.sin(angle), eps = 0.0002;
        Vec3 normal = new Vec3(
            -(depth(x + eps, y) - depth(x - eps, y)) / (2 * eps),
            -(depth(x, y + eps) - depth(x, y - eps)) / (2 * eps),
            1).normalize();
        return new Vertex(new Vec3(x, y, depth(x, y)), normal, skin(x, y));
    }

    /**
     * Each four consecutive vertices form one quad for the quad-mode consumer, so the order
     * matters.
     */
    private static void add(List<Vertex> mesh, Vertex a, Vertex b, Vertex c, Vertex d) {
        mesh.add(a);
        mesh.add(b);
        mesh.add(c);
        mesh.add(d);
    }

    /**
     * Point on an ellipsoid with latitude measured from the +y pole. The normal (a/sx, b/sy, c/sz)
     * is the gradient of the ellipsoid, so it stays correct when the axes differ.
     */
    private static Vertex oval(double x, double y, double z, double sx, double sy, double sz,
                               double latitude, double longitude, int color) {
        double a = Math.sin(latitude) * Math.cos(longitude), b = Math.cos(latitude), c = Math.sin(latitude) * Math.sin(longitude);
        return new Vertex(new Vec3(x + sx * a, y + sy * b, z + sz * c),
            new Vec3(a / sx, b / sy, c / sz).normalize(), color);
    }

    private static void oval(List<Vertex> mesh, double x, double y, double z, double sx, double sy,
                             double sz, int color) {
        // 6 latitude bands by 10 longitude steps gives 60 quads, and the bands at the poles
        // collapse to triangles.
        for (int j = 0; j < 6; j++) for (int i = 0; i < 10; i++) {
            double a = Math.PI * j / 6.0, b = Math.PI * (j + 1) / 6.0;
            double t = 2 * Math.PI * i / 10.0, u = 2 * Math.PI * (i + 1) / 10.0;
            add(mesh, oval(x, y, z, sx, sy, sz, a, t, color), oval(x, y, z, sx, sy, sz, b, t, color),
                oval(x, y, z, sx, sy, sz, b, u, color), oval(x, y, z, sx, sy, sz, a, u, color));
        }
    }

    private static List<Vertex> buildMesh() {
        ArrayList<Vertex> mesh = new ArrayList<>();
        // 48 rings by 112 segments gives 5376 quads. Every quad in the innermost ring shares the
        // centre point.
        for (int j = 0; j < 48; j++) for (int i = 0; i < 112; i++) {
            double r = j / 48.0, s = (j + 1) / 48.0, a = 2 * Math.PI * i / 112.0, b = 2 * Math.PI * (i + 1) / 112.0;
            add(mesh, face(r, a), face(s, a), face(s, b), face(r, b));
        }
        for (int j = 0; j < 16; j++) for (int i = 0; i < 56; i++) {
            double r = j / 16.0, s = (j + 1) / 16.0, a = 2 * Math.PI * i / 56.0, b = 2 * Math.PI * (i + 1) / 56.0;
            add(mesh, back(r, a), back(s, a), back(s, b), back(r, b));
        }
        // Eleven positions from x = -0.375 to 0.375, with lengths cycling 0.040, 0.048, 0.056. The
        // upper ellipsoids hang half their length below top(), set 0.015 behind the face surface.
        // The lower ones sit 0.018 above bottom(), shifted 0.007 in x.
        for (int i = 0; i < 11; i++) {
            double x = (i - 5) * 0.075, length = 0.040 + (i % 3) * 0.008;
            double upper = top(x), lower = bottom(x), rim = depth(x, upper + 0.04);
            oval(mesh, x, upper - length * 0.50, rim - 0.015, 0.025, length, 0.031,
                i % 3 == 0 ? SKIN : BONE);
            oval(mesh, x + 0.007, lower + 0.018, depth(x, lower - 0.025) - 0.020,
                0.020, 0.030, 0.023, SKIN);
        }
        // Each segment is a quad spanning the strip's width (edge -1 to +1) from t to u.
        for (int side : new int[]{-1, 1}) for (int i = 0; i < 9; i++) for (int j = 0; j < 12; j++) {
            double t = j / 12.0, u = (j + 1) / 12.0;
            add(mesh, hair(side, i, t, -1), hair(side, i, t, 1), hair(side, i, u, 1), hair(side, i, u, -1));
        }
        // 31232 vertices in all. The unmodifiable copy keeps the shared mesh from being changed.
        return List.copyOf(mesh);
    }

    /**
     * Shell behind the face, 0.40 deep at the centre and 0 at the rim. Its normal is the ellipsoid
     * gradient.
     */
    private static Vertex back(double r, double angle) {
        double x = 0.61 * r * Math.cos(angle), y = 0.85 * r * Math.sin(angle);
        double z = -0.40 * Math.sqrt(Math.max(0, 1 - r * r));
        return new Vertex(new Vec3(x, y, z),
            new Vec3(x / 0.3721, y / (0.85 * 0.85), z / (0.4 * 0.4)).normalize(), DARK);
    }

    /**
     * As t runs from 0 to 1, y drops from 0.83 by 1.53 to 1.65 and x bows outward by up to 0.24.
     * The width tapers to 12%, z arcs forward by 0.22 at mid-length, and each later index sits
     * 0.012 further back.
     */
    private static Vertex hair(int sign, int index, double t, int edge) {
        double x = sign * (0.10 + index * 0.054 + 0.24 * Math.sin(t * Math.PI * 0.70));
        double y = 0.83 - (1.53 + (index % 3) * 0.060) * t;
        double width = (0.032 + (index % 2) * 0.007) * (1 - 0.88 * t);
        x += edge * width;
        double z = 0.26 + 0.22 * Math.sin(t * Math.PI) - index * 0.012;
        return new Vertex(new Vec3(x, y, z), new Vec3(sign * 0.30, 0, 1).normalize(),
            index % 3 == 0 ? 0xFF151617 : DARK);
    }

    private void draw() {
        for (Vertex vertex : MESH) {
            Vec3 p = vertex.point, n = vertex.normal;
            // The position is center plus the local coordinates along right, up and front.
            float x = (float) (center.x + right.x * p.x + up.x * p.y + front.x * p.z);
            float y = (float) (center.y + right.y * p.x + up.y * p.y + front.y * p.z);
            float z = (float) (center.z + right.z * p.x + up.z * p.y + front.z * p.z);
            out.addVertex(pose.last().pose(), x, y, z).setColor(vertex.color)
                .setUv(0.5F, 0.5F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(pose.last(),
                    (float) (right.x * n.x + up.x * n.y + front.x * n.z),
                    (float) (right.y * n.x + up.y * n.y + front.y * n.z),
                    (float) (right.z * n.x + up.z * n.y + front.z * n.z));
        }
    }

    private static final List<Vertex> MESH = buildMesh();
}
