/*
 * Draws each centipede procedurally from a per-entity `Rig` that is rebuilt once per entity tick.
 * Either `render` or `audioPose` may be the first to trigger that update. The rig keeps a
 * head-first trail of body positions and surface normals. Ten body segments are sampled at fixed
 * distances along the trail, and each of the twenty legs keeps a planted `FootContact` until it
 * has to step. Steps take three ticks along a lifted arc. `render` interpolates between the
 * previous and current tick's segments and feet, draws each part as textured boxes, and solves
 * each leg with a three-bone IK. `plantedFeet` and `audioPose` expose the same leg state to other
 * code.
 */
package dev.nightfall.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.nightfall.Nightfall;
import dev.nightfall.monster.centipede.CentipedeEntity;
import dev.nightfall.monster.centipede.CentipedeSize;
import dev.nightfall.monster.centipede.FootContact;
import dev.nightfall.monster.centipede.SurfaceCrawler;
import dev.nightfall.monster.centipede.ThreeBoneIk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Procedural centipede renderer.  Every leg keeps its planted foot and only
 * picks a new support when its contact becomes invalid or the leg has to step.
 */
@EventBusSubscriber(modid = "nightfall", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CentipedeRenderer extends EntityRenderer<CentipedeEntity> {
    /**
     * Every vertex uses UV (0.5, 0.5), so all faces sample a single texel of this texture.
     */
    private static final ResourceLocation BLACK = ResourceLocation.fromNamespaceAndPath("nightfall",
            "textures/entity/darkness.png");
    /**
     * Each segment has one leg per side, which is why the leg arrays hold `SEGMENTS * 2` entries,
     * indexed `segment * 2 + side`.
     */
    private static final int SEGMENTS = 10;
    private static final double SPACING = CentipedeSize.SEGMENT_SPACING;

    private record Sample(Vec3 center, Vec3 up) {}

    /**
     * `age` counts ticks into a step from 0 to 3. While it is below 3, `foot` moves from `start`
     * to `end`; at 3 the leg counts as planted on `contact`.
     */
    private static final class Leg {
        Vec3 foot;
        Vec3 start;
        Vec3 end;
        FootContact contact;
        /**
         * Starting at 3 means a leg that has just been found is treated as planted rather than
         * mid-step.
         */
        int age = 3;
    }

    private static final class Rig {
        /**
         * Newest sample first: index 0 is at the head, and later samples lie further back along
         * the path.
         */
        final List<Sample> trail = new ArrayList<>();
        final Leg[] legs = new Leg[SEGMENTS * 2];
        final Sample[] bodies = new Sample[SEGMENTS];
        /**
         * Last tick's segment samples, used with the current ones to interpolate by the partial
         * tick.
         */
        final Sample[] previousBodies = new Sample[SEGMENTS];
        /**
         * Last tick's foot positions, paired with `legs[i].foot` for interpolation; null for legs
         * that had no contact.
         */
        final Vec3[] previousFeet = new Vec3[SEGMENTS * 2];
        /**
         * Running count of completed steps; it only increases.
         */
        int landings;
        /**
         * -1 never equals a real tick count, so the first `update` always runs.
         */
        int tick = -1;
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 forward = new Vec3(0, 0, 1);

        Rig() {
            for (int i = 0; i < legs.length; i++) legs[i] = new Leg();
        }

        /**
         * Walks the trail from the head, subtracting segment lengths until `distance` falls inside
         * one. Example: with centers at x = 0, 1 and 3, a distance of 2 passes the first segment
         * (length 1) and lands halfway along the second, at x = 2. Past the end it returns the
         * last sample. The 1e-4 floor avoids dividing by zero on repeated points. It relies on the
         * trail being non-empty.
         */
        Sample at(double distance) {
            for (int i = 1; i < trail.size(); i++) {
                Sample a = trail.get(i - 1), b = trail.get(i);
                double length = a.center.distanceTo(b.center);
                if (distance <= length)
                    return new Sample(a.center.lerp(b.center, distance / Math.max(length, 1.0e-4)),
                            a.up.lerp(b.up, distance / Math.max(length, 1.0e-4)).normalize());
                distance -= length;
            }
            return trail.getLast();
        }
    }

    /**
     * Keyed weakly, so a rig can be collected once its entity is no longer referenced elsewhere.
     */
    private final Map<CentipedeEntity, Rig> rigs = new WeakHashMap<>();

    public CentipedeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0f;
    }

    /**
     * Does not update the rig, so it reports the state from the last update. A leg counts only if
     * it has finished its step and its foot lies within 0.001 blocks (1e-6 squared) of a contact
     * that is still valid. Returns 0 when the entity has no rig yet.
     */
    int plantedFeet(CentipedeEntity e) {
        Rig rig = rigs.get(e);
        if (rig == null) return 0;
        int count = 0;
        for (Leg leg : rig.legs)
            if (leg.contact != null && leg.contact.valid(e.level()) && leg.age >= 3
                    && leg.foot != null && leg.foot.distanceToSqr(leg.contact.point()) < 1.0e-6) count++;
        return count;
    }

    /**
     * First valid contact among the front legs and among the middle legs,
     * together with the running count of leg landings.
     */
    record AudioPose(FootContact head, FootContact middle, int landings) {}

    /**
     * Creates and updates the rig itself, so it works before the entity has ever been rendered.
     * Legs 0–3 belong to the first two segments, and legs 8–13 to segments 4–6.
     */
    AudioPose audioPose(CentipedeEntity e) {
        Rig rig = rigs.computeIfAbsent(e, k -> new Rig());
        update(e, rig);
        FootContact head = null, middle = null;
        for (int i = 0; i < 4; i++)
            if (rig.legs[i].contact != null && rig.legs[i].contact.valid(e.level()))
                { head = rig.legs[i].contact; break; }
        for (int i = 8; i < 14; i++)
            if (rig.legs[i].contact != null && rig.legs[i].contact.valid(e.level()))
                { middle = rig.legs[i].contact; break; }
        return new AudioPose(head, middle, rig.landings);
    }

    @Override
    public ResourceLocation getTextureLocation(CentipedeEntity e) {
        return BLACK;
    }

    @Override
    public boolean shouldRender(CentipedeEntity e, Frustum f,
            double x, double y, double z) {
        // Limits drawing to 48 blocks. The box is inflated by 13 because the trail and legs reach
        // well outside the entity's own bounds.
        return e.distanceToSqr(x, y, z) < 48.0 * 48.0
                && f.isVisible(e.getBoundingBox().inflate(13.0));
    }

    /**
     * Subtracts the point 0.12 further back from the point 0.12 nearer the head, giving a
     * head-pointing direction. Removing its component along `up` keeps it in the surface plane.
     * When the result is degenerate (length under 0.01), a fixed axis not parallel to `up` is used
     * instead.
     */
    private static Vec3 tangent(Rig rig, double d, Vec3 up) {
        Vec3 v = rig.at(Math.max(0, d - 0.12)).center.subtract(rig.at(d + 0.12).center);
        v = v.subtract(up.scale(v.dot(up)));
        if (v.lengthSqr() < 1.0e-4)
            v = Math.abs(up.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(0, 0, 1);
        return v.normalize();
    }

    /**
     * Builds a first trail when none exists. It probes five depths from 1.0 to 2.0 below the head
     * along `up` for the resolved face whose center is nearest the head. It then walks up to 24
     * faces backwards, adding waypoints between each pair of faces.
     */
    private static void seedTrail(CentipedeEntity e, Rig rig, Vec3 center) {
        Direction normal = Direction.getNearest((float) rig.up.x, (float) rig.up.y, (float) rig.up.z);
        BlockPos block = BlockPos.containing(center.subtract(rig.up));
        SurfaceCrawler.Face face = new SurfaceCrawler.Face(block, normal);
        double nearest = Double.MAX_VALUE;
        for (int i = 0; i <= 4; i++) {
            BlockPos p = BlockPos.containing(center.subtract(rig.up.scale(1.0 + i * 0.25)));
            SurfaceCrawler.Face candidate = SurfaceCrawler.resolve(e.level(), new SurfaceCrawler.Face(p, normal));
            if (candidate != null && candidate.center().distanceToSqr(center) < nearest) {
                face = candidate;
                nearest = candidate.center().distanceToSqr(center);
            }
        }
        rig.trail.add(new Sample(center, rig.up));
        Vec3 backwards = rig.forward.scale(-1);
        SurfaceCrawler.Face previous = null;
        for (int i = 0; i < 24; i++) {
            SurfaceCrawler.Face best = null;
            double score = -Double.MAX_VALUE;
            for (SurfaceCrawler.Face n : SurfaceCrawler.neighbors(e.level(), face)) {
                // Skipping the face just left stops the walk from bouncing back and forth between
                // two faces.
                if (n.equals(previous)) continue;
                // Each neighbor is scored by how closely the direction to it matches the current
                // backward direction; 1 means straight behind.
                double value = n.center().subtract(face.center()).normalize().dot(backwards);
                if (value > score) {
                    score = value;
                    best = n;
                }
            }
            if (best == null) break;
            for (Vec3 point : SurfaceCrawler.waypoints(e.level(), face, best))
                rig.trail.add(new Sample(point, best.up()));
            // The next step prefers continuing in the direction just taken.
            backwards = best.center().subtract(face.center()).normalize();
            previous = face;
            face = best;
        }
    }

    private static void update(CentipedeEntity e, Rig rig) {
        // Guards against double updates when both `render` and `audioPose` run in the same tick.
        if (rig.tick == e.tickCount) return;
        rig.tick = e.tickCount;
        Vec3 center = e.position().add(0, CentipedeSize.HALF_HEAD, 0);
        // A jump of more than 4 blocks (16 squared), such as a teleport, discards the trail and
        // all feet so they are rebuilt at the new spot.
        if (!rig.trail.isEmpty() && rig.trail.getFirst().center.distanceToSqr(center) > 16.0) {
            rig.trail.clear();
            for (Leg leg : rig.legs) {
                leg.foot = null;
                leg.contact = null;
            }
        }
        if (rig.trail.isEmpty()) {
            rig.up = e.surfaceNormal();
            // Any direction not parallel to `up` works as a seed here; it only sets the direction
            // `seedTrail` walks backwards along.
            rig.forward = Math.abs(rig.up.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(0, 0, 1);
        }
        // Moves 40% of the way toward the current surface normal each tick, smoothing changes when
        // climbing onto walls.
        rig.up = rig.up.lerp(e.surfaceNormal(), 0.4).normalize();
        if (rig.trail.isEmpty()) seedTrail(e, rig, center);
        else if (rig.trail.getFirst().center.distanceToSqr(center) > 0.0004) {
            rig.forward = center.subtract(rig.trail.getFirst().center).normalize();
            rig.trail.addFirst(new Sample(center, rig.up));
            if (rig.trail.size() > 192) rig.trail.removeLast();
        }

        for (int i = 0; i < SEGMENTS; i++) {
            Sample body = rig.at(i * SPACING);
            Vec3 forward = tangent(rig, i * SPACING, body.up);
            Vec3 right = forward.cross(body.up).normalize();
            rig.previousBodies[i] = rig.bodies[i] == null ? body : rig.bodies[i];
            rig.bodies[i] = body;

            for (int side = 0; side < 2; side++) {
                int index = i * 2 + side;
                Leg leg = rig.legs[index];
                double sign = side == 0 ? -1 : 1;
                // Side 0 sits on the −right side. The hip is 0.48 out, and the desired foot is
                // 2.16 out and 0.95 ahead while walking (0.35 otherwise).
                Vec3 hip = body.center.add(right.scale(sign * 0.48));
                Vec3 desired = body.center.add(right.scale(sign * 2.16))
                        .add(forward.scale(e.isLocomotionEnabled() ? 0.95 : 0.35));
                boolean grounded = leg.contact != null && leg.contact.valid(e.level());
                // A leg without a valid contact snaps straight to a new one with no step arc. If
                // none is found, its foot becomes null and the leg is skipped here and in
                // `render`.
                if (!grounded) {
                    leg.contact = FootContact.find(e.level(), e, hip, desired, body.up);
                    if (leg.contact == null) {
                        leg.foot = null;
                        continue;
                    }
                    leg.foot = leg.contact.point();
                    leg.end = leg.foot;
                    leg.age = 3;
                }
                // Recorded before this tick's step advance, so `render` interpolates from where
                // the foot was drawn last tick.
                rig.previousFeet[index] = leg.foot;
                double reach = leg.foot.distanceTo(hip);
                double error = leg.foot.distanceTo(desired.subtract(body.up.scale(0.5)));
                // `mustStep` ignores AI and locomotion. Scheduled steps alternate in 3-tick
                // windows. Example: at tickCount 6 on segment 0, (2 + 0 + 0) % 2 = 0 lets the left
                // leg step, while the right gets 1 and waits, and neighboring segments take the
                // opposite turn.
                boolean mustStep = reach > 2.65;
                boolean scheduled = !e.isNoAi() && e.isLocomotionEnabled() && error > 0.70
                        && (e.tickCount / 3 + i + side) % 2 == 0;
                if (leg.age >= 3 && (mustStep || scheduled)) {
                    FootContact contact = FootContact.find(e.level(), e, hip, desired, body.up);
                    // A new contact closer than 0.2 blocks (0.04 squared) to the current foot is
                    // ignored, so legs don't shuffle in place.
                    if (contact != null && contact.point().distanceToSqr(leg.foot) > 0.04) {
                        leg.start = leg.foot;
                        leg.contact = contact;
                        leg.end = contact.point();
                        leg.age = 0;
                    }
                }
                // A step lasts three ticks with t = 1/3, 2/3 and 1. The lift sin(tπ) × 0.42 is
                // about 0.36 at the first two ticks and about 0 on landing, where `landings` is
                // counted.
                if (leg.age < 3) {
                    leg.age++;
                    if (leg.age == 3) rig.landings++;
                    double t = leg.age / 3.0;
                    leg.foot = leg.start.lerp(leg.end, t).add(body.up.scale(Math.sin(t * Math.PI) * 0.42));
                } else {
                    // A planted foot stays fixed on its contact point.
                    leg.foot = leg.contact.point();
                }
            }
        }
    }

    @Override
    public void render(CentipedeEntity e, float yaw, float partial, PoseStack pose,
            MultiBufferSource buffers, int light) {
        Rig rig = rigs.computeIfAbsent(e, k -> new Rig());
        update(e, rig);
        // Vertices are emitted relative to the interpolated entity position, because the pose
        // stack is already at the entity.
        Vec3 anchor = new Vec3(Mth.lerp(partial, e.xo, e.getX()), Mth.lerp(partial, e.yo, e.getY()),
                Mth.lerp(partial, e.zo, e.getZ()));
        VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(BLACK));
        for (int i = 0; i < SEGMENTS; i++) {
            Sample previous = rig.previousBodies[i], body = rig.bodies[i];
            // Interpolates each segment between the previous and current tick by the partial tick.
            body = new Sample(previous.center.lerp(body.center, partial),
                    previous.up.lerp(body.up, partial).normalize());
            Vec3 forward = tangent(rig, i * SPACING, body.up);
            Vec3 right = forward.cross(body.up).normalize();
            // Each segment is 3.5% thinner than the one before; segment 9 is scaled by 0.685.
            double taper = 1.0 - i * 0.035;
            // Segment 0 gets no box; the head drawn by `CentipedeSmoothHead` below takes its
            // place.
            if (i != 0)
                box(out, pose, body.center.subtract(anchor), right.scale(0.60 * taper),
                        body.up.scale(0.39 * taper), forward.scale(0.60), light);
            if (i > 0) {
                Vec3 front = rig.previousBodies[i - 1].center.lerp(rig.bodies[i - 1].center, partial);
                // Coincident segments are skipped, since a zero-length rod has no direction to
                // normalize.
                if (front.distanceToSqr(body.center) > 1.0e-6)
                    rod(out, pose, front.subtract(anchor), body.center.subtract(anchor), 0.28 * taper, light);
            }
            for (int side = 0; side < 2; side++) {
                double sign = side == 0 ? -1 : 1;
                Vec3 hip = body.center.add(right.scale(sign * 0.48));
                if (rig.legs[i * 2 + side].foot == null || rig.previousFeet[i * 2 + side] == null) continue;
                Vec3 foot = rig.previousFeet[i * 2 + side].lerp(rig.legs[i * 2 + side].foot, partial);
                // If the hip–foot distance exceeds `LEG_REACH`, every bone is scaled by the same
                // ratio so the chain can reach the foot. Example: a distance of 1.2 × `LEG_REACH`
                // scales each bone by 1.2. Bones are never shortened.
                double stretch = Math.max(1.0, (hip.distanceTo(foot) + 1.0e-3) / CentipedeSize.LEG_REACH);
                // The pole direction, outward plus 0.8 × up, makes the joints bend outward and
                // upward.
                ThreeBoneIk.Result result = ThreeBoneIk.solve(hip, foot,
                        right.scale(sign).add(body.up.scale(0.80)), CentipedeSize.UPPER_LEG * stretch, CentipedeSize.MIDDLE_LEG * stretch, CentipedeSize.LOWER_LEG * stretch);
                // The three rods thin from hip to foot: 0.105, 0.080 and 0.055.
                rod(out, pose, hip.subtract(anchor), result.firstJoint().subtract(anchor), 0.105, light);
                rod(out, pose, result.firstJoint().subtract(anchor), result.secondJoint().subtract(anchor), 0.080, light);
                rod(out, pose, result.secondJoint().subtract(anchor), foot.subtract(anchor), 0.055, light);
            }
        }
        Vec3 head = rig.previousBodies[0].center.lerp(rig.bodies[0].center, partial);
        Vec3 headUp = rig.previousBodies[0].up.lerp(rig.bodies[0].up, partial).normalize();
        // The head is lifted 0.2 along the interpolated front-segment normal.
        CentipedeSmoothHead.render(pose, buffers, head.add(headUp.scale(0.20)), anchor, light);
        super.render(e, yaw, partial, pose, buffers, light);
    }

    /**
     * Builds a box centered on the segment's midpoint, with half-length along the segment and
     * `width` as its half-thickness. The reference axis is switched when the segment is nearly
     * vertical, so the cross product never vanishes.
     */
    private static void rod(VertexConsumer out, PoseStack pose, Vec3 a, Vec3 b, double width, int light) {
        Vec3 along = b.subtract(a), axis = along.normalize();
        Vec3 across = axis.cross(Math.abs(axis.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0))
                .normalize().scale(width);
        box(out, pose, a.lerp(b, 0.5), across, axis.cross(across).normalize().scale(width), along.scale(0.5), light);
    }

    /**
     * `x`, `y` and `z` are half-extent vectors from center `c`. Each axis gives two opposite faces
     * of four vertices, with the normal along that axis. The render type used does not cull, so
     * either winding shows.
     */
    private static void box(VertexConsumer out, PoseStack pose, Vec3 c, Vec3 x, Vec3 y, Vec3 z, int light) {
        Vec3[] axes = {x, y, z};
        for (int a = 0; a < 3; a++)
            for (int sign : new int[] {-1, 1}) {
                Vec3 normal = axes[a].normalize().scale(sign), center = c.add(axes[a].scale(sign));
                Vec3 u = axes[(a + 1) % 3], v = axes[(a + 2) % 3];
                for (int[] corner : new int[][] {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}}) {
                    Vec3 p = center.add(u.scale(corner[0])).add(v.scale(corner[1]));
                    out.addVertex(pose.last().pose(), (float) p.x, (float) p.y, (float) p.z)
                            .setColor(255, 255, 255, 255).setUv(0.5f, 0.5f)
                            .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                            .setNormal(pose.last(), (float) normal.x, (float) normal.y, (float) normal.z);
                }
            }
    }

    /**
     * Registers this renderer for the centipede entity type on the client mod event bus.
     */
    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(Nightfall.CENTIPEDE.get(), CentipedeRenderer::new);
    }
}
