/*
 * Shows a short full-screen jump scare when a scare payload arrives. The Setup handler, installed
 * at client setup, opens, replaces or closes the screen by payload id. init forces first person
 * and starts a scream that plays without distance falloff. tick closes the screen after 1.3 s for
 * previews or 4 s otherwise, and render animates a model over a black backdrop for the first 1.08
 * s. removed puts back the camera type saved at construction and stops the scream, and a flag
 * makes that cleanup run once.
 */
package dev.nightfall.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.nightfall.i18n.Text;
import dev.nightfall.monster.HorrorSounds;
import dev.nightfall.world.snow.dream.DreamRunner;
import dev.nightfall.world.snow.dream.DreamScareKind;
import dev.nightfall.world.snow.dream.DreamScarePayload;

import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

import org.joml.Vector3f;

/** Full-screen dream scare: the runner's first-person jump, or another kind's scare model. */
public final class DreamScareScreen extends Screen {
    /**
     * Uses the runner entity's skin so the scare looks like the runner in the world.
     */
    private static final ResourceLocation SKIN = DreamRunnerAppearance.SKIN;
    private final DreamScareKind kind;
    /**
     * Set in init only for kinds other than RUNNER and CENTIPEDE; render tests it for null to
     * choose between this model and the built-in runner lunge.
     */
    private DreamOtherScareModel other;
    private final UUID id;
    private final boolean preview;
    /**
     * Captured in the constructor, before init forces first person, so removed can put back the
     * player's own view.
     */
    private final CameraType camera;
    /**
     * tick compares this with the current level and closes the screen once the client's level
     * changes.
     */
    private final ClientLevel level;
    /**
     * Read with nanoTime, so every timing here is wall-clock time, not game ticks.
     */
    private final long started = System.nanoTime();
    /**
     * Guards removed so the camera restore and the scream stop run only once.
     */
    private boolean removed;
    private ModelPart root;
    private PlayerModel<DreamRunner> model;
    private Scream scream;

    public DreamScareScreen(DreamScarePayload payload) {
        super(Text.component(payload.kind().title));
        this.kind = payload.kind();
        this.id = payload.id();
        this.preview = payload.preview();
        var mc = Minecraft.getInstance();
        this.camera = mc.options.getCameraType();
        this.level = mc.level;
    }

    /**
     * True while any scare screen is open, whatever its kind or id.
     */
    public static boolean active() {
        return Minecraft.getInstance().screen instanceof DreamScareScreen;
    }

    public DreamScareKind kind() {
        return kind;
    }

    /**
     * Elapsed wall time since construction; for example 2.5e9 ns elapsed gives 2.5.
     */
    public float seconds() {
        return (System.nanoTime() - started) / 1_000_000_000f;
    }

