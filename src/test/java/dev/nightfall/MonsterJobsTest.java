/*
 * Exercises the mod's monsters and moss through console commands, the way an operator would use
 * them. Each test sends command strings through TestHost.run, joins the returned lines with text,
 * and looks for message keys or values in that output. It then checks entities, blocks, cooldowns,
 * config values and saved data directly. Every test starts from TestHost.home(), which sets the
 * shared player field, and the after-each hook removes anything left in the mine. enterMine and
 * startRun put the player into the mine and into a running round. Tests that change config or
 * unlocked progress read the old value first and write it back at the end.
 */
package dev.nightfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nightfall.monster.centipede.CentipedeEntity;
import dev.nightfall.monster.creeperghost.CreeperGhost;
import dev.nightfall.monster.moss.MossData;
import dev.nightfall.monster.rearghost.RearGhostDirector;
import dev.nightfall.monster.rearghost.RearGhostEntity;
import dev.nightfall.reward.GuardianCentipede;
import dev.nightfall.reward.RewardContent;
import dev.nightfall.world.mine.MineCommands;
import dev.nightfall.world.mine.MineCreeperEncounter;
import dev.nightfall.world.mine.MineDimension;
import dev.nightfall.world.mine.MineProgress;
import dev.nightfall.world.mine.MineRun;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The centipede, the guardian centipede, the rear ghost, the creeper ghost and moss, from the console. */
class MonsterJobsTest {
    /**
     * Replaced before every test from TestHost.home(). Tests read its health, position, cooldowns
     * and inventory, while enterMine and startRun take their player from TestHost.get().
     */
    private ServerPlayer player;

    @BeforeEach
    void home() {
        player = TestHost.home().player;
    }

    @AfterEach
    void leave() {
        // Clears centipedes, rear ghosts and the mine visit only when the player is still in the
        // mine, so a test that fails midway does not leave monsters or the player there for the
        // next one.
        if (MineDimension.isMine(player.level())) TestHost.run("nightfall centipede clear", "nightfall rearghost clear", "nightfall mine leave");
        TestHost.home();
    }

    /**
     * Joins every output line into one string, so each check can search the whole answer of one or
     * several commands with a single contains call.
     */
    static String text(List<String> out) {
        return String.join("\n", out);
    }

    /** Puts the player in the mine at its entry, as the end of `nightfall mine enter` does (its fade runs on wall-clock time). */
    static ServerLevel enterMine() {
        var start = TestHost.get();
        ServerLevel mine = start.server.getLevel(MineDimension.KEY);
        // Calls enterAt directly, placing the player at the bottom centre of the entry block and
        // skipping the command's fade.
        MineCommands.enterAt(start.player, mine, Vec3.atBottomCenterOf(MineRun.ENTRY));
        // One tick passes before checking that the player's level is now the mine.
        TestHost.run("wait 1");
        assertTrue(MineDimension.isMine(start.player.level()));
        return mine;
    }

    /** Starts a mine round at the given stage, the hearth lit with that stage's stone and black coal; returns the unlocked stage to put back. */
    static int startRun(int stage) {
        ServerLevel mine = enterMine();
        // Read before it is raised, so the caller can restore it.
        int unlocked = MineProgress.get(mine.getServer()).unlocked();
        // Math.max never lowers progress: stage 3 with unlocked 1 sets 3, and stage 1 with
        // unlocked 4 keeps 4. The stone item is dark_stone for stage 1 and dark_stone_<stage>
        // otherwise, e.g. dark_stone_3. The hearth at -2 -23 -3 is used, and the menu steps fill
        // it with that stone and the black coal.
        TestHost.run("nightfall mine dungeon unlocked " + Math.max(stage, unlocked),
                "give Dev nightfall:" + (stage == 1 ? "dark_stone" : "dark_stone_" + stage), "give Dev nightfall:black_coal",
                "useon -2 -23 -3", "menu 30", "menu 0", "menu 31", "menu 1", "wait 1");
        // The lit hearth starts the round by itself; the command starts it when it has not yet.
        if (!MineRun.get(mine).running()) TestHost.run("nightfall mine dungeon start");
        // Both checks hold whichever path started the round, so a round that failed to start, or
        // started at another stage, fails here.
        assertTrue(MineRun.get(mine).running());
        assertEquals(stage, MineRun.get(mine).stage);
        // Closes the hearth menu that the menu steps left open.
        TestHost.get().player.closeContainer();
        return unlocked;
    }

