/*
 * Checks that the host start registers everything the mod declares (the suppliers, network
 * payloads, the root command and the creative tab), and that the example commands print the
 * expected keys. It also checks that saved state survives a restart. The restart test launches two
 * separate JVMs on one temporary folder through start(), feeds each one console lines on stdin and
 * reads back only the [chat] and [error] lines. State set by the first process is then queried by
 * the second.
 */
package dev.nightfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nightfall.reward.RewardContent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.fml.loading.SinglePlayerStart;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start loads the mod as NeoForge does and the world folder keeps what it saves; the core commands and the README's example run from the console. */
class StartTest {
    @Test
    void theConstructorsRegistrationsAreAllThere() throws Exception {
        // The host is started first, so the suppliers read below are backed by registrations.
        TestHost.get();
        // Every static Supplier field of Nightfall and RewardContent is resolved and must be
        // non-null. Items must sit in the "nightfall" namespace, and entity types other than the
        // bomb and the NPC must have default attributes.
        for (Class<?> owner : List.of(Nightfall.class, RewardContent.class))
            for (Field field : owner.getDeclaredFields())
                if (Modifier.isStatic(field.getModifiers()) && Supplier.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    Object value = ((Supplier<?>) field.get(null)).get();
                    assertNotNull(value, field.getName());
                    if (value instanceof Item item) assertEquals("nightfall", BuiltInRegistries.ITEM.getKey(item).getNamespace());
                    if (value instanceof EntityType<?> type && type != RewardContent.BOMB.get() && type != Nightfall.NIGHT_NPC.get())
                        assertTrue(DefaultAttributes.hasSupplier(type), field.getName() + " has attributes");
                }
        // The private maps of NetworkRegistry are read by reflection. Each payload must be present
        // under its "nightfall" id in the direction it is sent.
        Field toClient = NetworkRegistry.class.getDeclaredField("TO_CLIENT");
        Field toServer = NetworkRegistry.class.getDeclaredField("TO_SERVER");
        toClient.setAccessible(true);
        toServer.setAccessible(true);
        Map<?, ?> clientbound = (Map<?, ?>) toClient.get(null);
        Map<?, ?> serverbound = (Map<?, ?>) toServer.get(null);
        for (String id : List.of("moss", "carpet_visual", "dream_visual", "dream_scare", "night_music", "slot_pollution",
                "transition", "snow_entry", "hell_music", "hell_head_stage", "hell_retaliation", "mine_progress", "mine_bonus", "reward_effect"))
            assertTrue(clientbound.containsKey(ResourceLocation.fromNamespaceAndPath("nightfall", id)), id);
        for (String id : List.of("watcher_view", "rearghost_view", "transition_ack", "snow_entry_ack"))
            assertTrue(serverbound.containsKey(ResourceLocation.fromNamespaceAndPath("nightfall", id)), id);
        assertNotNull(TestHost.get().server.getCommands().getDispatcher().getRoot().getChild("nightfall"));
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("nightfall", "nightfall"));
        assertNotNull(tab);
    }

    @Test
    void theReadmeExampleRunsFromTheConsole() {
        // Each command is expected to give exactly one line, so index 2 is the first status, 3 is
        // the refused radius 200, 4 is radius 40, and the last is the status after night falls.
        List<String> out = TestHost.run("nightfall help", "nightfall time day", "nightfall status", "nightfall config radius 200",
                "nightfall config radius 40", "nightfall time night", "nightfall status");
        // The lang files are empty, so each text is its key between Text's markers.
        assertTrue(out.getFirst().startsWith("[chat] \uE000text.nightfall.night_commands.016"), out.getFirst());
        assertTrue(out.get(2).contains("minecraft:overworld") && out.get(2).contains("1000\uE000text.nightfall.night_commands.019\uE001false"), out.get(2));
        // Radius 200 is rejected by the argument's upper bound of 128 before the command runs.
        assertEquals("[error] Integer must not be more than 128, found 200", out.get(3));
        assertTrue(out.get(4).startsWith("[chat] radius=40"), out.get(4));
        // After night is set, the status shows true and the radius of 40.
        assertTrue(out.getLast().contains("night_commands.019\uE001true") && out.getLast().contains("night_commands.026\uE00140"), out.getLast());
    }

    @Test
    void aRestartOnTheSameFolderKeepsSavedDataThePlayersTagAndTheConfig(@TempDir Path saves) throws Exception {
        // The first process sets the unlocked value, the radius and a story flag, and saves an
        // editor variant. The second only reads them back.
        List<String> first = start(saves, "nightfall mine unlocked", "nightfall mine unlocked 3", "nightfall config radius 40",
                "nightfall story visit_hell Dev true", "nightfall snow editor enter", "nightfall snow editor save mine");
        // Before being set, the unlocked value reads 1.
        assertEquals("[chat] command.nightfall.unlocked[1]", first.getFirst());
        List<String> out = start(saves, "nightfall mine unlocked", "nightfall status", "nightfall story status", "nightfall snow editor status");
        assertEquals("[chat] command.nightfall.unlocked[3]", out.get(0));
        assertTrue(out.get(1).contains("night_commands.026\uE00140"), out.get(1));
        assertTrue(out.get(2).startsWith("[chat] story.nightfall.status[Dev, true,"), out.get(2));
        // The editor status in the second process reports the one variant saved by the first.
        assertTrue(out.getLast().contains("room_editor_commands.276\uE0011\uE000"), "the saved variant: " + out.getLast());
    }

    /** Runs the start in a JVM of its own (one host per process) on the folder until end of input; returns what the player was told. */
    private static List<String> start(Path saves, String... lines) throws Exception {
        // Uses the same Java installation and classpath as the test, passes the saves folder as a
        // system property, forces UTF-8 stdout and discards stderr.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dnightfall.saves=" + saves,
                "-Dstdout.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), SinglePlayerStart.class.getName())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Closing stdin after the last line is the end of input that lets the start finish.
        try (var in = process.getOutputStream()) {
            in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // Only lines starting with [chat] or [error] are kept, so log output on stdout is ignored.
        List<String> told = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines()
                .filter(line -> line.startsWith("[chat]") || line.startsWith("[error]")).toList();
        // The process must exit with code 0, after its whole output has been read.
        assertEquals(0, process.waitFor());
        return told;
    }
}