    @EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent
        public static void setup(FMLClientSetupEvent event) {
            // A stop payload closes the screen only when its id matches the open scare, so an old
            // stop cannot end a newer scare.
            DreamScarePayload.handler = payload -> {
                var mc = Minecraft.getInstance();
                if (payload.stop()) {
                    if (mc.screen instanceof DreamScareScreen scare && scare.id.equals(payload.id())) {
                        mc.setScreen(null);
                    }
                    return;
                }
                // New scares are dropped while there is no player or the player is dead.
                if (mc.player == null || !mc.player.isAlive()) {
                    return;
                }
                // A repeat of the open id, or a preview arriving during any scare, is ignored.
                // Another scare closes the current one first, so its removed restores the camera
                // before the new constructor reads the camera type.
                if (mc.screen instanceof DreamScareScreen scare) {
                    if (scare.id.equals(payload.id()) || payload.preview()) {
                        return;
                    }
                    mc.setScreen(null);
                }
                mc.setScreen(new DreamScareScreen(payload));
            };
        }
    }

    /**
     * init can run more than once for the same screen, so the model, the other-kind model and the
     * scream are each created only while still null.
     */
    @Override
    protected void init() {
        minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        // Releases held keys so movement that started before the scare does not carry on.
        KeyMapping.releaseAll();
        if (kind != DreamScareKind.RUNNER && kind != DreamScareKind.CENTIPEDE && other == null) {
            other = new DreamOtherScareModel(kind);
        }
        if (model == null) {
            root = minecraft.getEntityModels().bakeLayer(ModelLayers.PLAYER);
            model = new PlayerModel<>(root, false);
            model.young = false;
        }
        if (scream == null) {
            scream = new Scream(kind);
            minecraft.getSoundManager().play(scream);
        }
    }

    @Override
    public void tick() {
        // Closes on a level change, a missing or dead player, or a timeout of 1.30 s for previews
        // and 4.0 s otherwise.
        if (minecraft.level != level || minecraft.player == null || !minecraft.player.isAlive()
                || seconds() > (preview ? 1.30f : 4.0f)) {
            // Only closes when this screen is still current, so a screen opened in its place is
            // left alone.
            if (minecraft.screen == this) {
                minecraft.setScreen(null);
            }
            return;
        }
        // Re-applied every tick, together with zeroed forward and strafe impulses, so the view
        // stays first person and the player stays still.
        minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        KeyMapping.releaseAll();
        var input = minecraft.player.input;
        input.forwardImpulse = 0.0F;
        input.leftImpulse = 0.0F;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Animation time runs at twice real speed, so the 1.08 s cutoff below is t = 2.16.
        float t = seconds() * 2.0f;
        graphics.fill(0, 0, width, height, 0xFF020203);
        // After this only the black fill is drawn until tick closes the screen.
        if (seconds() >= 1.08f) {
            return;
        }
        if (kind == DreamScareKind.CENTIPEDE) {
            CentipedeScareModel.render(graphics, width, height, seconds());
            return;
        }
        if (other != null) {
            other.render(graphics, width, height, seconds());
            return;
        }

        // Eases out: t / 0.70 clamped to 1, then 1 − (1 − x)². At t = 0.35, x = 0.5 gives 0.75, so
        // scale = height × 2.1.
        float lunge = Math.min(1f, t / 0.70f);
        lunge = 1f - (1f - lunge) * (1f - lunge);
        float scale = height * (0.60f + lunge * 2.0f);
        // Gaussian pulse peaking at t = 0.25; at t = 0.35 the exponent is −1.96, giving about
        // 0.14, so the shake dies out quickly.
        float impact = (float) Math.exp(-Math.pow((t - 0.25f) * 14f, 2));
        float shakeX = (float) Math.sin(t * 81f) * height * 0.014f * impact;
        float shakeY = (float) Math.cos(t * 67f) * height * 0.010f * impact;

        // The model is reused every frame, so poses are reset before the new angles are set.
        root.getAllParts().forEach(ModelPart::resetPose);
        // The head roll rises from 0.12 to 0.46 radians along a quarter sine as t goes from 0 to
        // 0.32.
        float bite = Math.min(1f, t / 0.32f);
        model.head.zRot = 0.12f + 0.34f * (float) Math.sin(bite * Math.PI / 2.0);
        model.head.yRot = 0.06f * (float) Math.sin(t * 13f);
        model.head.xRot = -0.08f;
        // Hat and sleeves copy head and arm angles so the outer layers follow them.
        model.hat.copyFrom(model.head);
        model.rightArm.xRot = model.leftArm.xRot = -1.55f;
        model.leftArm.zRot = -0.28f;
        model.rightArm.zRot = 0.28f;
        model.leftSleeve.copyFrom(model.leftArm);
        model.rightSleeve.copyFrom(model.rightArm);

        // Flushes pending GUI geometry before switching to entity lighting.
        graphics.flush();
        Lighting.setupForEntityInInventory();
        PoseStack pose = graphics.pose();
        pose.pushPose();
        // A point 0.25 units above the head pivot, turned with the head. Subtracting it times
        // scale keeps that point at mid-width and 48% height while the head rolls.
        var critical = new Vector3f(0f, -0.25f, 0f)
                .rotateX(model.head.xRot).rotateY(model.head.yRot).rotateZ(model.head.zRot);
        pose.translate(width / 2f - critical.x * scale + shakeX,
                height * 0.48f - critical.y * scale + shakeY, 200f);
        pose.scale(scale, scale, -scale);
        var consumers = graphics.bufferSource();
        model.renderToBuffer(pose, consumers.getBuffer(RenderType.entityCutoutNoCull(SKIN)),
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        DreamRunnerAppearance.moss(model, pose, consumers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        DreamRunnerAppearance.eyes(model, pose, consumers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        // Flushes the model's buffers before the pose is popped and GUI lighting is restored.
        graphics.flush();
        pose.popPose();
        Lighting.setupFor3DItems();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    /**
     * Returning true swallows every key, so the scare cannot be skipped.
     */
    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        return true;
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        return true;
    }

    /**
     * Left empty so no close request can end the scare; only setScreen replaces it.
     */
    @Override
    public void onClose() {
    }

    @Override
    public void removed() {
        if (removed) {
            return;
        }
        removed = true;
        minecraft.options.setCameraType(camera);
        if (scream != null) {
            scream.cancel();
            minecraft.getSoundManager().stop(scream);
        }
        KeyMapping.releaseAll();
    }

    private static final class Scream extends AbstractTickableSoundInstance {
        Scream(DreamScareKind kind) {
            // Picks one sound per scare kind; a kind missing from the switch fails to compile.
            super(switch (kind) {
                case RUNNER -> HorrorSounds.DREAM_RUNNER_SCREAM.get();
                case LISTENER -> SoundEvents.WARDEN_ROAR;
                case HUNTER -> SoundEvents.WITHER_DEATH;
                case CENTIPEDE -> SoundEvents.GHAST_HURT;
            }, SoundSource.HOSTILE, RandomSource.create());
            // Relative with no attenuation plays at full volume wherever the listener is.
            relative = true;
            attenuation = SoundInstance.Attenuation.NONE;
            volume = 1.0f;
            pitch = kind == DreamScareKind.HUNTER ? 0.80f : 1.0f;
        }

        @Override
        public void tick() {
        }

        /**
         * Marks the instance stopped; removed also asks the sound manager to stop it.
         */
        void cancel() {
            stop();
        }
    }
}
