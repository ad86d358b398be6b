/*
 * Forces first-person view while the local player owns a Rear Ghost that has not been removed, and
 * sends the server the camera position, look direction and whether first person is on. lock runs
 * before each tick, before each frame and after each tick; it resets the camera type and uses up
 * perspective-toggle presses. afterTick sends a RearGhostView when the camera type has changed or
 * the interval has passed: every tick in the mine dimension and every 5 ticks elsewhere. Leaving
 * or changing the level resets lastType, lastSent and lastWorld, so the next tick in a level sends
 * at once.
 */
package dev.nightfall.client;

import dev.nightfall.monster.rearghost.RearGhostEntity;
import dev.nightfall.monster.rearghost.RearGhostView;
import dev.nightfall.world.mine.MineDimension;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Keeps the player in first person while one of their Rear Ghosts exists, and regularly
 * reports the client camera view to the server.
 */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class RearGhostCamera {

    private static CameraType lastType;
    private static long lastSent = -1L;
    private static Object lastWorld;

    /**
     * True when any ghost in the rendered entities has not been removed and names the local player
     * as its owner.
     */
    static boolean attached() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return false;
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity instanceof RearGhostEntity ghost && !ghost.isRemoved()
                    && mc.player.getUUID().equals(ghost.ownerId())) return true;
        }
        return false;
    }

    private static void lock() {
        Minecraft mc = Minecraft.getInstance();
        if (attached()) {
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            // Using up every queued press stops the toggle key from switching perspective.
            while (mc.options.keyTogglePerspective.consumeClick()) { /* no free-cam switching */ }
        }
    }

    @SubscribeEvent
    public static void beforeTick(ClientTickEvent.Pre event) {
        lock();
    }

    @SubscribeEvent
    public static void beforeFrame(RenderFrameEvent.Pre event) {
        lock();
    }

    @SubscribeEvent
    public static void afterTick(ClientTickEvent.Post event) {
        lock();
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            lastWorld = null; lastType = null; lastSent = -1L; return;
        }
        if (lastWorld != mc.level) {
            lastWorld = mc.level;
            lastType = null;
            lastSent = -1L;
        }
        CameraType type = mc.options.getCameraType();
        long now = mc.level.getGameTime();
        int interval = MineDimension.isMine(mc.level) ? 1 : 5;
        // Skips sending only when the type is unchanged, the interval has not passed, and
        // something has already been sent in this level; lastSent of -1 forces a send.
        if (type == lastType && now - lastSent < interval && lastSent >= 0L) return;
        Camera camera = mc.gameRenderer.getMainCamera();
        Vector3f look = camera.getLookVector();
        // The JOML look vector is copied into a Vec3 for the payload.
        PacketDistributor.sendToServer(new RearGhostView(
                camera.getPosition(),
                new Vec3(look.x(), look.y(), look.z()),
                type == CameraType.FIRST_PERSON), new CustomPacketPayload[0]);
        lastType = type;
        lastSent = now;
    }
}
