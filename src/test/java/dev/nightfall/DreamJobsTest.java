/*
 * Runs dream sessions in the snow world's cabin arena through the shared TestHost, which executes
 * command lines and returns the chat, action-bar and error lines they print. Each test enters the
 * arena through arena(), steers the run with nightfall snow dream commands, and then reads
 * DreamState, the hearth and the world's blocks and entities directly. home() resets the player
 * before each test. After each test, out() stops any run, leaves the snow world and sets the
 * unlock level back to 1, so no test depends on another's leftovers or order.
 */
package dev.nightfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nightfall.Nightfall;
import dev.nightfall.world.snow.SnowWorldgen;
import dev.nightfall.world.snow.dream.DreamHearth;
import dev.nightfall.world.snow.dream.DreamRunner;
import dev.nightfall.world.snow.dream.DreamState;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The dream commands and the dream run in the cabin's arena (under the host mansion's second floor). */
class DreamJobsTest {
    @BeforeEach
    void home() {
        TestHost.home();
    }

    @AfterEach
    void out() {
        // respawn comes first so that a player killed by a failed run is alive for the stop and
        // leave commands that follow.
        TestHost.run("respawn", "nightfall snow dream stop", "nightfall snow leave", "nightfall snow unlocked 1");
        TestHost.home();
    }

    /**
     * Enters the snow world through SnowJobsTest's helper and stands the player at 0 74 195,
     * inside the arena. It returns the snow level so that callers can read its DreamState and
     * blocks.
     */
    private static ServerLevel arena() throws Exception {
        SnowJobsTest.enterSnow();
        TestHost.run("tp 0 74 195");
        return TestHost.get().server.getLevel(SnowWorldgen.KEY);
    }

    @Test
    void aStageTwoRunCountsDownSpawnsItsActorsAndIsWon() throws Exception {
        ServerLevel snow = arena();
        DreamState state = DreamState.get(snow);
        // prepare at entry placed the lectern, the chest and the hearth beside it.
        assertTrue(snow.getBlockEntity(state.chest) instanceof ChestBlockEntity chest && chest.getItem(0).is(Items.LADDER)
                && chest.getItem(8).is(Items.TORCH));
        assertNotNull(DreamHearth.get(snow));
        // Progress and stage are both set to 2 before the start, and the duration is 60 seconds,
        // so the action bar below counts down from 60.
        TestHost.run("nightfall snow dream progress set 2", "nightfall snow dream stage 2", "nightfall snow dream duration 60");
        List<String> started = TestHost.run("nightfall snow dream start", "wait 20");
        assertTrue(state.running());
        assertTrue(state.players.contains(TestHost.get().player.getUUID()));
        // Twenty ticks after the start the countdown may still read 60, or 59 if a second has
        // already been counted, so either line is accepted.
        assertTrue(started.stream().anyMatch(l -> l.equals("[actionbar] 59") || l.equals("[actionbar] 60")), started.toString());
        // A torch set during the run becomes one of its lights (what its blackouts put back).
        TestHost.run("give Dev minecraft:torch", "useon 0 73 196");
        // Using the torch on the top face of 0 73 196 places it one block up, at 0 74 196.
        assertTrue(snow.getBlockState(new BlockPos(0, 74, 196)).is(Blocks.TORCH));
        // lights is keyed by the packed long of a position, so the lookup goes through asLong
        // rather than the BlockPos itself.
        assertTrue(state.lights.containsKey(new BlockPos(0, 74, 196).asLong()));
        assertTrue(TestHost.run("nightfall snow dream runner").getFirst().contains("text.nightfall.dream_commands.192"));
        assertTrue(state.actors.containsValue("runner"));
        // The search excludes no entity (null) and spans 64 blocks around the player. Exactly one
        // DreamRunner must exist, the one the runner command spawned.
        assertTrue(snow.getEntities((net.minecraft.world.entity.Entity) null, TestHost.get().player.getBoundingBox().inflate(64), e -> e instanceof DreamRunner).size() == 1);
        TestHost.run("nightfall snow dream patrol");
        assertTrue(state.actors.containsValue("listener"));
        assertTrue(TestHost.run("nightfall snow dream listener").getFirst().contains("text.nightfall.dream_commands.199"));
        assertTrue(TestHost.run("nightfall snow dream safe").getFirst().contains("text.nightfall.dream_commands.204\uE001true"));
        TestHost.run("nightfall snow dream win", "wait 2");
        // Two ticks after win the phase reads WON, and the hearth's slot 2 holds the reward.
        assertEquals("WON", state.phase);
        assertFalse(DreamHearth.get(snow).getItem(2).isEmpty(), "a dark heart in the hearth's output");
    }

