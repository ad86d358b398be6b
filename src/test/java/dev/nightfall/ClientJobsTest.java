/*
 * Drives a shared single-player test host through the client's hooks and checks what results. Each
 * test starts from TestHost.home and issues commands, including waits, through TestHost.run. It
 * then reads client state: registered subscribers, renderers, shaders, the camera report, open
 * screens, active sounds, private fields via reflection and fog colour. The transition test also
 * waits on wall-clock time as well as ticks.
 */
package dev.nightfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nightfall.client.DreamScareScreen;
import dev.nightfall.client.HellRetaliationEffects;
import dev.nightfall.client.RearGhostHeadLayer;
import dev.nightfall.client.transition.TransitionClient;
import dev.nightfall.event.Watcher;
import dev.nightfall.monster.HorrorSounds;
import dev.nightfall.monster.rearghost.RearGhostView;
import dev.nightfall.world.hell.HellWorldgen;
import dev.nightfall.world.snow.dream.DreamScareKind;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.SinglePlayerStart;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The client's parts joined to the host as NeoForge joins them, run where the host carries them. */
class ClientJobsTest {
    @BeforeEach
    void home() {
        TestHost.home();
    }

    /** The client start: every subscriber on its bus, layers, shaders, sky effects, block layer and tints. */
    @Test
    void theClientStartJoinsRenderersLayersShadersSkiesAndTints() {
        SinglePlayerStart host = TestHost.get();
        // More than 40 subscriber classes must be registered. Each @SubscribeEvent method is then
        // checked against its class's bus.
        assertTrue(host.subscribers.size() > 40);
        for (Class<?> type : host.subscribers) {
            // A mod-bus class may only take IModBusEvent types, and a game-bus class none, since
            // each bus posts only its own kind of event.
            boolean modBus = type.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD;
            for (Method method : type.getDeclaredMethods())
                if (method.isAnnotationPresent(SubscribeEvent.class))
                    assertEquals(modBus, IModBusEvent.class.isAssignableFrom(method.getParameterTypes()[0]), method.toString());
        }
        // Every player skin renderer must carry a RearGhostHeadLayer. The cast requires each one
        // to be a LivingEntityRenderer.
        host.client.getEntityRenderDispatcher().getSkinMap().values().forEach(renderer ->
                assertTrue(((LivingEntityRenderer<?, ?>) renderer).layers().stream().anyMatch(RearGhostHeadLayer.class::isInstance)));
        // Exactly these two shader names are expected, no more and no fewer.
        assertEquals(Set.of("nightfall:moss", "nightfall:entry_snow_surface"),
                new HashSet<>(host.shaders.stream().map(shader -> shader.shader().getName()).toList()));
        assertNotNull(host.skies.get(ResourceLocation.fromNamespaceAndPath("nightfall", "hell")));
        assertSame(RenderType.cutout(), ItemBlockRenderTypes.getRenderLayer(HellWorldgen.SKY_DOOR.get()));
        ItemStack seeds = new ItemStack(Nightfall.BLACK_SEEDS.get());
        // Black seeds tint layer 0 near-black, while black coal's layer 1 stays fully white.
        assertEquals(0xFF080808, host.colors.getColors().get(Nightfall.BLACK_SEEDS.get()).getColor(seeds, 0));
        assertEquals(0xFFFFFFFF, host.colors.getColors().get(Nightfall.BLACK_COAL.get()).getColor(seeds, 1));
    }

