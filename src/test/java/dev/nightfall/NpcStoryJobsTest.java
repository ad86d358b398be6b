package dev.nightfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nightfall.event.RandomEvents;
import dev.nightfall.client.NightGuardSound;
import dev.nightfall.npc.NightNpc;
import dev.nightfall.npc.NightNpcState;
import dev.nightfall.pollution.SlotPollution;
import dev.nightfall.reward.RewardPayload;
import dev.nightfall.story.StoryProgress;
import dev.nightfall.world.snow.SnowSessions;
import dev.nightfall.world.transition.MineTransition;
import dev.nightfall.world.transition.SnowEntryTransition;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.SinglePlayerStart;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The night NPC, the story, the watcher and the story items. */
class NpcStoryJobsTest {
    private SinglePlayerStart host;
    private ServerPlayer player;

    @BeforeEach
    void home() {
        host = TestHost.home();
        player = host.player;
        // An NPC still arriving after an earlier return from a special world comes now, and goes.
        TestHost.run("wait 3", "nightfall night clear");
    }

    /**
     * Puts back every NPC setting the tests change: favour 0, follow 100, intro 0, no recorded
     * gifts, gifts locked, slot 0 and day. Without it, favour, intro progress or an unlocked gift
     * leaks into the next test.
     */
    @AfterEach
    void tidy() {
        TestHost.run("nightfall night clear", "nightfall night favor 0", "nightfall night follow 100", "nightfall night intro 0");
        NightNpcState state = NightNpcState.get(host.server);
        // The gift list and the unlock flag are reset on the saved state itself, not through a
        // command.
        state.gifts.clear();
        state.giftUnlocked = false;
        TestHost.run("slot 0", "nightfall time day");
    }

    /**
     * The first living night NPC in the player's level, or null when there is none.
     */
    private NightNpc npc() {
        var all = player.serverLevel().getEntities(Nightfall.NIGHT_NPC.get(), NightNpc::isAlive);
        return all.isEmpty() ? null : all.getFirst();
    }

    /**
     * Only the first line of the status output is used. Its first field is the NPC's UUID, or "—"
     * when no NPC is out.
     */
    private String status() {
        return TestHost.run("nightfall night status").getFirst();
    }

    @Test
    void nightCommandsSpawnTuneAndClearTheNpc() {
        TestHost.run("tp 40 64 40", "nightfall time night", "nightfall night spawn");
        NightNpc npc = npc();
        assertNotNull(npc);
        // The first number after the UUID is favour. A fresh spawn starts at 0.
        assertTrue(status().startsWith("[chat] npc.nightfall.status[" + npc.getUUID() + ", 0, 0, true, 30,"));
        TestHost.run("nightfall night favor 40", "nightfall night expression squint");
        assertEquals(NightNpc.Expression.SQUINT, npc.expression());
        TestHost.run("nightfall night say open hello", "nightfall night follow 30");
        assertEquals("hello", npc.subtitle().getString());
        assertEquals(NightNpc.Expression.OPEN, npc.expression());
        // After favour 40 the first number reads 40, and the status now ends in the follow value
        // of 30.
        assertTrue(status().endsWith(", 40, 0, true, 30, 0.27, 120, 30]"), status());
        TestHost.run("nightfall night clear");
        assertTrue(status().startsWith("[chat] npc.nightfall.status[—, "));
        assertNull(npc());
    }

    @Test
    void theGuardPayloadPlaysTheGuardSoundAtTheNpcOnTheClient() {
        TestHost.run("tp 40 64 40", "nightfall time night", "nightfall night spawn");
        NightNpc npc = npc();
        // What NightNpcCompanion sends when the NPC strikes for its owner: RewardPayload kind 2.
        PacketDistributor.sendToPlayer(player, new RewardPayload(RewardPayload.NIGHT_GUARD, npc.getUUID(), 60));
        assertTrue(host.client.getSoundManager().played.stream().anyMatch(NightGuardSound.class::isInstance));
    }