    private static List<CentipedeEntity> centipedes(ServerLevel level) {
        // Keeps only living centipedes. The list may be empty, and callers that take getFirst on
        // an empty list fail with an exception.
        return level.getEntities(Nightfall.CENTIPEDE.get(), Entity::isAlive).stream().map(CentipedeEntity.class::cast).toList();
    }

    @Test
    void aCentipedeSpawnedInTheMineCrawlsToThePlayerBreaksATorchBitesAndIsCleared() {
        ServerLevel mine = enterMine();
        // Inside the 9x9 hub, whose floor every mine layout keeps.
        TestHost.run("setblock 2 -23 0 torch");
        // Spawned on the up face of the floor block at y -24, two blocks east of the torch at x 2,
        // so its crawl west toward the player passes the torch.
        assertTrue(text(TestHost.run("nightfall centipede spawn 4 -24 0 up")).contains("centipede_commands.342"));
        CentipedeEntity centipede = centipedes(mine).getFirst();
        Vec3 spawned = centipede.position();
        TestHost.run("wait 10");
        // Within ten ticks it must have moved more than 1.5 blocks toward smaller x.
        assertTrue(centipede.position().x < spawned.x - 1.5, "it crawled toward the player");
        assertTrue(mine.getBlockState(new BlockPos(2, -23, 0)).isAir(), "the torch on its way is broken");
        // Waits one tick at a time, at most 40 ticks, and stops at the first damage the player
        // takes.
        for (int i = 0; i < 40 && player.getHealth() >= player.getMaxHealth(); i++) TestHost.run("wait 1");
        assertTrue(player.getHealth() < player.getMaxHealth(), "it bit the player");
        // With AI off, the position must stay exactly equal over ten ticks.
        TestHost.run("nightfall centipede ai false");
        Vec3 frozen = centipede.position();
        TestHost.run("wait 10");
        assertEquals(frozen, centipede.position());
        // The clear report carries the count 1, the one centipede removed.
        assertTrue(text(TestHost.run("nightfall centipede clear")).contains("centipede_commands.345\uE0011"));
        assertTrue(centipedes(mine).isEmpty());
        // A bite of 20 or more is lethal: the mine holds it as the centipede scare and kills 26 ticks later.
        TestHost.run("wait 30", "respawn");
    }

    @Test
    void centipedeSettingsAnswerAndSpawnsAreRefusedOutsideTheMineByDayAndOnNoFace() {
        // Four read-only queries run together; one joined output must contain the keys from
        // status, model and sound.
        String status = text(TestHost.run("nightfall centipede status", "nightfall centipede model", "nightfall centipede sound",
                "nightfall centipede sound debug"));
        assertTrue(status.contains("centipede_commands.348") && status.contains("centipede_commands.353") && status.contains("centipede_sound_commands.408"));
        String debug = text(TestHost.run("nightfall centipede debug true"));
        assertTrue(debug.contains("centipede_debug.381"), "turning debug on prints a snapshot");
        assertTrue(text(TestHost.run("nightfall centipede sound volume 0.5")).contains("\uE0010.5"));
        assertTrue(text(TestHost.run("nightfall centipede sound enabled false")).contains("408\uE001false"));
        assertTrue(text(TestHost.run("nightfall centipede spawning false")).contains("344\uE001false"));
        // The settings are put back in one run afterwards, and the two config values are checked
        // to confirm the restore.
        TestHost.run("nightfall centipede enabled false");
        assertFalse(NightConfig.CENTIPEDE_ACTIVE.get());
        TestHost.run("nightfall centipede enabled true", "nightfall centipede spawning true", "nightfall centipede sound enabled true",
                "nightfall centipede sound volume 1.0", "nightfall centipede debug false");
        assertTrue(NightConfig.CENTIPEDE_ACTIVE.get() && NightConfig.CENTIPEDE_SPAWNING.get());

        // By day in the overworld the spawn is refused with key 340, and by night with the
        // mine-only story, so the day check answers before the mine check.
        assertTrue(text(TestHost.run("nightfall centipede spawn 0 63 3 up")).contains("[error] text.nightfall.centipede_commands.340"));
        TestHost.run("nightfall time night");
        assertTrue(text(TestHost.run("nightfall centipede spawn 0 63 3 up")).contains("[error] story.nightfall.mine_only"));
        enterMine();
        // Inside the mine, the face "sideways" also gets key 340, and a spawn at -22, in the air
        // above the floor, gets 341.
        assertTrue(text(TestHost.run("nightfall centipede spawn 0 -24 0 sideways")).contains("centipede_commands.340"));
        assertTrue(text(TestHost.run("nightfall centipede spawn 0 -22 0 up")).contains("centipede_commands.341"), "air is no face");
        // None of the refused spawns may have left a centipede.
        assertTrue(centipedes(player.serverLevel()).isEmpty());
    }

