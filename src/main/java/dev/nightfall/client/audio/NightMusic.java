package dev.nightfall.client.audio;

import dev.nightfall.audio.NightMusicPayload;
import dev.nightfall.client.DreamPresentation;
import dev.nightfall.client.MineHud;
import dev.nightfall.story.StoryTravel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Gives vanilla music played in a world a NightMusicSound, and tracks whether
 * music should be corrupted: enabled by the server, in a special story world,
 * and outside dreams.
 */
@EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT)
public final class NightMusic {

    private static boolean enabled;
    /**
     * Volatile because the audio stream thread reads it while the client tick writes it.
     */
    public static volatile boolean corrupted;

    /** Installs the payload handler; a test payload restarts the music when corruption is on. */
    @EventBusSubscriber(modid = "nightfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Setup {

        @SubscribeEvent
        public static void setup(final FMLClientSetupEvent event) {
            NightMusicPayload.clientHandler = payload -> {
                // The server flag is applied before update, so corrupted already reflects the new
                // value when the test check runs.
                enabled = payload.enabled();
                update();
                Minecraft minecraft = Minecraft.getInstance();
                // restart the situational music so the test is heard corrupted right away
                if (payload.test() && corrupted) {
                    // Stopping first forces a new track, which is created through create and so
                    // gets the corrupted stream.
                    minecraft.getMusicManager().stopPlaying();
                    minecraft.getMusicManager().startPlaying(minecraft.getSituationalMusic());
                }
            };
        }
    }

    /** Music instance for the event; vanilla music tracks get a NightMusicSound while a level is loaded. */
    public static SimpleSoundInstance create(SoundEvent event) {
        ResourceLocation id = event.getLocation();
        // Without a level, such as on the title screen, vanilla music stays a plain instance.
        if (Minecraft.getInstance().level != null && id.getNamespace().equals("minecraft")
                && id.getPath().startsWith("music.")) {
            return new NightMusicSound(event);
        }
        return SimpleSoundInstance.forMusic(event);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        update();
    }

    private static void update() {
        Minecraft minecraft = Minecraft.getInstance();
        // Leaving a level clears the server flag, so a new world starts uncorrupted until the
        // server enables it again.
        if (minecraft.level == null) {
            enabled = false;
            corrupted = false;
            return;
        }
        // Corruption needs the server flag, a special story world, and no active dream.
        corrupted = enabled && StoryTravel.special(minecraft.level)
                && !MineHud.dreamActive() && !DreamPresentation.active();
    }
}
