// Stand-in for Minecraft's GameRenderer: the main camera, map renderer and light texture.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.MapRenderer;
import net.minecraft.world.item.ItemStack;

public class GameRenderer {
    private static ShaderInstance positionColorShader;
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final MapRenderer mapRenderer = new MapRenderer();
    private final LightTexture lightTexture = new LightTexture();
    private ItemStack itemActivationItem;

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

    public void displayItemActivation(ItemStack stack) {
        this.itemActivationItem = stack;
    }

    public ItemStack getItemActivationItem() {
        return itemActivationItem;
    }

    public static ShaderInstance getPositionColorShader() {
        return positionColorShader;
    }
}
