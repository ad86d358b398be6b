// Stand-in for Minecraft's EntityRenderDispatcher: renderers per entity type, made on first use.
package net.minecraft.client.renderer.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skinMap = new EnumMap<>(PlayerSkin.Model.class);
    private final Minecraft minecraft;
    private final EntityModelSet entityModels;
    private final Font font;
    public Camera camera;

    public EntityRenderDispatcher(Minecraft minecraft, EntityModelSet entityModels, Font font) {
        this.minecraft = minecraft;
        this.entityModels = entityModels;
        this.font = font;
    }

    public void registerAll(Map<EntityType<?>, EntityRendererProvider<?>> all) {
        providers.putAll(all);
        all.keySet().forEach(renderers::remove);
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        if (skinMap.isEmpty()) {
            EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, entityModels, font);
            skinMap.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
            skinMap.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        }
        return skinMap;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player)
            return (EntityRenderer<? super T>) getSkinMap().get(player.getSkin().model());
        EntityType<?> type = entity.getType();
        EntityRenderer<?> renderer = renderers.get(type);
        // Renderers are built from their provider on first request and cached, where Minecraft
        // builds them all on resource reload; a type with no provider gives null.
        if (renderer == null) {
            EntityRendererProvider<?> provider = providers.get(type);
            if (provider == null) return null;
            renderer = provider.create(new EntityRendererProvider.Context(this, entityModels, font));
            renderers.put(type, renderer);
        }
        return (EntityRenderer<? super T>) renderer;
    }

    private Camera camera() {
        return camera != null ? camera : minecraft.gameRenderer.getMainCamera();
    }

    public Quaternionf cameraOrientation() {
        return camera().rotation();
    }

    public double distanceToSqr(Entity entity) {
        return camera().getPosition().distanceToSqr(entity.position());
    }
}