    @Test
    void npcCommandsWithoutAnNpcOrOutOfRangeFail() {
        TestHost.run("nightfall night clear");
        // Favour is capped at 100 and chance at 1.0. The first two commands fail only because the
        // NPC was cleared just before.
        List<String> out = TestHost.run("nightfall night expression lower", "nightfall night say upper hi", "nightfall night favor 101",
                "nightfall night chance 2");
        assertEquals(List.of("[error] npc.nightfall.missing", "[error] npc.nightfall.missing",
                "[error] Integer must not be more than 100, found 101", "[error] Double must not be more than 1.0, found 2.0"), out);
        // By day under open sky there is no sheltered spot for a home spawn; there is no dark cave below for an underground one.
        assertEquals(List.of("[error] npc.nightfall.no_spawn", "[error] npc.nightfall.no_spawn", "[error] npc.nightfall.no_spawn"),
                TestHost.run("nightfall night home", "nightfall night underground", "nightfall night bed"));
    }

    @Test
    void homeAndUndergroundSpawnsFindTheirPlaces() {
        TestHost.run("nightfall time night", "nightfall night home");
        NightNpc npc = npc();
        assertNotNull(npc);
        assertEquals("home", npc.getPersistentData().getString("NightOrigin"));
        // A home spawn lands within 20 blocks of the player.
        assertTrue(npc.distanceToSqr(player) <= 20 * 20);
        // A dark cave of three floors under the player.
        TestHost.run("nightfall night clear", "fill -16 2 -16 16 9 16 minecraft:air", "fill -16 4 -16 16 4 16 minecraft:stone",
                "fill -16 7 -16 16 7 16 minecraft:stone", "tp 0 5 0", "nightfall night underground");
        npc = npc();
        assertNotNull(npc);
        assertEquals("underground", npc.getPersistentData().getString("NightOrigin"));
        // Underground spawns come in the cave just built, far below the surface at 64.
        assertTrue(npc.getY() < 20);
        // The cave area is filled back with stone so later tests find the ground as before.
        TestHost.run("nightfall night clear", "fill -16 2 -16 16 9 16 minecraft:stone");
    }

    @Test
    void sleepingInABedAtNightBringsTheNpcAndWakingEndsItsWait() {
        BlockPos bed = new BlockPos(60, 64, 61);
        try {
            // The host's bed faces north, foot part; used at night, the player lies down in it.
            TestHost.run("tp 60 64 61", "setblock 60 64 61 minecraft:red_bed", "nightfall time night", "useon 60 64 61");
            assertEquals(bed, player.getSleepingPos().orElseThrow());
            // Ten ticks asleep: the first sleep rolls sleepChance (1.0) and the NPC comes past the foot of the bed.
            TestHost.run("wait 11");
            NightNpc npc = npc();
            assertEquals("bed", npc.getPersistentData().getString("NightOrigin"));
            // The first NPC stands one block south of the bed's foot.
            assertEquals(bed.south(), npc.blockPosition());
            assertTrue(status().startsWith("[chat] npc.nightfall.status[" + npc.getUUID()));
            // The command spawns one too; that spot is now taken, so it stands beside the foot.
            assertEquals(List.of(), TestHost.run("nightfall night bed"));
            assertEquals(1, npc().blockPosition().distManhattan(bed));
            // Using the bed again gets the player up at night: the wake ends the NPC's wait by the bed.
            TestHost.run("useon 60 64 61");
            assertFalse(player.isSleeping());
            assertFalse(npc().getPersistentData().getBoolean("NightBedWaiting"));
            // With sleepChance 0 nobody comes; after 100 ticks asleep the night is skipped and the player woken.
            TestHost.run("nightfall night clear", "nightfall night sleepChance 0", "useon 60 64 61", "wait 100");
            assertTrue(status().startsWith("[chat] npc.nightfall.status[—, "));
            assertFalse(player.isSleeping());
            assertTrue(player.level().isDay());
        } finally {
            player.stopSleeping();
            TestHost.run("nightfall night sleepChance 1", "setblock 60 64 61 minecraft:air");
        }
    }

    @Test
    void interactingPlaysTheIntroOneLineEveryFiftyTicks() {
        TestHost.run("tp 40 64 40", "nightfall time night", "nightfall night intro 0", "nightfall night spawn");
        assertEquals(List.of("[chat] <night> npc.nightfall.intro.0"), TestHost.run("interact"));
        assertEquals(List.of(), TestHost.run("wait 49"));
        assertEquals(List.of("[chat] <night> npc.nightfall.intro.1"), TestHost.run("wait 1"));
        List<String> rest = TestHost.run("wait 200");
        assertEquals(List.of("[chat] <night> npc.nightfall.intro.2", "[chat] <night> npc.nightfall.intro.3",
                "[chat] <night> npc.nightfall.intro.4", "[chat] <night> npc.nightfall.intro.5"), rest);
        // The intro counter ends at 6, one past the last line shown.
        assertEquals(6, NightNpcState.get(host.server).intro(player.getUUID()));
    }

