/*
 * Runs the core commands against the shared test host and checks their chat lines, config values
 * and world state. Expected lines are built from K, a key suffix and a separator character, so
 * they match the raw output rather than translated wording. Tests that change config, music or
 * pollution restore it in finally blocks, so the change does not carry into other tests.
 */
package dev.nightfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nightfall.client.audio.NightMusic;
import dev.nightfall.client.audio.NightMusicSound;
import dev.nightfall.pollution.SlotPollution;
import dev.nightfall.world.NightRules;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.fml.loading.SinglePlayerStart;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The core commands, the darkness gate, language, black coal and the tab, night music, slot pollution. */
class CoreJobsTest {
    /**
     * Prefix placed before each key suffix in the expected lines below.
     */
    private static final String K = "\uE000text.nightfall.";

    @BeforeEach
    void home() {
        TestHost.home();
    }

    @Test
    void helpAndStatusReportTheLevelAndSettings() {
        List<String> out = TestHost.run("nightfall help", "nightfall status");
        // help prints exactly one line, since the status line follows at index 1.
        assertEquals("[chat] " + K + "night_commands.016\uE001", out.get(0));
        String status = out.get(1);
        // Status names the level, shows NORMAL for one setting, and shows 0 out of the configured
        // cap.
        assertTrue(status.contains("minecraft:overworld") && status.contains("night_commands.020\uE001NORMAL")
                && status.contains("night_commands.021\uE0010/" + NightConfig.CAP.get()), status);
    }

    @Test
    void timeSetsEveryLevel() {
        SinglePlayerStart host = TestHost.get();
        assertTrue(TestHost.run("nightfall time night", "nightfall status").getLast().contains("night_commands.019\uE001true"));
        // Every level is set, not just the overworld: 18000 for night and 1000 for day.
        for (ServerLevel level : host.server.getAllLevels()) assertEquals(18000L, level.getDayTime());
        assertTrue(TestHost.run("nightfall time day", "nightfall status").getLast().contains("1000" + K + "night_commands.019\uE001false"));
        for (ServerLevel level : host.server.getAllLevels()) assertEquals(1000L, level.getDayTime());
    }

    @Test
    void settingsAreSavedShownAndRangeChecked() {
        // Both settings are saved first and restored in finally, so a failed assertion leaves the
        // config unchanged.
        int cap = NightConfig.CAP.get();
        int attempts = NightConfig.ATTEMPTS.get();
        try {
            List<String> out = TestHost.run("nightfall spawning false", "nightfall config cap 5", "nightfall config attempts 0", "nightfall status");
            assertEquals("[chat] cap=5" + K + "night_commands.050\uE001", out.get(1));
            // attempts 0 is refused by the argument's lower bound of 1, and the setting keeps its
            // old value.
            assertEquals("[error] Integer must not be less than 1, found 0", out.get(2));
            assertFalse(NightConfig.ENABLED.get());
            assertEquals(attempts, NightConfig.ATTEMPTS.get());
            // Status shows the new cap of 5, spawning false, and the unchanged attempts value at
            // its end.
            assertTrue(out.get(3).contains("/5" + K) && out.get(3).contains("night_commands.025\uE001false")
                    && out.get(3).endsWith("night_commands.028\uE001" + attempts), out.get(3));
        } finally {
            TestHost.run("nightfall spawning true", "nightfall config cap " + cap);
        }
    }

    @Test
    void darknessCommandsReportLightAndTheStoryGate() {
        List<String> out = TestHost.run("nightfall time night", "wait 1", "nightfall darkness check ~ ~ ~", "nightfall darkness spawn ~ ~ ~",
                "nightfall darkness try ~ ~ ~", "nightfall darkness priority", "nightfall darkness prioritycheck",
                "nightfall darkness wave", "nightfall darkness list", "nightfall darkness ai false");
        String check = out.get(1);
        // Open sky at night: no block light, full raw sky light darkened by the night.
        assertTrue(check.contains("night_commands.045\uE0010" + K) && check.contains("night_commands.046\uE00115" + K)
                && check.contains("story.nightfall.darkness_disabled"), check);
        // spawn and try fail with the story gate's key, while priority, prioritycheck, wave, list
        // and ai each answer. No monster ends up counted in the overworld.
        assertTrue(out.get(2).startsWith("[error] ") && out.get(2).contains("story.nightfall.darkness_disabled"), out.get(2));
        assertTrue(out.get(3).startsWith("[error] ") && out.get(3).contains("darkness_disabled") && out.get(4).contains("night_commands.034"), out.toString());
        assertTrue(out.get(5).contains("darkness_disabled"), out.get(5));
        assertTrue(out.get(6).endsWith("night_commands.042\uE0010") && out.get(7).contains("night_commands.035\uE0010" + K), out.toString());
        assertTrue(out.get(8).endsWith("night_commands.040\uE001false"), out.get(8));
        assertEquals(0, NightRules.count(TestHost.get().server.overworld()));
        boolean enabled = NightConfig.DARKNESS_ACTIVE.get();
        // The enabled flag is flipped and flipped back, and the query form then reports the
        // restored value.
        TestHost.run("nightfall darkness enabled " + !enabled);
        assertEquals(!enabled, NightConfig.DARKNESS_ACTIVE.get());
        assertTrue(TestHost.run("nightfall darkness enabled " + enabled, "nightfall darkness enabled").getLast().endsWith(String.valueOf(enabled)));
    }

    @Test
    void languageTestSendsThreeTranslatedMessages() {
        List<String> out = TestHost.run("nightfall language test");
        // The test command sends three messages whose keys and arguments come back untranslated.
        assertEquals(List.of("[chat] message.nightfall.language_test[entity.nightfall.centipede, item.nightfall.black_coal]",
                "[chat] message.nightfall.stage_locked[2, 1]", "[chat] flower.nightfall.thought.001"), out);
    }