    @Test
    void theCentipedeScaleSummonsAGuardianThatHuntsAMonsterAndLeavesAfterItsTime() {
        ServerLevel overworld = player.serverLevel();
        // Using the scale by day in survival summons exactly one guardian.
        TestHost.run("give Dev nightfall:centipede_scale", "use");
        List<CentipedeEntity> guardians = centipedes(overworld);
        assertEquals(1, guardians.size());
        CentipedeEntity guardian = guardians.getFirst();
        assertTrue(GuardianCentipede.guardian(guardian));
        double distance = guardian.position().distanceTo(player.position());
        // It appears between 1.5 and 7.5 blocks from its owner.
        assertTrue(distance >= 1.5 && distance <= 7.5, "beside the owner: " + distance);
        assertTrue(player.getCooldowns().isOnCooldown(RewardContent.CENTIPEDE_SCALE.get()));
        // A second use during the item cooldown adds no guardian.
        TestHost.run("use");
        assertEquals(1, centipedes(overworld).size(), "the cooldown refuses a second one");
        TestHost.run("summon endermite 8 64 8");
        Entity endermite = overworld.getEntities(net.minecraft.world.entity.EntityType.ENDERMITE, Entity::isAlive).getFirst();
        // Eighty ticks are given for the guardian to reach and kill the endermite summoned at 8 64
        // 8.
        TestHost.run("wait 80");
        assertFalse(endermite.isAlive(), "the guardian killed the monster");
        TestHost.run("wait 2400");
        // After a further 2400 ticks the guardian must be gone.
        assertTrue(guardian.isRemoved(), "it leaves after 2400 ticks");
        // The cooldown is cleared both on the item and in the player's persistent data under
        // GuardianCentipede.COOLDOWN, so a later test can use the scale again.
        player.getCooldowns().removeCooldown(RewardContent.CENTIPEDE_SCALE.get());
        player.getPersistentData().remove(GuardianCentipede.COOLDOWN);
    }

    @Test
    void aGuardianLeavesAnimalsAloneAndACreativeOwnerHasNoCooldown() {
        ServerLevel overworld = player.serverLevel();
        // Night and creative mode together: the first use sets no item cooldown.
        TestHost.run("nightfall time night", "gamemode creative", "give Dev nightfall:centipede_scale", "use");
        assertFalse(player.getCooldowns().isOnCooldown(RewardContent.CENTIPEDE_SCALE.get()));
        TestHost.run("use", "summon cow 6 64 6");
        // The second use also summons, leaving two guardians.
        assertEquals(2, centipedes(overworld).size(), "by night, twice, without a cooldown");
        TestHost.run("wait 60");
        // After 60 ticks the one cow summoned at 6 64 6 is still alive.
        assertEquals(1, overworld.getEntities(net.minecraft.world.entity.EntityType.COW, Entity::isAlive).size());
        // Discards every cow, living or not, before the guardians are cleared.
        overworld.getEntities(net.minecraft.world.entity.EntityType.COW, e -> true).forEach(Entity::discard);
        TestHost.run("nightfall centipede clear", "gamemode survival");
        // The player's game mode is also set directly, next to the gamemode command.
        player.setGameMode(GameType.SURVIVAL);
    }

