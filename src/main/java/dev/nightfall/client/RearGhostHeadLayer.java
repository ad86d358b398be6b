/*
 * Adds a layer to each player skin renderer that paints the player's head black, along with the
 * hat when that part is shown, while one of their Rear Ghosts reports blackensOwnerHead. The
 * constructor builds its own head and hat cubes inflated by 0.02 and 0.52, slightly larger than
 * the usual head and hat, so they cover them. render copies pose and visibility from the parent
 * model each frame. The mod-bus handlers add the layer to each skin renderer and register a
 * NoopRenderer for the ghost entity.
 */
package dev.nightfall.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.nightfall.Nightfall;
import dev.nightfall.monster.rearghost.RearGhostEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Draws a black copy of the player's head (and hat, if shown) while their Rear Ghost blackens it. */
@EventBusSubscriber(modid = "nightfall", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class RearGhostHeadLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * The texture is only bound; the render colour forces the output to black.
     */
    private static final ResourceLocation BLACK = ResourceLocation.fromNamespaceAndPath("nightfall", "textures/entity/darkness.png");
    private final ModelPart head;
    private final ModelPart hat;

    public RearGhostHeadLayer(PlayerRenderer renderer) {
        super(renderer);
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-4F, -8F, -4F, 8F, 8F, 8F, new CubeDeformation(0.02F)), PartPose.ZERO);
        mesh.getRoot().addOrReplaceChild("hat", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-4F, -8F, -4F, 8F, 8F, 8F, new CubeDeformation(0.52F)), PartPose.ZERO);
        // Baked against a 64×64 texture with texOffs 0,0, the head region of the player skin
        // layout.
        ModelPart baked = LayerDefinition.create(mesh, 64, 64).bakeRoot();
        head = baked.getChild("head"); hat = baked.getChild("hat");
    }

    /**
     * True when the player is in the current client level and some ghost there names them as owner
     * and blackens their head.
     */
    static boolean active(AbstractClientPlayer player) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || player.level() != level) return false;
        for (Entity entity : level.entitiesForRendering()) if (entity instanceof RearGhostEntity ghost
                && player.getUUID().equals(ghost.ownerId()) && ghost.blackensOwnerHead()) return true;
        return false;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int packedLight, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        if (player.isInvisible() || !active(player)) return;
        // A cutout, no-culling entity render type bound to the black texture.
        VertexConsumer vertices = buffers.getBuffer(RenderType.entityCutoutNoCull(BLACK));
        // Copying the parent head's pose makes the black head follow the head's animation, and
        // copying visibility keeps it hidden whenever the real head is hidden.
        head.copyFrom(getParentModel().head);
        head.visible = getParentModel().head.visible;
        // packedLight keeps world lighting, and 0xFF000000 makes the head opaque black.
        head.render(pose, vertices, packedLight, OverlayTexture.NO_OVERLAY, 0xFF000000);
        if (player.isModelPartShown(PlayerModelPart.HAT)) {
            hat.copyFrom(getParentModel().hat);
            hat.visible = getParentModel().hat.visible;
            hat.render(pose, vertices, packedLight, OverlayTexture.NO_OVERLAY, 0xFF000000);
        }
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model model : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(model);
            // Skin models without a renderer are skipped.
            if (renderer != null) renderer.addLayer(new RearGhostHeadLayer(renderer));
        }
    }

    /** The rear ghost itself is never seen: only its head on the player is drawn, by this layer. */
    @SubscribeEvent
    public static void renderer(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(Nightfall.REARGHOST.get(), NoopRenderer::new);
    }
}