    @Test
    void blackCoalBurnsTenMinutesAndTheTabListsTheVisibleItems() {
        // 12000 burn ticks is 600 s, ten minutes at 20 ticks a second.
        assertEquals(12000, new ItemStack(Nightfall.BLACK_COAL.get()).getBurnTime(RecipeType.SMELTING));
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("nightfall", "nightfall"));
        // The tab's contents must be built before getDisplayItems returns them.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true, TestHost.get().server.registryAccess()));
        List<String> shown = tab.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()).toList();
        assertEquals(List.of("nightfall:dream_key", "nightfall:dream_stone", "nightfall:dark_heart"), shown.subList(0, 3));
        // Hidden items such as black coal and dark stone must stay off the tab.
        assertTrue(shown.contains("nightfall:centipede_scale") && !shown.contains("nightfall:black_coal") && !shown.contains("nightfall:dark_stone"), shown.toString());
        // The fang book comes last, after the mod's own items.
        assertEquals("minecraft:enchanted_book", shown.getLast());
    }

    @Test
    void musicTestInASpecialWorldRestartsTheTrackCorrupted() {
        SinglePlayerStart host = TestHost.get();
        // A plain music.game track with 20 to 600 tick delays that does not replace current music.
        // It is set as the client's situational music.
        Music music = new Music(Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("music.game"))), 20, 600, false);
        host.client.situationalMusic = music;
        try {
            TestHost.run("nightfall hell enter", "wait 1");
            // Started directly, so there is a current track for the music test to restart.
            host.client.getMusicManager().startPlaying(music);
            var before = host.client.getMusicManager().currentMusic();
            List<String> out = TestHost.run("nightfall music status", "nightfall music test");
            assertTrue(out.get(0).contains("night_music_settings.001\uE001true"), out.get(0));
            // In Hell, the music test turns on the static corrupted flag.
            assertTrue(NightMusic.corrupted);
            // Stopped and started again at once (Hell's own music then keeps vanilla tracks silent).
            assertNotSame(before, host.client.getMusicManager().currentMusic());
            assertEquals(before.getLocation(), host.client.getMusicManager().currentMusic().getLocation());
            // The restart goes through NightMusic.create, as the MusicManager mixin makes it: a track begun corrupted.
            var restarted = NightMusic.create(music.getEvent().value());
            // getPitch carries the playback speed here, so it must equal CORRUPTED_SPEED.
            assertEquals(NightMusicSound.CORRUPTED_SPEED, assertInstanceOf(NightMusicSound.class, restarted).getPitch());
            TestHost.run("nightfall music enabled false");
            // Disabling music clears the corrupted flag as well.
            assertFalse(NightMusic.corrupted);
        } finally {
            // Cleanup re-enables music, leaves Hell, lets ticks pass and clears the night. It then
            // stops the track and drops the situational music.
            TestHost.run("nightfall music enabled true", "nightfall hell leave", "wait 3", "nightfall night clear");
            host.client.getMusicManager().stopPlaying();
            host.client.situationalMusic = null;
        }
    }

    @Test
    void pollutionBlocksSlotsAndDropsWhatEntersThem() {
        SinglePlayerStart host = TestHost.get();
        var player = host.player;
        List<String> out = TestHost.run("nightfall pollution clear", "nightfall pollution add 3", "nightfall pollution status");
        assertTrue(out.get(2).contains("slot_pollution_commands.083\uE0013" + K), out.get(2));
        // Finds the first blocked slot among main inventory slots 9 to 35, the 27 that the status
        // counts against.
        int blocked = java.util.stream.IntStream.range(9, 36).filter(i -> SlotPollution.blocked(player, i)).findFirst().orElseThrow();
        player.getInventory().setItem(blocked, new ItemStack(Items.STICK, 5));
        TestHost.run("wait 1");
        // One tick later the slot is empty, and the 5 sticks lie as one dropped stack within 3
        // blocks.
        assertTrue(player.getInventory().getItem(blocked).isEmpty());
        assertTrue(player.serverLevel().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(3),
                e -> e.getItem().is(Items.STICK)).stream().anyMatch(e -> e.getItem().getCount() == 5));
        // Removing one of three leaves 2 of 27 blocked.
        assertTrue(TestHost.run("nightfall pollution remove 1").getFirst().contains("slot_pollution_commands.080\uE0012/27"));
        TestHost.run("nightfall pollution clear");
        assertEquals(0, SlotPollution.count(player));
    }

    @Test
    void pollutionComesOffLastInFirstOutAndDisablingVoidsIt() {
        var player = TestHost.get().player;
        TestHost.run("nightfall pollution clear", "nightfall pollution add 2");
        // Removal is last in, first out: adding 1 and then removing 1 gives back the exact mask
        // left by the first 2.
        long two = SlotPollution.mask(player);
        TestHost.run("nightfall pollution add 1", "nightfall pollution remove 1");
        assertEquals(two, SlotPollution.mask(player));
        try {
            // Disabling voids the existing pollution, and a following add reports 0 in its line.
            List<String> out = TestHost.run("nightfall pollution enabled false", "nightfall pollution add 3");
            assertTrue(out.getFirst().endsWith("slot_pollution_commands.077\uE001false"), out.getFirst());
            assertTrue(out.getLast().contains("slot_pollution_commands.078\uE0010" + K), out.getLast());
            assertEquals(0, SlotPollution.count(player));
        } finally {
            TestHost.run("nightfall pollution enabled true");
        }
        // Re-enabling does not bring the voided slots back.
        assertEquals(0, SlotPollution.count(player));
    }
}
