/*
 * Client renderer for the creeper ghost. It draws the vanilla creeper model with a greyed copy of
 * the vanilla creeper texture, built and registered under a dynamic location each time the
 * renderer is constructed. An extra layer adds moss in the local space of each of six model parts
 * and draws two eye quads in head space. The body swells, wobbles and flashes white as the fuse
 * advances. The static handler registers the renderer on the client mod bus.
 */
package dev.nightfall.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.nightfall.Nightfall;
import dev.nightfall.monster.creeperghost.CreeperGhost;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.CreeperModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class CreeperGhostRenderer extends MobRenderer<CreeperGhost, CreeperModel<CreeperGhost>> {
    private static final ResourceLocation SKIN = ResourceLocation.fromNamespaceAndPath("nightfall", "dynamic/creeper_ghost");
    private static final ResourceLocation EYE = ResourceLocation.fromNamespaceAndPath("nightfall", "textures/entity/hell/bloodshot_eye.png");

    public CreeperGhostRenderer(EntityRendererProvider.Context context) {
        // Bakes the creeper layer definition directly instead of fetching it through the context.
        // 0.5F is the shadow radius.
        super(context, new CreeperModel<>(CreeperModel.createBodyLayer(CubeDeformation.NONE).bakeRoot()), 0.5F);
        desaturate();
        addLayer(new RenderLayer<>(this) {
            @Override public void render(PoseStack pose, MultiBufferSource buffers, int light, CreeperGhost e, float limb, float amount, float partial, float age, float yaw, float pitch) {
                ModelPart root = getParentModel().root();
                // For each of the six parts, the pose is pushed into that part's space and popped
                // again, so no part's transform leaks into the next. The seed is the UUID hash
                // plus i·3, which stays the same for one entity and differs per part. The last
                // argument is 0 for the head, 1 for the body and 4 for every leg.
                String[] names = {"head", "body", "right_hind_leg", "left_hind_leg", "right_front_leg", "left_front_leg"};
                for (int i = 0; i < names.length; i++) {
                    pose.pushPose();
                    root.getChild(names[i]).translateAndRotate(pose);
                    EnderGhostMoss.render(pose, buffers, light, e.mossStage(), e.getUUID().hashCode() + i * 3, i < 2 ? i : 4);
                    pose.popPose();
                }
                pose.pushPose();
                root.getChild("head").translateAndRotate(pose);
                VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(EYE));
                // The two calls use mirrored ranges, -3.5 to -0.5 and 0.5 to 3.5, one on each side
                // of the head's centre line.
                EnderGhostRenderer.eye(out, pose, -3.5F, -0.5F, light);
                EnderGhostRenderer.eye(out, pose, 0.5F, 3.5F, light);
                pose.popPose();
            }
        });
    }

    private static void desaturate() {
        Minecraft mc = Minecraft.getInstance();
        try (InputStream stream = mc.getResourceManager().getResourceOrThrow(
                ResourceLocation.withDefaultNamespace("textures/entity/creeper/creeper.png")).open()) {
            NativeImage image = NativeImage.read(stream);
            // Blend each pixel 78% toward its luminance, keeping a little of
            // the original hue and the alpha channel.
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int c = image.getPixelRGBA(x, y);
                    // The value is unpacked with red in the low byte and blue at bits 16–23, and
                    // it is repacked in the same order. Pure green gives grey 182.4, which yields
                    // r 142, g 198, b 142.
                    int r = c & 255, g = c >>> 8 & 255, b = c >>> 16 & 255;
                    float grey = 0.2126F * r + 0.7152F * g + 0.0722F * b;
                    r = (int) (grey * 0.78F + r * 0.22F);
                    g = (int) (grey * 0.78F + g * 0.22F);
                    b = (int) (grey * 0.78F + b * 0.22F);
                    image.setPixelRGBA(x, y, c & 0xFF000000 | b << 16 | g << 8 | r);
                }
            }
            mc.getTextureManager().register(SKIN, new DynamicTexture(image));
        } catch (IOException ex) {
            // A failed read stops the renderer from being constructed, rather than leaving it
            // without a skin.
            throw new IllegalStateException("Cannot load native creeper skin", ex);
        }
    }

    @Override public ResourceLocation getTextureLocation(CreeperGhost e) { return SKIN; }

    @Override
    protected void scale(CreeperGhost e, PoseStack pose, float partial) {
        // f runs from 0 at rest to 1 at a full fuse. Width and depth grow by up to 15% and height
        // by up to 5%, plus a sine wobble of up to 3.5%. At f = 0 the scale is unchanged.
        float f = e.fuse() / (float) CreeperGhost.FUSE_TICKS;
        float pulse = (float) Math.sin(e.tickCount * 2) * f * 0.035F;
        pose.scale(1 + f * 0.15F + pulse, 1 + f * 0.05F, 1 + f * 0.15F + pulse);
    }

    @Override
    protected float getWhiteOverlayProgress(CreeperGhost e, float partial) {
        // Gives a 0.65 white flash in alternating two-tick windows: fuse 1 flashes, 2 and 3 do
        // not, 4 and 5 do.
        return e.fuse() > 0 && e.fuse() % 4 < 2 ? 0.65F : 0;
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers e) {
        e.registerEntityRenderer(Nightfall.CREEPER_GHOST.get(), CreeperGhostRenderer::new);
    }
}