    @Test
    void aRearGhostAttachesInTheMinePutsOutATorchBehindTheCameraAndVanishesInLight() {
        // Saved so that the torch chance set to 1 below can be restored.
        double torchChance = NightConfig.REARGHOST_TORCH_CHANCE.get();
        ServerLevel mine = enterMine();
        assertTrue(text(TestHost.run("nightfall rearghost spawn")).contains("rear_ghost_commands.481"));
        RearGhostEntity ghost = RearGhostDirector.find(player);
        assertNotNull(ghost);
        // Being behind is checked as a smaller z than the player's.
        assertTrue(ghost.position().z < player.position().z, "behind the player");
        assertTrue(text(TestHost.run("nightfall rearghost age 120")).contains("463\uE001120"));
        assertTrue(text(TestHost.run("nightfall rearghost status")).contains("#" + ghost.getId()));
        assertTrue(text(TestHost.run("nightfall rearghost light")).contains("rear_ghost_commands.472"));
        // A torch chance of 1 makes every attempt succeed, and the torch at 2 -23 -2 is placed
        // where she can reach it.
        TestHost.run("nightfall rearghost torchchance 1", "setblock 2 -23 -2 torch");
        BlockPos torch = new BlockPos(2, -23, -2);
        // Polls every ten ticks, at most 30 times, so the torch has up to 300 ticks to go out.
        for (int i = 0; i < 30 && !mine.getBlockState(torch).isAir(); i++) TestHost.run("wait 10");
        assertTrue(mine.getBlockState(torch).isAir(), "the torch behind the camera was put out");
        // A torch at 0 -22 0 lights the ghost's place. After 99 ticks she remains, and two ticks
        // later she is gone, which brackets the 100-tick limit.
        TestHost.run("setblock 0 -22 0 torch", "wait 99");
        assertFalse(ghost.isRemoved());
        TestHost.run("wait 2");
        assertTrue(ghost.isRemoved(), "100 ticks in light 14 clear her");
        TestHost.run("setblock 0 -22 0 air", "nightfall rearghost torchchance " + torchChance);
        // Clear reports 0 because the light has already removed her.
        assertTrue(text(TestHost.run("nightfall rearghost clear")).contains("461\uE0010"));
    }

    @Test
    void aRearGhostIsRefusedOutsideTheMineInThirdPersonAndTwice() {
        double chance = NightConfig.REARGHOST_CHANCE.get();
        // Outside the mine the spawn is refused, and age with no ghost answers with key 462.
        assertTrue(text(TestHost.run("nightfall rearghost spawn")).contains("[error] \uE000story.nightfall.rearghost_mine_only"));
        assertTrue(text(TestHost.run("nightfall rearghost age 5")).contains("rear_ghost_commands.462"));
        // Chance and spawning are set first, so the status output must show spawning false
        // followed by chance 0.5. Both are restored on the next line.
        assertTrue(text(TestHost.run("nightfall rearghost chance 0.5", "nightfall rearghost spawning false", "nightfall rearghost status"))
                .contains("474\uE001false\uE000text.nightfall.rear_ghost_commands.475\uE0010.5"));
        TestHost.run("nightfall rearghost chance " + chance, "nightfall rearghost spawning true");
        enterMine();
        var options = TestHost.get().client.options;
        // In third person the spawn is refused with key 485. The finally block puts the camera
        // back to first person even when the check fails, so later tests do not run in third
        // person.
        options.setCameraType(CameraType.THIRD_PERSON_BACK);
        try {
            TestHost.run("wait 1");
            assertTrue(text(TestHost.run("nightfall rearghost spawn")).contains("rear_ghost_director.485"), "no first-person report");
        } finally {
            options.setCameraType(CameraType.FIRST_PERSON);
        }
        // Back in first person the first spawn succeeds, and a second while she is present is
        // refused with key 486.
        TestHost.run("wait 1", "nightfall rearghost spawn");
        assertTrue(text(TestHost.run("nightfall rearghost spawn")).contains("rear_ghost_director.486"));
    }