    @Test
    void takingTheHeartEscrowsItAndSendsThePlayerHomeWithTheInventoryAfterTenSeconds() throws Exception {
        TestHost.run("give Dev minecraft:emerald 3");
        ServerLevel snow = arena();
        var player = TestHost.get().player;
        // The emeralds were given in the overworld before arena(), so their absence here shows
        // that entry stashed the inventory.
        assertTrue(player.getInventory().countItem(Items.EMERALD) == 0, "the inventory is stashed at entry");
        DreamState state = DreamState.get(snow);
        TestHost.run("nightfall snow dream progress set 2", "nightfall snow dream stage 2", "nightfall snow dream start", "wait 5",
                "nightfall snow dream win", "wait 2");
        BlockPos hearth = DreamHearth.get(snow).getBlockPos();
        // Opens the hearth and takes its slot 2 onto the cursor, which claims the reward.
        List<String> taken = TestHost.run("useon " + hearth.getX() + " " + hearth.getY() + " " + hearth.getZ(), "menu 2");
        assertTrue(player.containerMenu.getCarried().is(Nightfall.DARK_HEART_2.get()), taken.toString());
        assertTrue(state.rewardClaimed);
        // NBT list type 10 is compound. One escrowed reward sits beside the stash, so the player
        // gets the heart back with the inventory.
        assertTrue(player.getPersistentData().getCompound("NightfallDreamInventory").getList("Rewards", 10).size() == 1, "the reward is escrowed");
        // The return waits ten seconds, or 200 ticks. After 190 ticks (192 since the win) the
        // player is still in the snow world; 12 more ticks pass the mark.
        TestHost.run("wait 190");
        assertEquals(SnowWorldgen.KEY, player.level().dimension());
        TestHost.run("wait 12");
        assertEquals(Level.OVERWORLD, player.level().dimension());
        assertEquals(3, player.getInventory().countItem(Items.EMERALD));
        assertEquals(1, player.getInventory().countItem(Nightfall.DARK_HEART_2.get()));
        // The stash tag is gone once its contents are handed back.
        assertFalse(player.getPersistentData().contains("NightfallDreamInventory"));
    }

    @Test
    void aStageFourRunSealsHiddenRoomsAndRestoresThemAtTheEnd() throws Exception {
        ServerLevel snow = arena();
        DreamState state = DreamState.get(snow);
        TestHost.run("nightfall snow dream progress set 4", "nightfall snow dream stage 4", "nightfall snow dream start", "nightfall snow dream small");
        assertEquals(4, state.stage);
        // hiddenWalls is keyed by packed positions; BlockPos.of turns them back into the positions
        // of the sealed doorways.
        var sealed = state.hiddenWalls.keySet().stream().map(BlockPos::of).toList();
        assertFalse(sealed.isEmpty(), "doors sealed");
        assertTrue(sealed.stream().allMatch(p -> snow.getBlockState(p).is(Blocks.DARK_OAK_PLANKS)));
        // small maps a shadow's entity UUID to the key of its room. The first entry is enough to
        // check that a shadow stands inside its room's box.
        var shadow = state.small.entrySet().iterator().next();
        assertTrue(state.rooms.get(shadow.getValue()).box().isInside(snow.getEntity(shadow.getKey()).blockPosition()), "a shadow in its room");
        TestHost.run("nightfall snow dream stop");
        // Stopping must both empty hiddenWalls and put a DoorBlock back at every position that was
        // sealed.
        assertTrue(state.hiddenWalls.isEmpty() && sealed.stream().allMatch(p -> snow.getBlockState(p).getBlock() instanceof DoorBlock), "doors restored");
    }

    @Test
    void aMemberLeavingTheArenaFailsTheRun() throws Exception {
        ServerLevel snow = arena();
        DreamState state = DreamState.get(snow);
        // Lighting the hearth is what starts this run. Five ticks are enough for the state to
        // report running.
        TestHost.run("nightfall snow dream ignite", "nightfall snow dream start", "wait 5");
        assertTrue(state.running());
        // z 150 is 45 blocks from the arena spot, outside the arena, and five ticks later the run
        // has failed.
        TestHost.run("tp 0 74 150", "wait 5");
        assertEquals("FAILED", state.phase);
        // A failed run kills its members.
        assertFalse(TestHost.get().player.isAlive());
        TestHost.run("respawn");
    }

    @Test
    void aLitHearthStartsTheRunOnlyForALivingPlayerInTheArena() throws Exception {
        ServerLevel snow = arena();
        var player = TestHost.get().player;
        // The host keeps a dead player in its level through the death animation.
        player.setHealth(0.0F);
        // Forty ticks with the player dead leave the phase at PREP. After healing, the same wait
        // lets the lit hearth start the run.
        TestHost.run("nightfall snow dream ignite", "wait 40");
        assertEquals("PREP", DreamState.get(snow).phase);
        player.setHealth(player.getMaxHealth());
        TestHost.run("wait 40");
        assertTrue(DreamState.get(snow).running());
    }

    @Test
    void dreamCommandsAreRefusedOutsideTheSnowWorldOrWithoutARun() throws Exception {
        // Outside the snow world even status is refused, with an error line.
        assertTrue(TestHost.run("nightfall snow dream status").stream().anyMatch(l -> l.startsWith("[error]") && l.contains("text.nightfall.dream_commands.164")));
        arena();
        // Without a run, blackout and runner share one refusal message. Stage 5 is refused with a
        // different message.
        List<String> refused = TestHost.run("nightfall snow dream blackout", "nightfall snow dream runner", "nightfall snow dream stage 5");
        assertTrue(refused.get(0).startsWith("[error]") && refused.get(0).contains("text.nightfall.dream_commands.190"), refused.toString());
        assertTrue(refused.get(1).startsWith("[error]") && refused.get(1).contains("text.nightfall.dream_commands.190"));
        assertTrue(refused.get(2).startsWith("[error]") && refused.get(2).contains("text.nightfall.dream_commands.184"));
    }
}
