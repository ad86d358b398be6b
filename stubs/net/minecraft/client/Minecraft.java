// Stand-in for Minecraft's client singleton: plain client state (player, level, options, screen, sounds).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.Music;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public Screen screen;
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public HitResult hitResult;
    public ResourceManager resourceManager;
    public Music situationalMusic;
    /**
     * Set directly; Minecraft recomputes its pause state each tick from the screen and
     * single-player server.
     */
    public boolean paused;

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager(options);
    private final MusicManager musicManager;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final TextureManager textureManager = new TextureManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher;

    public Minecraft() {
        instance = this;
        this.gameRenderer = new GameRenderer(this);
        this.musicManager = new MusicManager(this);
        this.entityRenderDispatcher = new EntityRenderDispatcher(this, entityModels, font);
    }

    public static Minecraft getInstance() {
        // Minecraft only returns the instance its constructor stored; this stub creates one on
        // first call instead of returning null.
        if (instance == null) new Minecraft();
        return instance;
    }

    /** One client tick of the host: screen, sounds, music, particles, and the camera at the player's eyes. */
    public void tick() {
        if (screen != null) screen.tick();
        soundManager.tick(isPaused());
        musicManager.tick();
        if (!isPaused()) particleEngine.tick();
        // Minecraft places the camera while rendering each frame, with that frame's partial tick;
        // here it happens once per tick at 1.
        if (player != null) gameRenderer.getMainCamera().setup(level, player,
                !options.getCameraType().isFirstPerson(), options.getCameraType().isMirrored(), 1.0F);
    }

    public void setScreen(Screen next) {
        // Minecraft also replaces a null screen with the title or death screen and releases all
        // key mappings when opening one; this does neither.
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) {
            next.added();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public Music getSituationalMusic() {
        return situationalMusic;
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return textureManager.getAtlas(atlas);
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }
}
