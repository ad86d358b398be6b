// Stand-in for Minecraft's GameRenderer: the main camera, map renderer, light texture, and a frame's render events.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.MapRenderer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class GameRenderer {
    private static ShaderInstance positionColorShader;
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final MapRenderer mapRenderer = new MapRenderer();
    private final LightTexture lightTexture = new LightTexture();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public MapRenderer getMapRenderer() {
        return mapRenderer;
    }

    public LightTexture lightTexture() {
        return lightTexture;
    }

    /**
     * Does nothing; Minecraft plays the floating item animation, as for a totem.
     */
    public void displayItemActivation(ItemStack stack) {
    }

    /**
     * Null here, since nothing in this class sets the field; Minecraft returns the loaded shader.
     */
    public static ShaderInstance getPositionColorShader() {
        return positionColorShader;
    }

    /**
     * One frame, drawn after each client tick: the render events fire in the host's order with the camera's matrices
     * (field of view 70), and every drawing call does nothing.
     */
    public void render(DeltaTracker delta) {
        IEventBus bus = NeoForge.EVENT_BUS;
        bus.post(new RenderFrameEvent.Pre(delta));
        if (minecraft.level != null && minecraft.player != null) {
            Camera camera = mainCamera;
            bus.post(new ViewportEvent.ComputeCameraAngles(camera, 1.0, camera.getYRot(), camera.getXRot(), 0.0F));
            // Fixed fog colour, where Minecraft computes it from biome, time and weather.
            bus.post(new ViewportEvent.ComputeFogColor(camera, 1.0F, 0.7F, 0.8F, 1.0F));
            bus.post(new ViewportEvent.RenderFog(camera, 1.0F, 0.0F, minecraft.options.getEffectiveRenderDistance() * 16.0F));
            Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0),
                    minecraft.getWindow().getWidth() / (float) minecraft.getWindow().getHeight(), 0.05F, 1024.0F);
            Matrix4f modelView = new Matrix4f().rotation(camera.rotation().conjugate(new Quaternionf()));
            for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_SKY, RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS,
                    RenderLevelStageEvent.Stage.AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS, RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS,
                    RenderLevelStageEvent.Stage.AFTER_ENTITIES, RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES,
                    RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS,
                    RenderLevelStageEvent.Stage.AFTER_PARTICLES, RenderLevelStageEvent.Stage.AFTER_WEATHER, RenderLevelStageEvent.Stage.AFTER_LEVEL))
                bus.post(new RenderLevelStageEvent(stage, new PoseStack(), modelView, projection, delta, camera, new Frustum()));
            GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
            if (!bus.post(new RenderGuiEvent.Pre(graphics, delta)).isCanceled()) {
                // Only these two layers get events; Minecraft fires layer events for every
                // registered GUI layer.
                for (ResourceLocation layer : List.of(VanillaGuiLayers.HOTBAR, VanillaGuiLayers.ARMOR_LEVEL))
                    if (!bus.post(new RenderGuiLayerEvent.Pre(graphics, delta, layer)).isCanceled())
                        bus.post(new RenderGuiLayerEvent.Post(graphics, delta, layer));
                bus.post(new RenderGuiEvent.Post(graphics, delta));
            }
        }
        Screen screen = minecraft.screen;
        if (screen != null) {
            GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
            // Mouse is fixed at 0,0 and partial tick at 1, where Minecraft passes the real cursor
            // position and the frame's partial tick.
            if (!bus.post(new ScreenEvent.Render.Pre(screen, graphics, 0, 0, 1.0F)).isCanceled()) {
                screen.render(graphics, 0, 0, 1.0F);
                bus.post(new ScreenEvent.Render.Post(screen, graphics, 0, 0, 1.0F));
            }
        }
        bus.post(new RenderFrameEvent.Post(delta));
    }
}
