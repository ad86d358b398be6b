/*
 * Exercises the mine dimension through the TestHost. It covers the real-time entry transition, the
 * mine and dungeon commands, and rounds started from the hearth with the chest's kit, including
 * their win, reward and trip home. It also covers bonus ores, damage from dark air, the mine map,
 * the centipede and the mine generator. setUp records the story Return tag, the unlock stage and
 * MineRun's pacing settings, then sets stage 1. tearDown sends the player home and writes those
 * values back, replaying each setting as a dungeon command, so one test's changes do not reach the
 * next.
 */
package dev.nightfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nightfall.client.DreamScareScreen;
import dev.nightfall.monster.centipede.CentipedeEntity;
import dev.nightfall.story.StoryProgress;
import dev.nightfall.world.mine.MineBonusOres;
import dev.nightfall.world.mine.MineCentipedeScare;
import dev.nightfall.world.mine.MineChunkGenerator;
import dev.nightfall.world.mine.MineCommands;
import dev.nightfall.world.mine.MineDimension;
import dev.nightfall.world.mine.MineMap;
import dev.nightfall.world.mine.MineMiningSpeed;
import dev.nightfall.world.mine.MineOrePowers;
import dev.nightfall.world.mine.MineProgress;
import dev.nightfall.world.mine.MineRun;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The abandoned mine, its transition, its round and rewards, its generator. */
class MineJobsTest {
    /**
     * Group 1 is the single digit after the random_events.070 key, read as the transition phase.
     * Group 2 is the number after mine_transition.156, read as chunks loaded. \W* allows any
     * non-word characters between the keys and the numbers.
     */
    private static final Pattern PHASE = Pattern.compile("random_events\\.070\\W*(\\d)\\W*text\\.nightfall\\.mine_transition\\.156\\W*(\\d+)");

    private ServerPlayer player;
    private ServerLevel mine;
    private CompoundTag storyReturn;
    private String settings;
    private int unlocked;

    @BeforeEach
    void setUp() {
        player = TestHost.home().player;
        mine = player.server.getLevel(MineDimension.KEY);
        storyReturn = StoryProgress.data(player).getCompound("Return").copy();
        unlocked = MineProgress.get(player.server).unlocked();
        MineRun run = MineRun.get(mine);
        // Stored as comma-separated command tails, such as warmup N, which tearDown splits and
        // replays one by one.
        settings = "warmup " + run.warmup + ",active " + run.active + ",rest " + run.rest + ",speed " + run.speed
                + ",dark_damage " + run.darkDamage;
        // One tick lets a level change made by an earlier test settle; the tests start at stage 1.
        TestHost.run("wait 1", "nightfall mine unlocked 1");
    }

    @AfterEach
    void tearDown() {
        TestHost.home();
        TestHost.run("nightfall mine unlocked " + unlocked, "wait 1");
        for (String setting : settings.split(",")) TestHost.run("nightfall mine dungeon " + setting);
        // The mine return tag is always dropped. The story Return tag is removed if it was empty
        // at setUp, since a missing compound copies as an empty one; otherwise it is put back.
        player.getPersistentData().remove("NightfallMineReturn");
        if (storyReturn.isEmpty()) StoryProgress.data(player).remove("Return");
        else StoryProgress.data(player).put("Return", storyReturn);
        // Closes any scare screen a test left open on the client.
        TestHost.get().client.setScreen(null);
    }

    /** Enters at the mine entry the way the transition's last step does. */
    private void enterMine() {
        // Skips the fade and chunk loading and places the player at the bottom centre of
        // MineRun.ENTRY.
        MineCommands.enterAt(player, mine, Vec3.atBottomCenterOf(MineRun.ENTRY));
    }

    private static boolean said(List<String> lines, String prefix, String key) {
        // The line must start with the given prefix, such as [chat] or [error], and contain the
        // key. An empty key therefore matches any line with that prefix.
        return lines.stream().anyMatch(line -> line.startsWith(prefix) && line.contains(key));
    }

    private String id(Item item) {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }

    private int count(String item) {
        // Adds up the stack counts of every inventory slot whose item id matches the given id.
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            if (id(player.getInventory().getItem(i).getItem()).equals(item)) n += player.getInventory().getItem(i).getCount();
        return n;
    }

