/*
 * Handles the mine bonus payload: a rescue packet plays an item activation with the mine iron item
 * and totem particles, and any other packet stores a list of coal ore positions with an expiry
 * game time for the current level. Each client tick clears those positions once the level changes,
 * the player is gone or dead, or the time runs out. During the after-entities render stage the
 * stored ores that are still deepslate coal are drawn into the entity outline buffer, so they show
 * as white silhouettes. outline() takes any positions and test, so it can serve other callers in
 * this package.
 */
package dev.nightfall.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Predicate;

import dev.nightfall.Nightfall;
import dev.nightfall.world.mine.MineBonusPayload;
import dev.nightfall.world.mine.MineDimension;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.OutlineBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/** Outlines the coal ores sent by the server for a limited time, or plays the rescue effect. */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class MineOreVision {
    /**
     * The level the ore list belongs to; null means no vision is active.
     */
    private static ClientLevel world;
    /**
     * Game time, in ticks, at which the vision ends.
     */
    private static long until;
    /**
     * Block positions packed as longs; reset to an empty array rather than null.
     */
    private static long[] ores = new long[0];

    @EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent
        public static void setup(FMLClientSetupEvent e) {
            // enqueueWork makes the handler assignment on the main thread.
            e.enqueueWork(() -> MineBonusPayload.clientHandler = MineOreVision::accept);
        }
    }

    public static void accept(MineBonusPayload packet) {
        Minecraft mc = Minecraft.getInstance();
        // Packets of either kind are ignored outside the mine.
        if (mc.level == null || mc.player == null || !MineDimension.isMine(mc.level)) return;
        if (packet.rescue()) {
            mc.gameRenderer.displayItemActivation(new ItemStack(Nightfall.MINE_IRON.get()));
            mc.particleEngine.createTrackingEmitter(mc.player, ParticleTypes.TOTEM_OF_UNDYING, 30);
            return;
        }
        world = mc.level;
        // Example: game time 1000 with ticks = 200 gives until = 1200.
        until = world.getGameTime() + packet.ticks();
        // Copied so later changes to the packet's array cannot alter the stored positions.
        ores = packet.coal().clone();
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // If the client level becomes null while world is set, the first test already clears the
        // state, so the null test is reached only when both are null.
        if (mc.level != world || mc.player == null || !mc.player.isAlive() || mc.level == null || mc.level.getGameTime() >= until) {
            world = null;
            ores = new long[0];
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        Minecraft mc = Minecraft.getInstance();
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || world == null || world != mc.level
                || mc.player == null || !mc.player.isAlive() || mc.player.isSpectator()
                || world.getGameTime() >= until || ores.length == 0 || !mc.levelRenderer.shouldShowEntityOutlines()) return;
        // The test drops ores that have been mined or changed since the packet arrived.
        outline(e, world, ores, state -> state.is(Blocks.DEEPSLATE_COAL_ORE));
    }

    /** Draws the blocks at the given positions that still pass the test as white silhouettes. */
    static void outline(RenderLevelStageEvent e, ClientLevel world, long[] blocks, Predicate<BlockState> still) {
        Minecraft mc = Minecraft.getInstance();
        OutlineBufferSource outline = mc.renderBuffers().outlineBufferSource();
        // Opaque white.
        outline.setColor(255, 255, 255, 255);
        RenderType type = RenderType.outline(TextureAtlas.LOCATION_BLOCKS);
        // Every render type the block renderer asks for maps to the same outline buffer, so the
        // whole block lands in the outline pass whatever its normal layer.
        MultiBufferSource target = rt -> outline.getBuffer(type);
        PoseStack pose = e.getPoseStack();
        Vec3 camera = e.getCamera().getPosition();
        for (long key : blocks) {
            BlockPos p = BlockPos.of(key);
            // Only loaded blocks that are still there and inside the view frustum.
            if (!world.hasChunkAt(p) || !still.test(world.getBlockState(p))
                    || !e.getFrustum().isVisible(new AABB(p))) continue;
            pose.pushPose();
            // Render coordinates are camera-relative, so each block is offset by the camera
            // position.
            pose.translate(p.getX() - camera.x, p.getY() - camera.y, p.getZ() - camera.z);
            mc.getBlockRenderer().renderSingleBlock(world.getBlockState(p), pose, target, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
        // Asks the level renderer to apply the outline effect for this frame.
        mc.levelRenderer.requestOutlineEffect();
    }

    private MineOreVision() {}
}