    /** The camera report reaches the server every 5 ticks, and every tick in the mine. */
    @Test
    void rearGhostCameraReportsEveryFiveTicksAndEveryTickInTheMine() {
        SinglePlayerStart host = TestHost.get();
        // Outside the mine, 20 ticks yield 4 distinct reports, one per 5 ticks. In the mine, all
        // 20 are distinct.
        assertEquals(4, reportsIn(host, 20));
        ServerLevel mine = host.server.getLevel(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("nightfall", "abandoned_mines")));
        host.player.teleportTo(mine, 0.5, 80, 0.5, 0.0F, 0.0F);
        TestHost.run("wait 1");
        assertEquals(20, reportsIn(host, 20));
    }

    private static int reportsIn(SinglePlayerStart host, int ticks) {
        // An identity set counts distinct report objects, so a report that stays current over
        // several ticks counts once. The report from before the loop is removed so it is not
        // counted.
        Set<RearGhostView> reports = Collections.newSetFromMap(new IdentityHashMap<>());
        RearGhostView before = RearGhostView.freshCamera(host.player);
        for (int i = 0; i < ticks; i++) {
            host.tick();
            RearGhostView view = RearGhostView.freshCamera(host.player);
            assertNotNull(view);
            reports.add(view);
        }
        reports.remove(before);
        return reports.size();
    }

    /** A watcher in front of the camera is reported seen and aimed at. */
    @Test
    void watcherSightReportsAWatcherInTheCentreOfTheView() {
        SinglePlayerStart host = TestHost.get();
        TestHost.run("wait 5", "nightfall event watcher start", "wait 5");
        Watcher watcher = host.server.overworld().getEntitiesOfClass(Watcher.class, host.player.getBoundingBox().inflate(128)).stream()
                .findFirst().orElseThrow();
        Vec3 to = watcher.getEyePosition().subtract(host.player.getEyePosition());
        // Yaw and pitch come from the eye-to-eye vector. A watcher straight along +x gives a yaw
        // of atan2(-1, 0) = -90 degrees, and one above the player gives a negative pitch.
        host.player.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
        host.player.setXRot((float) -Math.toDegrees(Math.atan2(to.y, Math.hypot(to.x, to.z))));
        TestHost.run("wait 1");
        assertTrue(watcher.aimedAt());
        TestHost.run("nightfall event watcher stop");
    }

    /** The scare payload opens the scare screen for each kind; the screen draws and closes after its time. */
    @Test
    void eachDreamScareKindOpensItsScreen() {
        SinglePlayerStart host = TestHost.get();
        for (DreamScareKind kind : DreamScareKind.values()) {
            TestHost.run("nightfall snow dream jumpscare " + kind.name().toLowerCase(Locale.ROOT), "wait 1");
            // assertInstanceOf checks the open screen and returns it cast, naming the kind if it
            // fails.
            DreamScareScreen screen = assertInstanceOf(DreamScareScreen.class, host.client.screen, kind.name());
            assertEquals(kind, screen.kind());
            // Closing the screen ensures the next kind's screen is the one found on the next pass.
            host.client.setScreen(null);
        }
    }

    /** A retaliating cow in Hell sounds its alarm (kept while the cow is in the client's level), shakes the camera and reddens the screen. */
    @Test
    void hellRetaliationStartsTheAlarmShakeAndScreen() throws Exception {
        SinglePlayerStart host = TestHost.get();
        TestHost.run("nightfall hell enter");
        Cow cow = EntityType.COW.create(host.player.serverLevel());
        cow.moveTo(host.player.getX() + 3, host.player.getY(), host.player.getZ(), 0.0F, 0.0F);
        host.player.serverLevel().addFreshEntity(cow);
        List<String> out = TestHost.run("nightfall hell retaliation trigger", "wait 2");
        // No output line may start with [error].
        assertTrue(out.stream().noneMatch(line -> line.startsWith("[error]")), out.toString());
        assertTrue(HellRetaliationEffects.strength() > 0);
        assertTrue(host.client.getSoundManager().activeSounds().stream().map(SoundInstance::getLocation)
                .anyMatch(HorrorSounds.HELL_RETALIATION.get().getLocation()::equals));
        // shown is private, so the static field is read by reflection. A value above 0 means the
        // red pulse followed the shake.
        var shown = Class.forName("dev.nightfall.client.HellRetaliationScreen").getDeclaredField("shown");
        shown.setAccessible(true);
        assertTrue(shown.getFloat(null) > 0);
        cow.discard();
        // After the cow is discarded and Hell is left, the shake strength must drop back to
        // exactly 0.
        TestHost.run("nightfall hell leave", "wait 1");
        assertEquals(0, HellRetaliationEffects.strength());
    }

    /** A started transition darkens the world's fog; cancelled, it reveals and leaves the fog alone. */
    @Test
    void aCancelledTransitionEndsWithTheWorldRendererCleared() throws Exception {
        TestHost.run("nightfall mine enter", "wait 2");
        assertTrue(TransitionClient.active());
        // The transition runs on wall-clock time, so the test sleeps for real before reading the
        // fog.
        Thread.sleep(400);
        // fog starts red at 1, so any value below 1 shows the colour handler scaled it by 1 -
        // darkness.
        assertTrue(fog() < 1.0F);
        TestHost.run("nightfall mine transition cancel", "wait 1");
        // The aborted reveal takes 0.8 s of wall-clock time.
        for (long end = System.currentTimeMillis() + 10_000; TransitionClient.active() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            TestHost.run("wait 1");
        }
        assertFalse(TransitionClient.active());
        // Exactly 1.0 means darkness is 0 and the colour handler returned without changing the
        // event.
        assertEquals(1.0F, fog());
    }

    private static float fog() {
        var camera = TestHost.get().client.gameRenderer.getMainCamera();
        float[] red = new float[1];
        // Posts a fog colour event with red, green and blue at 1 and reads red back, which equals
        // 1 - darkness after the transition handler.
        ClientLevel.runOn(true, () -> red[0] = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, 1.0F, 1.0F, 1.0F, 1.0F)).getRed());
        return red[0];
    }
}