    /** Starts a stage 1 round from the hearth with the chest's kit; the centipede comes without warmup. */
    private MineRun startRound() {
        enterMine();
        // Warmup 0 brings the centipede at once, and dark damage is turned off. The menu numbers
        // follow vanilla slot order: in a single chest, 54 and 55 are the first two hotbar slots,
        // after 27 chest and 27 inventory slots. In the three-slot hearth they are 30 and 31, and
        // 0 and 1 take the stone and the coal.
        TestHost.run("nightfall mine dungeon warmup 0", "nightfall mine dungeon dark_damage false",
                "useon -3 -23 -3", "menu 4", "menu 54", "menu 3", "menu 55",
                "useon -2 -23 -3", "menu 30", "menu 0", "menu 31", "menu 1", "wait 1");
        return MineRun.get(mine);
    }

    private String breakLine(BlockPos p) {
        return "break " + p.getX() + " " + p.getY() + " " + p.getZ();
    }

    // The client's fade, the chunk loads, the prepared round, the teleport and the reveal, in real time.
    @Test
    void mineEnterFadesLoadsTeleportsAndReveals() throws InterruptedException {
        // With an empty key, any error line at all fails the test.
        assertFalse(said(TestHost.run("nightfall mine enter"), "[error]", ""));
        TreeSet<Integer> phases = new TreeSet<>();
        int loaded = 0;
        // Wall-clock limit of 20 seconds, because the fade and chunk loading run in real time.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            List<String> status = TestHost.run("nightfall mine transition status");
            Matcher m = PHASE.matcher(String.join("\n", status));
            // The loop ends once the status no longer shows a phase and chunk count.
            if (!m.find()) break;
            phases.add(Integer.parseInt(m.group(1)));
            loaded = Math.max(loaded, Integer.parseInt(m.group(2)));
            TestHost.run("wait 1");
            // One server tick plus 50 ms of real time per pass lets the client side of the
            // transition move on.
            Thread.sleep(50);
        }
        assertTrue(said(TestHost.run("nightfall mine transition status"), "[chat]", "mine_transition.155"), "the reveal was acknowledged");
        // At least phases 0 and 2 must be seen along the way.
        assertTrue(phases.contains(0) && phases.contains(2), phases.toString());
        // loaded holds the highest chunk count seen, which must reach 25.
        assertEquals(25, loaded);
        assertEquals(MineDimension.KEY, player.level().dimension());
        assertEquals(-23.0, player.getY());
        assertEquals("PREP", MineRun.get(mine).phase);
        assertTrue(MineRun.get(mine).players.contains(player.getUUID()));
    }

    // The mine commands: a running transition refuses a second one and is cancelled; status; leave to the saved point.
    @Test
    void mineCommandsEnterCancelStatusAndLeave() {
        TestHost.run("tp 8 64 -6");
        // A second enter while the first transition is still running is refused.
        assertTrue(said(TestHost.run("nightfall mine enter", "nightfall mine enter"), "[error]", "mine_transition.153"));
        assertTrue(said(TestHost.run("nightfall mine transition cancel"), "[chat]", "mine_transition.158"));
        assertTrue(said(TestHost.run("nightfall mine transition status"), "[chat]", "mine_transition.155"));
        assertEquals(Level.OVERWORLD, player.level().dimension());

        enterMine();
        // A fresh mine reports PREP, 0, 15, stage 1 and no mob.
        assertTrue(said(TestHost.run("nightfall mine status"), "[chat]", "mine.nightfall.status[PREP, 0, 15, 1, -]"));
        assertTrue(said(TestHost.run("nightfall mine leave"), "[chat]", "mine_commands.145"));
        assertEquals(Level.OVERWORLD, player.level().dimension());
        // leave returns to the block centre of 8 64 -6, where the player stood before entering.
        assertEquals(new Vec3(8.5, 64, -5.5), player.position());
    }

    @Test
    void leavingWithoutASavedPointLandsAtSpawnAndOutsideTheMineIsRefused() {
        // leave in the overworld is refused with an error line.
        assertTrue(said(TestHost.run("nightfall mine leave"), "[error]", "mine_commands.143"));
        enterMine();
        player.getPersistentData().remove("NightfallMineReturn");
        TestHost.run("nightfall mine leave");
        assertEquals(Level.OVERWORLD, player.level().dimension());
        assertEquals(Vec3.atBottomCenterOf(player.server.overworld().getSharedSpawnPos()), player.position());
    }

    @Test
    void unlockingAStageSuppliesItsStonesToTheChest() {
        enterMine();
        // Unlocking stage 3 fills chest slots 7 and 8 with the tier 2 and tier 3 stones, and slot
        // 4 keeps the base stone.
        TestHost.run("nightfall mine unlocked 3");
        assertTrue(said(TestHost.run("nightfall mine dungeon unlocked"), "[chat]", "command.nightfall.unlocked[3]"));
        Container chest = (Container) mine.getBlockEntity(MineRun.CHEST);
        assertEquals("nightfall:dark_stone_2", id(chest.getItem(7).getItem()));
        assertEquals("nightfall:dark_stone_3", id(chest.getItem(8).getItem()));
        assertEquals("nightfall:dark_stone", id(chest.getItem(4).getItem()));
    }

    // The dungeon's settings and reports from inside the mine.
    @Test
    void dungeonCommandsReportAndSetThePacing() {
        enterMine();
        // The map and obstacle reports are checked before any setting changes.
        assertTrue(said(TestHost.run("nightfall mine dungeon map"), "[chat]", "mine.nightfall.map.status[true, 110, 110, 9]"));
        assertTrue(said(TestHost.run("nightfall mine dungeon obstacles"), "[chat]", "mine.nightfall.obstacles[0, 1]"));
        List<String> set = TestHost.run("nightfall mine dungeon warmup 5", "nightfall mine dungeon active 600",
                "nightfall mine dungeon rest 31", "nightfall mine dungeon speed 0.5", "nightfall mine dungeon dark_damage false");
        // warmup 5, active 600 and rest 31 appear in that order in the report, which ends in
        // 0.375.
        assertTrue(said(set, "[chat]", ", 5, 600, 31, 0.375]"), set.toString());
        assertTrue(said(set, "[chat]", "mine.nightfall.dark_damage[false]"));
        MineRun run = MineRun.get(mine);
        assertFalse(run.darkDamage);
        // run.speed stores the 0.5 exactly as it was given.
        assertEquals(0.5, run.speed);
        assertTrue(said(TestHost.run("nightfall mine dungeon creeper enabled false"), "[chat]", "mine.nightfall.creeper_status[false"));
        assertTrue(said(TestHost.run("nightfall mine dungeon creeper enabled true"), "[chat]", "mine.nightfall.creeper_status[true"));
    }

    @Test
    void theJumpscareReachesTheClientScreen() {
        TestHost.run("nightfall mine dungeon jumpscare", "wait 1");
        // One tick is enough for the jumpscare to reach the client and open DreamScareScreen.
        assertInstanceOf(DreamScareScreen.class, TestHost.get().client.screen);
    }

    // The kit from the chest into the hearth starts the round; 15 coal ores win; the slag claimed returns the player home.
    @Test
    void aRoundFromTheHearthIsWonClaimedAndReturnsHome() {
        enterMine();
        // The same kit moves as in startRound, but warmup and dark damage keep their current
        // settings.
        TestHost.run("useon -3 -23 -3", "menu 4", "menu 54", "menu 3", "menu 55",
                "useon -2 -23 -3", "menu 30", "menu 0", "menu 31", "menu 1", "wait 1");
        MineRun run = MineRun.get(mine);
        assertEquals("RUNNING", run.phase);
        // A running round places 60 coal ores.
        assertEquals(60, run.ores.size());
        List<String> lines = new ArrayList<>();
        // The ores are copied before breaking, since breaking may change run.ores. The first 15
        // are mined, which is the round's goal.
        for (long raw : List.copyOf(run.ores).subList(0, 15)) lines.add(breakLine(BlockPos.of(raw)));
        TestHost.run(lines.toArray(String[]::new));
        // Each ore broken gives one cobbled deepslate, so 15 blocks give 15.
        assertEquals(15, count("minecraft:cobbled_deepslate"));
        // The win is registered on the next tick, and it unlocks stage 2.
        TestHost.run("wait 1");
        assertEquals("WON", run.phase);
        assertEquals(2, MineProgress.get(player.server).unlocked());
        Container hearth = (Container) mine.getBlockEntity(MineRun.HEARTH);
        assertEquals("nightfall:black_slag", id(hearth.getItem(2).getItem()));
        TestHost.run("useon -2 -23 -3", "menu 2");
        // Claiming the slag from hearth slot 2 starts a 200-tick return, so 201 ticks later the
        // player is home.
        assertEquals(200, run.returnTicks);
        TestHost.run("wait 201");
        assertEquals(Level.OVERWORLD, player.level().dimension());
        assertEquals(1, count("nightfall:black_slag"));
    }

    @Test
    void theRoundNeedsAnUnlockedStoneAndCoalInTheHearth() {
        enterMine();
        // Without a kit in the hearth, start reports false.
        assertTrue(said(TestHost.run("nightfall mine dungeon start"), "[chat]", "mine.nightfall.start_result[false]"));
        TestHost.run("give Dev nightfall:dark_stone_2", "give Dev nightfall:black_coal", "useon -2 -23 -3", "menu 30", "menu 0");
        Container hearth = (Container) mine.getBlockEntity(MineRun.HEARTH);
        // Stage 1 is the only one unlocked, so the tier 2 stone is not taken into slot 0.
        assertTrue(hearth.getItem(0).isEmpty(), "a locked tier stays out of the hearth");
        // Coal alone in slot 1 does not start the round, and the phase stays PREP.
        TestHost.run("menu 30", "menu 31", "menu 1", "wait 1");
        assertEquals("PREP", MineRun.get(mine).phase);
    }

    @Test
    void unlitMineAirHurtsUntilATorchIsNear() {
        enterMine();
        // At 0 -23 -20 the air is unlit. After 20 ticks the player has lost 2 of 20 health.
        TestHost.run("nightfall mine dungeon dark_damage true", "tp 0 -23 -20", "wait 20");
        assertEquals(18.0F, player.getHealth());
        // With a torch in the next block, 40 more ticks cost nothing.
        TestHost.run("setblock 1 -23 -20 torch", "wait 40");
        assertEquals(18.0F, player.getHealth());
        // Removes the torch so later tests find the mine as generated.
        TestHost.run("setblock 1 -23 -20 air");
    }

    @Test
    void theMineMapBindsToTheFloorAndMarksThePlayer() {
        enterMine();
        TestHost.run("give Dev nightfall:mine_map", "wait 1");
        var mapId = player.getMainHandItem().get(DataComponents.MAP_ID);
        // The map given in the mine is the one MineMap binds to floor 0.
        assertEquals(MineMap.get(mine).mapId(mine, 0), mapId);
        List<MapDecorationType> marks = new ArrayList<>();
        for (MapDecoration d : mine.getMapData(mapId).getDecorations()) marks.add(d.type().value());
        // The only mark on it is the player marker.
        assertEquals(List.of(MapDecorationTypes.PLAYER.value()), marks);
    }

    @Test
    void bonusGoldGivesCoalSightAndMineIronCancelsADeathOnce() {
        enterMine();
        TestHost.run("nightfall mine unlocked 2", "give Dev nightfall:dark_stone_2", "give Dev nightfall:black_coal",
                "useon -2 -23 -3", "menu 30", "menu 0", "menu 31", "menu 1");
        assertTrue(said(TestHost.run("nightfall mine dungeon start"), "[chat]", "mine.nightfall.start_result[true]"));
        MineBonusOres bonus = MineBonusOres.get(mine);
        // The bonus report begins with the iron count, then the gold count.
        assertTrue(said(TestHost.run("nightfall mine dungeon bonus"), "[chat]",
                "mine.nightfall.bonus_status[" + bonus.iron.size() + ", " + bonus.gold.size() + ","));
        assertTrue(bonus.gold.size() >= 3 && !bonus.iron.isEmpty());
        TestHost.run(breakLine(BlockPos.of(bonus.gold.iterator().next())), breakLine(BlockPos.of(bonus.iron.iterator().next())));
        // Breaking one gold ore gives more than 1000 of coal sight.
        assertTrue(MineOrePowers.sightRemaining(player) > 1000);
        assertFalse(said(TestHost.run("nightfall mine dungeon bonus sight"), "[error]", ""));
        assertEquals(1, count("nightfall:mine_iron"));
        // A 1000-point kill is cancelled by the iron, which is used up, and health is left full.
        player.hurt(player.damageSources().genericKill(), 1000.0F);
        assertTrue(player.isAlive());
        assertEquals(player.getMaxHealth(), player.getHealth());
        assertEquals(0, count("nightfall:mine_iron"));
        // A second hit right afterwards is absorbed as well.
        player.hurt(player.damageSources().generic(), 5.0F);
        assertEquals(player.getMaxHealth(), player.getHealth(), "the shield holds for three seconds");
    }

    @Test
    void theCentipedeEnteringAnEmptyCartBlowsUpWithItAndRestsTheEncounter() {
        MineRun run = startRound();
        assertEquals("ACTIVE", run.encounter);
        // An ordinary removal would rest for the configured 5 s; only the cart's disruption rests for 30 s.
        TestHost.run("nightfall mine dungeon rest 5");
        CentipedeEntity centipede = (CentipedeEntity) mine.getEntity(run.mob);
        // The cart is spawned on the centipede's position so that it enters at once.
        Minecart cart = new Minecart(mine, centipede.getX(), centipede.getY(), centipede.getZ());
        assertTrue(mine.addFreshEntity(cart));
        TestHost.run("wait 1");
        assertTrue(cart.isRemoved() && centipede.isRemoved());
        assertEquals(null, run.mob);
        assertEquals("RESTING", run.encounter);
        assertEquals(599, run.encounterTicks, "a disrupted centipede rests the encounter for 30 s");
        TestHost.run("nightfall mine dungeon rest 30");
    }

    @Test
    void aLethalCentipedeBiteHoldsThePlayerForTheScareThenKills() {
        MineRun run = startRound();
        BlockPos at = mine.getEntity(run.mob).blockPosition();
        // Teleports onto the centipede so it chases and bites at once.
        TestHost.run("tp " + at.getX() + " " + at.getY() + " " + at.getZ());
        // Waits up to 300 ticks, one at a time, for the fatal bite to lock the player.
        for (int i = 0; i < 300 && !MineCentipedeScare.locked(player); i++) TestHost.run("wait 1");
        assertTrue(MineCentipedeScare.locked(player), "the centipede chased and bit to death");
        // The bite leaves exactly 1 health while the scare plays.
        assertEquals(1.0F, player.getHealth());
        assertInstanceOf(DreamScareScreen.class, TestHost.get().client.screen);
        // Twenty-seven ticks later the player is dead and the scare screen is gone.
        TestHost.run("wait 27");
        assertFalse(player.isAlive());
        assertEquals(null, TestHost.get().client.screen, "the scare ends with the death");
        TestHost.run("respawn", "wait 1");
    }

    @Test
    void oresBreakFifteenTimesTheirHardnessFasterOnlyDuringTheRound() {
        enterMine();
        TestHost.run("give Dev minecraft:stone_pickaxe");
        BlockPos ore = new BlockPos(0, -22, -20);
        var coal = Blocks.DEEPSLATE_COAL_ORE.defaultBlockState();
        // Outside a round, the speed on deepslate coal ore is 1.0.
        assertEquals(1.0F, player.getDigSpeed(coal, ore));
        startRound();
        // startRound emptied hotbar slot 0 into the hearth, so the pickaxe given now lands in the
        // selected slot.
        TestHost.run("slot 0", "give Dev minecraft:stone_pickaxe", "wait 5");
        // 4.5 is deepslate coal ore's hardness, so the expected speed is 4.5 × 15 = 67.5.
        assertEquals(4.5F * 15, player.getDigSpeed(coal, ore));
        // Plain deepslate keeps 1.0, because the bonus applies only to ores.
        assertEquals(1.0F, player.getDigSpeed(Blocks.DEEPSLATE.defaultBlockState(), ore), "only ores");
        assertTrue(MineMiningSpeed.clientEnabled.getAsBoolean(), "the HUD payload turns it on for the client");
    }

    // The generator fills a chunk between bedrock floor and roof, carving only the 9x9 hub.
    @Test
    void theMineGeneratorFillsDeepslateBetweenBedrockWithTheHub() {
        // Column 500 -500 lies far from the hub: bedrock at -64 and 21, deepslate between them,
        // and air from 22 to 31.
        for (int y = -64; y < 32; y++) {
            var state = mine.getBlockState(new BlockPos(500, y, -500));
            var expected = y == -64 || y == 21 ? Blocks.BEDROCK : y > 21 ? Blocks.AIR : Blocks.DEEPSLATE;
            assertTrue(state.is(expected), y + " " + state);
        }
        assertInstanceOf(MineChunkGenerator.class, mine.getChunkSource().getGenerator());
        var generator = mine.getChunkSource().getGenerator();
        // The hub's 9x9 spans -4 to 4, so column 4 -4 is its corner and 5 0 is the first column
        // outside it.
        NoiseColumn corner = generator.getBaseColumn(4, -4, mine, mine.getChunkSource().randomState());
        NoiseColumn outside = generator.getBaseColumn(5, 0, mine, mine.getChunkSource().randomState());
        // The hub is hollow only from -23 to -21, three blocks tall.
        for (int y = -23; y <= -21; y++) {
            assertTrue(corner.getBlock(y).isAir(), "hub " + y);
            assertTrue(outside.getBlock(y).is(Blocks.DEEPSLATE), "beside the hub " + y);
        }
        // Deepslate closes the hub's floor at -24 and its ceiling at -20, between bedrock at -64
        // and 21.
        assertTrue(corner.getBlock(-24).is(Blocks.DEEPSLATE) && corner.getBlock(-20).is(Blocks.DEEPSLATE));
        assertTrue(corner.getBlock(-64).is(Blocks.BEDROCK) && corner.getBlock(21).is(Blocks.BEDROCK));
    }
}