    @Test
    void aCreeperGhostOfAStageThreeRunTakesMossFreesItsPlaceAfterThreeHitsAndBlastsOnlyInSight() {
        // A stage-3 round. The finally block restores the unlocked stage startRun returned.
        int unlocked = startRun(3);
        ServerLevel mine = player.serverLevel();
        try {
            TestHost.run("nightfall mine dungeon creeper clear");
            // Five spawns succeed and a sixth is refused.
            for (int i = 0; i < 5; i++) assertTrue(text(TestHost.run("nightfall mine dungeon creeper spawn")).contains("start_result[true]"));
            assertTrue(text(TestHost.run("nightfall mine dungeon creeper spawn")).contains("start_result[false]"), "five is the stage-3 cap");
            CreeperGhost ghost = (CreeperGhost) mine.getEntities(Nightfall.CREEPER_GHOST.get(), Entity::isAlive).getFirst();
            // The moss command sets the first living ghost's moss stage to 2.
            TestHost.run("nightfall mine dungeon creeper moss 2");
            assertEquals(2, ghost.mossStage());
            // Brought into the open hub, five blocks from the player: within reach, out of its three-block trigger.
            ghost.teleportTo(player.getX() + 5, player.getY(), player.getZ());
            // Three attacks with eleven ticks between each, so each lands as a separate hit. It
            // survives two and is removed by the third.
            TestHost.run("attack", "wait 11", "attack", "wait 11");
            assertFalse(ghost.isRemoved());
            TestHost.run("attack");
            assertTrue(ghost.isRemoved(), "three hits within 100 ticks remove it");
            // The status shows four counted ghosts after one was removed, and a new spawn
            // succeeds.
            assertTrue(text(TestHost.run("nightfall mine dungeon creeper status")).contains("creeper_status[true, 4, "), "it no longer counts");
            assertTrue(text(TestHost.run("nightfall mine dungeon creeper spawn")).contains("start_result[true]"), "so a new one may come");

            // Clears the round's ghosts and spawns one fresh, which is moved two blocks east of
            // the player, inside its three-block trigger.
            TestHost.run("nightfall mine dungeon creeper clear", "nightfall mine dungeon creeper spawn");
            CreeperGhost primed = (CreeperGhost) mine.getEntities(Nightfall.CREEPER_GHOST.get(), Entity::isAlive).getFirst();
            primed.teleportTo(player.getX() + 2, player.getY(), player.getZ());
            // A stone wall between them: it does not see the player, so it does not prime.
            BlockPos wall = player.blockPosition().east();
            // A wall one block east of the player, two blocks high and three wide along z, from
            // z-1 to z+1.
            String fill = "fill " + wall.getX() + " " + wall.getY() + " " + (wall.getZ() - 1) + " " + wall.getX() + " " + (wall.getY() + 1) + " " + (wall.getZ() + 1);
            // Five ticks, so that its wandering keeps it within the three-block trigger.
            TestHost.run(fill + " minecraft:stone", "wait 5");
            // Fuse 0 means it has not primed behind the wall.
            assertEquals(0, primed.fuse());
            TestHost.run(fill + " minecraft:air");
            // Moved back to two blocks after the wall is removed, since its wandering may have
            // carried it off.
            primed.teleportTo(player.getX() + 2, player.getY(), player.getZ());
            TestHost.run("wait 15");
            // Still present after 15 ticks and removed at tick 16.
            assertFalse(primed.isRemoved(), "priming takes 16 ticks");
            TestHost.run("wait 1");
            assertTrue(primed.isRemoved(), "it blew up");
            // The blast must hurt the player, leaving at least half of maximum health.
            assertTrue(player.getHealth() < player.getMaxHealth() && player.getHealth() >= player.getMaxHealth() / 2, "hurt, at most half");
            assertFalse(MineCreeperEncounter.get(mine).actors.contains(primed.getUUID()), "the blast frees its place too");
        } finally {
            TestHost.run("nightfall mine dungeon unlocked " + unlocked);
        }
    }