    @Test
    void anAcquaintedNpcLeavesByDayUnderOpenSky() {
        // No "time night": it is day, and with intro above 0 the NPC leaves within 40 ticks under
        // open sky.
        TestHost.run("tp 40 64 40", "nightfall night intro 1", "nightfall night spawn");
        assertNotNull(npc());
        TestHost.run("wait 40");
        assertNull(npc());
        assertTrue(status().startsWith("[chat] npc.nightfall.status[—, "));
    }

    @Test
    void aLikedGiftHandedOverTwiceRaisesFavourByFive() {
        // Intro 6 means the whole intro has been played. The dark heart goes to slot 0 and the two
        // coal to slot 1.
        TestHost.run("tp 40 64 40", "nightfall time night", "nightfall night intro 6", "nightfall night spawn",
                "give Dev nightfall:dark_heart", "give Dev minecraft:coal 2");
        // Showing a reward item unlocks gifts (and asks to trade); switching away drops the trade.
        TestHost.run("interact", "slot 1", "wait 12", "interact");
        assertEquals("npc.nightfall.gift_question", npc().subtitle().getString());
        TestHost.run("wait 12", "interact");
        // Favour is 5, and the second number counts the one recorded gift.
        assertTrue(status().contains(", 5, 1, true,"), status());
        assertEquals(1, player.getInventory().getItem(1).getCount());
        assertEquals(List.of("minecraft:coal"), List.copyOf(NightNpcState.get(host.server).gifts));
    }

    @Test
    void aRepeatedOrUnlikedGiftGivesNoFavour() {
        // Coal is already on record, so the coal handed over below counts as a repeat.
        NightNpcState.get(host.server).unlockGifts();
        NightNpcState.get(host.server).gifts.add("minecraft:coal");
        TestHost.run("tp 40 64 40", "nightfall time night", "nightfall night intro 6", "nightfall night spawn",
                "give Dev minecraft:coal", "interact", "wait 12", "interact");
        assertTrue(npc().subtitle().getString().startsWith("npc.nightfall.duplicate"), npc().subtitle().getString());
        // A refused repeat is not taken from the player.
        assertEquals(1, player.getInventory().getItem(0).getCount());
        // A stick is not a liked gift.
        player.getInventory().setItem(0, new ItemStack(Items.STICK));
        TestHost.run("wait 12", "interact", "wait 12", "interact");
        assertTrue(npc().subtitle().getString().startsWith("npc.nightfall.dislike"), npc().subtitle().getString());
        // Favour stays 0 after both refusals.
        assertTrue(status().contains(", 0, 1, true,"), status());
    }

    @Test
    void storyCommandsShowAndSetProgress() {
        // Some commands print more than one line, so the checks index into the joined output
        // rather than one line per command.
        List<String> out = TestHost.run("nightfall story status", "nightfall story visit_hell Dev true", "nightfall story reset_night Dev",
                "nightfall story events true", "nightfall story mine_return Dev 10");
        assertTrue(out.get(0).startsWith("[chat] story.nightfall.status[Dev, "), out.get(0));
        assertEquals("[chat] story.nightfall.settings[false, false, " + NightConfig.STORY_EVENT_INTERVAL.get() + ", "
                + NightConfig.STORY_EVENT_CHANCE.get() + "]", out.get(1));
        assertTrue(out.get(2).startsWith("[chat] story.nightfall.status[Dev, true, "), out.get(2));
        assertEquals("[error] story.nightfall.automatic_suspended", out.get(6));
        assertEquals("[error] text.nightfall.mine_commands.143", out.get(7));
        assertTrue(StoryProgress.visitedHell(player));
        // reset_night removes the player's LastNight entry.
        assertFalse(StoryProgress.data(player).contains("LastNight"));
        // visit_hell is set back so later tests start with the hell unvisited.
        TestHost.run("nightfall story visit_hell Dev false");
    }

