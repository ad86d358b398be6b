/*
 * Covers the snow world: entering through the server-driven entry transition, leaving to the saved
 * return point or to spawn, the cabin generator's terrain, and the status commands. enterSnow is
 * shared by the tests. It keeps ticking and polling the transition until the player is in the snow
 * level and no transition is active, and it collects every console line for phase checks. Cleanup
 * cancels any transition before leaving, so a half-finished entry cannot keep the player.
 */
package dev.nightfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nightfall.world.snow.SnowChunkGenerator;
import dev.nightfall.world.snow.SnowWorldgen;
import dev.nightfall.world.snow.dream.DreamState;
import dev.nightfall.world.transition.SnowEntryTransition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Entering and leaving the snow world, its entry transition and its generator. */
class SnowJobsTest {
    @BeforeEach
    void home() {
        TestHost.home();
    }

    @AfterEach
    void out() {
        TestHost.run("nightfall snow transition cancel", "nightfall snow leave");
        TestHost.home();
    }

    /** Lets ticks pass at the host's pace (the client's phases count real seconds) until the entry is over. */
    static List<String> enterSnow() throws InterruptedException {
        // One tick first, so the client's view follows a player moved without ticks (TestHost.home).
        List<String> out = new ArrayList<>(TestHost.run("wait 1", "nightfall snow enter", "wait 1"));
        // The loop runs until the transition is over and the player is in the snow level, capped
        // at 600 rounds. With the 20 ms sleep that is at least 12 seconds of waiting.
        for (int i = 0; i < 600 && (SnowEntryTransition.active(TestHost.get().player) || !SnowWorldgen.isSnow(TestHost.get().player.level())); i++) {
            out.addAll(TestHost.run("wait 1", "nightfall snow transition"));
            Thread.sleep(20);
        }
        return out;
    }

    @Test
    void snowEnterDriftsSinksAndRevealsThePlayerInTheCabin() throws Exception {
        List<String> out = enterSnow();
        var player = TestHost.get().player;
        assertEquals(SnowWorldgen.KEY, player.level().dimension());
        // The player must arrive within 8 blocks of (0.5, 0.5) on both axes.
        assertTrue(Math.abs(player.getX() - 0.5) <= 8 && Math.abs(player.getZ() - 0.5) <= 8, player.position().toString());
        // The phases the server went through: chunks and drift (2), sink (6), reveal (4), then idle after the client's ack.
        for (String phase : List.of("snow.entry.status[2,", "snow.entry.status[6,", "snow.entry.status[4,"))
            assertTrue(out.stream().anyMatch(l -> l.contains(phase)), phase + " in " + out);
        // The last polled status must be idle, after the client's acknowledgement.
        assertTrue(out.getLast().contains("snow.entry.idle"));
        // The dream arena was prepared on the host's mansion: its rooms were found.
        assertFalse(DreamState.get((ServerLevel) player.level()).rooms.isEmpty());
        // The leave goes back to where the entry started.
        TestHost.run("nightfall snow leave");
        assertEquals(Level.OVERWORLD, player.level().dimension());
        // The leave must return the player to within 1 block of x 0.5, where the entry started.
        assertEquals(0.5, player.getX(), 1.0);
    }

    @Test
    void theCabinGeneratorLaysForestRoadAndLamps() throws Exception {
        enterSnow();
        ServerLevel snow = TestHost.get().server.getLevel(SnowWorldgen.KEY);
        SnowChunkGenerator generator = (SnowChunkGenerator) snow.getChunkSource().getGenerator();
        int grass = 0;
        // Eleven samples along z 60, from x -40 to 40 in steps of 8. Each ground height must be
        // between 63 and 77, and at least one sample must be grass.
        for (int x = -40; x <= 40; x += 8) {
            int ground = generator.ground(x, 60);
            assertTrue(ground >= 63 && ground <= 77, "ground " + ground);
            if (snow.getBlockState(new BlockPos(x, ground, 60)).is(Blocks.GRASS_BLOCK)) grass++;
        }
        assertTrue(grass > 0);
        // At z 30 the road's x and its ground height must meet on gravel.
        assertTrue(snow.getBlockState(new BlockPos(generator.roadX(30), generator.ground(generator.roadX(30), 30), 30)).is(Blocks.GRAVEL));
        int lanterns = 0;
        // Scans x -12 to 12 and y 60 to 89 in the plane z 24, where exactly one lantern must
        // stand.
        for (int x = -12; x <= 12; x++)
            for (int y = 60; y < 90; y++)
                if (snow.getBlockState(new BlockPos(x, y, 24)).is(Blocks.LANTERN)) lanterns++;
        assertEquals(1, lanterns);
    }

    @Test
    void entryIsRefusedInsideCancelledOnRequestAndLeaveFallsBackToSpawn() throws Exception {
        List<String> started = TestHost.run("wait 1", "nightfall snow enter", "wait 2", "nightfall snow transition", "nightfall snow transition cancel",
                "nightfall snow transition");
        // The status taken two ticks into the entry is in phase 0 or 2. After the cancel it reads
        // idle, and the player is still in the overworld.
        assertTrue(started.get(started.size() - 2).contains("snow.entry.status[0,") || started.get(started.size() - 2).contains("snow.entry.status[2,"));
        assertTrue(started.getLast().contains("snow.entry.idle"));
        assertEquals(Level.OVERWORLD, TestHost.get().player.level().dimension());
        enterSnow();
        // Entering again while already in the snow world is refused with its own text key.
        assertTrue(TestHost.run("nightfall snow enter").getFirst().contains("text.nightfall.snow_commands.146"));
        // With no saved return, leave falls back to the overworld spawn.
        TestHost.get().player.getPersistentData().remove("NightfallSnowReturn");
        TestHost.run("nightfall snow leave");
        assertEquals(Level.OVERWORLD, TestHost.get().player.level().dimension());
        // A second leave, already in the overworld, must report at least one error line.
        assertFalse(TestHost.run("nightfall snow leave").stream().noneMatch(l -> l.startsWith("[error]")));
    }

    @Test
    void statusAndUnlockedReportTheSnowState() {
        assertTrue(TestHost.run("nightfall snow status").getFirst().contains("text.nightfall.snow_commands.147"));
        // The unlocked value is set to 3, read back, then put back to 1 for later tests.
        TestHost.run("nightfall snow unlocked 3");
        assertTrue(TestHost.run("nightfall snow unlocked").getFirst().contains("command.nightfall.unlocked[3]"));
        TestHost.run("nightfall snow unlocked 1");
    }
}