    @Test
    void aCreeperGhostNeedsARunAtStageThree() {
        ServerLevel mine = enterMine();
        // With no round running, the spawn is refused.
        assertTrue(text(TestHost.run("nightfall mine dungeon creeper spawn")).contains("start_result[false]"), "no run");
        int unlocked = startRun(1);
        try {
            // A stage-1 round also refuses the spawn, and no ghost appears.
            assertTrue(text(TestHost.run("nightfall mine dungeon creeper spawn")).contains("start_result[false]"), "stage 1");
            assertTrue(mine.getEntities(Nightfall.CREEPER_GHOST.get(), Entity::isAlive).isEmpty());
        } finally {
            TestHost.run("nightfall mine dungeon unlocked " + unlocked);
        }
    }

    @Test
    void mossCommandsAnswerTheWandGoesToCreativePlayersAndGrowthIsRefusedByTheStory() {
        // Saved so the interval set to 10 can be restored at the end.
        int interval = NightConfig.MOSS_INTERVAL.get();
        assertTrue(text(TestHost.run("nightfall moss status")).contains("moss_commands.441"));
        assertTrue(text(TestHost.run("nightfall moss interval 10")).contains("432\uE00110"));
        // Spawning false clears MOSS_ENABLED in config, while pause is stored in the mine level's
        // MossData.
        TestHost.run("nightfall moss spawning false", "nightfall moss pause true");
        assertTrue(MossData.get(player.serverLevel()).paused);
        assertFalse(NightConfig.MOSS_ENABLED.get());
        // A survival player is refused the wand. In creative it is given, so one wand is in the
        // inventory after switching back.
        assertTrue(text(TestHost.run("nightfall moss wand")).contains("[error] text.nightfall.moss_commands.436"));
        TestHost.run("gamemode creative", "nightfall moss wand", "gamemode survival");
        assertEquals(1, player.getInventory().countItem(Nightfall.MOSS_WAND.get()));
        // Moss commands on the overworld block 0 63 0 answer with the mine-only story. Stage 0 is
        // accepted, but stage 2 is refused, so the stored stage stays 0.
        assertTrue(text(TestHost.run("nightfall moss inspect 0 63 0")).contains("449\uE001\uE000story.nightfall.mine_only"));
        assertTrue(text(TestHost.run("nightfall moss stage 0 63 0 0")).contains("moss_commands.450"));
        assertTrue(text(TestHost.run("nightfall moss stage 0 63 0 2")).contains("[error] \uE000story.nightfall.mine_only"));
        assertEquals(0, MossData.get(player.serverLevel()).stage(new BlockPos(0, 63, 0)));
        // Clear reports 0 removed.
        assertTrue(text(TestHost.run("nightfall moss clear")).contains("438\uE0010"));
        // The enabled command controls MOSS_ACTIVE, checked off and then on again after the
        // restore.
        TestHost.run("nightfall moss enabled false");
        assertFalse(NightConfig.MOSS_ACTIVE.get());
        TestHost.run("nightfall moss enabled true", "nightfall moss pause false", "nightfall moss spawning true", "nightfall moss interval " + interval);
        assertTrue(NightConfig.MOSS_ACTIVE.get() && NightConfig.MOSS_ENABLED.get());
        assertNotEquals(true, MossData.get(player.serverLevel()).paused);
        // The overworld block at 0 63 0 is still grass, so the refused commands changed nothing
        // there.
        assertEquals(Blocks.GRASS_BLOCK, player.serverLevel().getBlockState(new BlockPos(0, 63, 0)).getBlock());
    }
}