    @Test
    void dyingInASpecialWorldAddsAPollutionLayerAndLeavingAliveRemovesOne() {
        // Pollution is cleared first so the count starts at 0.
        TestHost.run("nightfall pollution clear", "nightfall hell enter", "kill");
        assertFalse(player.isAlive());
        // One tick after the respawn, the player is back in the overworld.
        TestHost.run("respawn", "wait 1");
        assertTrue(player.isAlive());
        assertEquals(host.server.overworld(), player.level());
        assertEquals(1, SlotPollution.count(player));
        TestHost.run("nightfall hell enter", "nightfall hell leave");
        assertEquals(0, SlotPollution.count(player));
        // Coming back alive, the NPC arrives beside the player.
        TestHost.run("wait 2");
        assertEquals("arrival", npc().getPersistentData().getString("NightOrigin"));
        // 8 * 8 * 2 is 128, about 11.3 blocks: up to 8 blocks off on each of two axes.
        assertTrue(npc().distanceToSqr(player) <= 8 * 8 * 2);
    }

    @Test
    void watcherCommandsStartCheckAndStopTheWatcher() {
        // Both watcher tests tick once before starting, as the watcher is placed from the camera
        // the client reported.
        List<String> out = TestHost.run("nightfall event watcher status", "wait 1", "nightfall event watcher start", "nightfall event watcher status",
                "nightfall event watcher check", "nightfall event watcher stop", "nightfall event watcher status");
        assertTrue(out.get(0).endsWith("random_events.069\uE001"));
        assertTrue(out.get(1).contains("random_events.064\uE001"), out.get(1));
        assertTrue(out.get(2).contains("random_events.071\uE001"), out.get(2));
        // The camera the client reported: the watcher stands behind it.
        assertTrue(out.get(3).endsWith("random_events.060\uE001"), out.get(3));
        assertTrue(out.get(5).endsWith("random_events.069\uE001"));
        assertNull(RandomEvents.current(player));
    }

    @Test
    void theWatcherStandsBehindTheCameraAndNeedsAnEligiblePlayer() {
        TestHost.run("wait 1", "nightfall event watcher start");
        var watcher = RandomEvents.current(player);
        assertNotNull(watcher);
        var camera = dev.nightfall.monster.rearghost.RearGhostView.freshCamera(player);
        // The offset from the camera projected on its look direction is below -1, so the watcher
        // is over a block behind the view.
        assertTrue(watcher.position().subtract(camera.position()).dot(camera.look()) < -1);
        // It stands at least 64 blocks from the player.
        assertTrue(watcher.distanceToSqr(player) >= 64 * 64);
        TestHost.run("nightfall event watcher stop");
        // A creative player is not eligible, so the start is refused.
        player.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
        assertTrue(TestHost.run("nightfall event watcher start").getFirst().endsWith("random_events.058\uE001"));
    }

    @Test
    void aDreamStoneStartsTheMineTransitionAndIsUsedUp() {
        TestHost.run("give Dev nightfall:dream_stone", "use");
        try {
            assertTrue(MineTransition.active(player));
            assertTrue(player.getInventory().getItem(0).isEmpty());
            assertTrue(player.getCooldowns().isOnCooldown(Nightfall.DREAM_STONE.get()));
        } finally {
            // Cancelling in finally keeps the transition from carrying into the next test.
            TestHost.run("nightfall mine transition cancel");
        }
    }

    @Test
    void aDreamKeyStartsTheSnowEntryAndTheCooldownHoldsTheNextOne() {
        TestHost.run("give Dev nightfall:dream_key", "use");
        try {
            assertTrue(SnowSessions.pending(player));
            assertTrue(player.getInventory().getItem(0).isEmpty());
            // The key only makes the entry pending; the transition itself starts a tick later.
            TestHost.run("wait 1");
            assertTrue(SnowEntryTransition.active(player));
            // A second key within the cooldown is refused and stays in the slot.
            TestHost.run("nightfall snow transition cancel", "give Dev nightfall:dream_key", "use");
            assertFalse(SnowEntryTransition.active(player) || SnowSessions.pending(player));
            assertEquals(1, player.getInventory().getItem(0).getCount());
            // After 40 ticks the cooldown no longer blocks the key.
            TestHost.run("wait 40", "use");
            assertTrue(SnowSessions.pending(player));
        } finally {
            // The tick turns a pending entry into a transition so the cancel catches it.
            TestHost.run("wait 1", "nightfall snow transition cancel");
        }
    }

    @Test
    void storyItemsWorkOnlyInTheOverworld() {
        // In the hell the stone is refused, no transition starts, and the item is kept.
        TestHost.run("nightfall hell enter", "give Dev nightfall:dream_stone", "use");
        assertFalse(MineTransition.active(player));
        assertEquals(1, player.getInventory().getItem(0).getCount());
        TestHost.run("nightfall hell leave", "wait 3");
    }
}
