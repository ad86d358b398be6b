package dev.nightfall.client;

import dev.nightfall.event.Watcher;
import dev.nightfall.event.WatcherView;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Once per game tick, tells the server for each of the first eight watchers
 * being rendered whether it is on screen with a clear line of sight from the
 * camera, and whether it sits in the centre of the view.
 */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class WatcherSight {

    /**
     * Holds the last level seen, compared by identity to detect a level change.
     */
    private static Object world;

    /** true when the given clip-space position falls inside the central square of the screen. */
    public static boolean inCenterSquare(org.joml.Vector4f clip, int width, int height) {
        // A w of zero or less means the point is at or behind the camera, where dividing by w is
        // meaningless.
        if (clip.w <= 0 || width <= 0 || height <= 0) {
            return false;
        }
        // Scales the horizontal bound by the aspect ratio so the area is square in pixels. At
        // 1920x1080, maxX = 1080/1920/3 = 0.1875 in normalized device units, against 1/3
        // vertically.
        float maxX = height / (float) width / 3.0f; // square proportions in width
        float maxY = 1.0F / 3.0F;
        return Math.abs(clip.x / clip.w) <= maxX && Math.abs(clip.y / clip.w) <= maxY
                && clip.z >= -clip.w && clip.z <= clip.w;
    }

    /**
     * -1 never matches a game time, so the first frame after a reset always sends.
     */
    private static long sent = -1L;

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        if (world != mc.level) {
            world = mc.level;
            // Game time restarts in a new level, so the guard is cleared to avoid skipping ticks.
            sent = -1L;
        }
        long now = mc.level.getGameTime();
        if (sent == now) {
            return; // the stage fires every frame; judge once per game tick
        }
        sent = now;

        Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
        int seen = 0;
        for (Entity entity : mc.level.entitiesForRendering()) {
            // The counter only rises for watchers; once it passes 8 the rest are skipped, not just
            // counted.
            if (!(entity instanceof Watcher watcher) || ++seen > 8) {
                continue;
            }
            boolean noticed = false;
            Vec3 look = null;
            // Projection times model-view maps camera-relative positions to clip space, which is
            // why each point is taken relative to the camera.
            Matrix4f view = new Matrix4f(e.getProjectionMatrix()).mul(e.getModelViewMatrix());
            // Checked top to bottom: eyes, mid-body, feet. The first point in the centre square
            // ends the loop.
            for (Vec3 point : new Vec3[] {
                    watcher.getEyePosition(),
                    watcher.position().add(0, 0.9, 0),
                    watcher.position().add(0, 0.2, 0) }) {
                // project into clip space; a point only counts when the line from the camera to it is clear
                Vec3 relative = point.subtract(camera);
                Vector4f clip = view.transform(new Vector4f((float) relative.x, (float) relative.y, (float) relative.z, 1f));
                // The frustum test uses the raw clip bounds; inCenterSquare does its own division
                // by w.
                boolean inFrustum = clip.w > 0
                        && Math.abs(clip.x) <= clip.w && Math.abs(clip.y) <= clip.w
                        && clip.z >= -clip.w && clip.z <= clip.w;
                if (inFrustum && Watcher.line(mc.level, camera, point, mc.player)) {
                    noticed = true;
                }
                if (inCenterSquare(clip, mc.getWindow().getWidth(), mc.getWindow().getHeight())
                        && Watcher.line(mc.level, camera, point, mc.player)) {
                    look = relative.normalize();
                    break;
                }
            }
            PacketDistributor.sendToServer(new WatcherView(
                    watcher.getId(), noticed, look != null, watcher.position(), camera,
                    look != null ? look : new Vec3(mc.gameRenderer.getMainCamera().getLookVector())));
        }
    }
}
