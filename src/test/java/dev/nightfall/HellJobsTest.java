/*
 * Exercises the Hell dimension end to end through the TestHost. It covers the enter, leave and
 * exit commands with their saved return point, the terrain generator, the fauna spawner,
 * head-infection stages sent to the client, Hell chickens, flower names and drops, the
 * kill-counting music, and animal retaliation. Each test runs command lines and then inspects the
 * server level, the player and entities directly. home() snapshots the player's persistent data
 * before each test. leaveAsFound() discards every animal and dropped item in Hell, turns fauna
 * back on and restores that snapshot key by key, so keys a test added or removed do not reach the
 * next test.
 */
package dev.nightfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nightfall.Nightfall;
import dev.nightfall.client.HellHeadPixels;
import dev.nightfall.world.hell.HellChunkGenerator;
import dev.nightfall.world.hell.HellDimension;
import dev.nightfall.world.hell.HellFlowers;
import dev.nightfall.world.hell.HellHeadInfection;
import dev.nightfall.world.hell.HellHeadStagePayload;
import dev.nightfall.world.hell.HellMusicPayload;
import dev.nightfall.world.hell.HellMusicState;
import dev.nightfall.world.hell.HellRetaliation;
import dev.nightfall.world.hell.HellWorldgen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.SinglePlayerStart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The /nightfall hell commands and the Hell world and its creatures, run through the host. */
class HellJobsTest {
    private SinglePlayerStart host;
    private ServerPlayer player;
    /**
     * A copy of the player's persistent data taken before each test. leaveAsFound writes it back
     * after the test.
     */
    private CompoundTag saved;

    @BeforeEach
    void home() {
        host = TestHost.home();
        player = host.player;
        saved = player.getPersistentData().copy();
    }

    @AfterEach
    void leaveAsFound() {
        // Inflating by 30000000 stretches the box past the world border on every side, so the
        // query catches every loaded animal in Hell, not only those near the player.
        for (Animal animal : hell().getEntitiesOfClass(Animal.class, player.getBoundingBox().inflate(30000000), a -> true)) animal.discard();
        for (ItemEntity item : hell().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(30000000), a -> true)) item.discard();
        TestHost.run("nightfall hell fauna enabled true");
        TestHost.home();
        CompoundTag data = player.getPersistentData();
        // The keys are copied first; removing entries while iterating the tag's live key set could
        // throw ConcurrentModificationException.
        for (String key : List.copyOf(data.getAllKeys())) data.remove(key);
        // Each value is copied so that the player's tags never share objects with the snapshot.
        for (String key : saved.getAllKeys()) data.put(key, saved.get(key).copy());
    }

    private ServerLevel hell() {
        return host.server.getLevel(HellDimension.KEY);
    }

    private static boolean said(List<String> lines, String key) {
        // Plain substring match: the key may sit anywhere in any line of the command's output.
        return lines.stream().anyMatch(line -> line.contains(key));
    }

    private <T extends Animal> T nearest(Class<T> type) {
        // Searches the level the player is in, within 8 blocks, for living animals of the given
        // type and takes the smallest squared distance. It throws NoSuchElementException when
        // there is none, which fails the test.
        return player.serverLevel().getEntitiesOfClass(type, player.getBoundingBox().inflate(8), Animal::isAlive).stream()
                .min((a, b) -> Double.compare(a.distanceToSqr(player), b.distanceToSqr(player))).orElseThrow();
    }

    /** The sky-door layer above a Hell column. */
    private int doorY(int x, int z) {
        // Scans upward from 122 to 135 inclusive and returns the lowest sky-door block in the
        // column. A column with no door fails the test instead of returning a value.
        for (int y = 122; y <= 135; y++) if (hell().getBlockState(new BlockPos(x, y, z)).is(HellWorldgen.SKY_DOOR.get())) return y;
        throw new AssertionError("no sky door above " + x + " " + z);
    }

    // ---- One run each through the host

    @Test
    void hellEnterLandsOnHellGrassAndLeaveGoesBackToTheSavedPoint() {
        // Starting at 12 64 -7 sets the return point. leave must then land at the block centre,
        // 12.5 64 -6.5.
        TestHost.run("tp 12 64 -7");
        List<String> told = TestHost.run("nightfall hell enter 500 -300", "nightfall hell status");
        assertTrue(HellDimension.isHell(player.level()));
        // The status output must include a line ending in the Hell dimension's id.
        assertTrue(said(told, "text.nightfall.hell_commands.113") && told.stream().anyMatch(l -> l.endsWith("nightfall:hell")), told.toString());
        // Allows up to 9 blocks from the requested x 500 and z -300 on each axis; z + 300 is the
        // offset from -300.
        assertTrue(Math.abs(player.getX() - 500) <= 9 && Math.abs(player.getZ() + 300) <= 9, player.position().toString());
        assertTrue(said(TestHost.run("nightfall hell leave"), "text.nightfall.hell_commands.121"));
        assertEquals(new Vec3(12.5, 64, -6.5), player.position());
        assertFalse(HellDimension.isHell(player.level()));
    }

    @Test
    void clickingASkyDoorInTheRoofSendsThePlayerToTheSavedReturnPoint() {
        TestHost.run("tp -20 64 31", "nightfall hell enter");
        // The door layer is found above the player's own column, because the player is moved under
        // it and clicks that same column.
        int door = doorY(player.getBlockX(), player.getBlockZ());
        // Moves the player three blocks below the door layer, keeping x and z, then clicks the
        // door block directly above.
        TestHost.run("tp ~ " + (door - 3) + " ~", "click " + player.getBlockX() + " " + door + " " + player.getBlockZ());
        assertFalse(HellDimension.isHell(player.level()));
        assertEquals(new Vec3(-19.5, 64, 31.5), player.position());
        // Going home through a sky door consumes the saved return tag.
        assertFalse(player.getPersistentData().contains("NightfallHellReturn"));
    }

    // ---- the Hell world and the ways in and out

    @Test
    void theHellGeneratorLaysGrassAt57To73UnderSkyDoorsAt122To135() {
        TestHost.run("nightfall hell enter");
        ServerLevel hell = hell();
        assertTrue(hell.getChunkSource().getGenerator() instanceof HellChunkGenerator);
        // The seed comes from the level's random state, so HellChunkGenerator.ground can be
        // compared with the blocks that were actually generated.
        long seed = HellChunkGenerator.seed(hell.getChunkSource().randomState());
        assertTrue(hell.getBlockState(player.blockPosition().below()).is(Blocks.GRASS_BLOCK));
        // Samples a 9 by 9 grid, every 6 blocks from -24 to 24 on both axes. At each point the
        // generator's own ground height must match the grass found in the world.
        for (int x = -24; x <= 24; x += 6) {
            for (int z = -24; z <= 24; z += 6) {
                int ground = HellChunkGenerator.ground(seed, x, z);
                int door = doorY(x, z);
                assertTrue(ground >= 57 && ground <= 73, "ground " + ground);
                assertTrue(hell.getBlockState(new BlockPos(x, ground, z)).is(Blocks.GRASS_BLOCK));
                // Only ground + 2 is required to be air; the block right above the grass is left
                // unchecked.
                assertTrue(hell.getBlockState(new BlockPos(x, ground + 2, z)).isAir());
                // Dark oak planks sit directly above the door layer, and bedrock lies at y 0.
                assertTrue(hell.getBlockState(new BlockPos(x, door + 1, z)).is(Blocks.DARK_OAK_PLANKS));
                assertTrue(hell.getBlockState(new BlockPos(x, 0, z)).is(Blocks.BEDROCK));
            }
        }
    }

    @Test
    void enterIsBoundedAndLeaveOrExitNeedHellAndFallBackToSpawn() {
        // 40000000 exceeds the argument's upper bound of 29999800, so the argument parser rejects
        // it and the player never leaves the overworld.
        assertTrue(said(TestHost.run("nightfall hell enter 40000000 0"), "must not be more than 29999800"));
        assertFalse(HellDimension.isHell(player.level()));
        assertTrue(said(TestHost.run("nightfall hell leave"), "text.nightfall.hell_commands.119"));
        // exit outside Hell prints nothing at all.
        assertTrue(TestHost.run("nightfall hell exit").isEmpty());
        // A saved point in a level that does not exist is refused; with nothing saved, leave goes to the overworld spawn.
        TestHost.run("tp 40 64 40", "nightfall hell enter");
        // getCompound returns the stored tag because entering just wrote it, so this edit changes
        // the player's real return point.
        player.getPersistentData().getCompound("NightfallHellReturn").putString("Dimension", "nightfall:gone");
        assertTrue(said(TestHost.run("nightfall hell leave"), "text.nightfall.hell_commands.120"));
        player.getPersistentData().remove("NightfallHellReturn");
        TestHost.run("nightfall hell leave");
        BlockPos spawn = host.server.overworld().getSharedSpawnPos();
        // With no saved point, leave lands at the bottom centre of the overworld's shared spawn.
        assertEquals(Vec3.atBottomCenterOf(spawn), player.position());
        // exit says so on the action bar and goes to the saved point.
        TestHost.run("tp 40 64 40", "nightfall hell enter");
        // exit reports on the action bar rather than in chat, then lands at the point saved on
        // entry, 40.5 64 40.5.
        assertTrue(said(TestHost.run("nightfall hell exit"), "[actionbar] text.nightfall.hell_door_exit.131"));
        assertEquals(new Vec3(40.5, 64, 40.5), player.position());
    }

    // ---- fauna

    @Test
    void faunaTryPlacesAnimalsOnGrass24To64BlocksAwayUnlessTheGateIsShut() {
        TestHost.run("nightfall hell enter 3000 3000");
        // The fauna status output must show the spawner as on.
        assertTrue(said(TestHost.run("nightfall hell fauna"), "true；OK"));
        int placed = 0;
        // performCommand returns the command's result, which here is the number of animals placed.
        // Up to five tries are made because a single try may place none.
        for (int i = 0; i < 5 && placed == 0; i++) placed = host.server.getCommands().performCommand(player.createCommandSourceStack(), "nightfall hell fauna try");
        assertTrue(placed > 0);
        List<Animal> animals = hell().getEntitiesOfClass(Animal.class, player.getBoundingBox().inflate(96), Animal::isAlive);
        // Every living animal within 96 blocks must be one just placed, so the count must equal
        // the total from the tries.
        assertEquals(placed, animals.size());
        for (Animal animal : animals) {
            double distance = Math.sqrt(animal.distanceToSqr(player));
            // Each animal must lie more than 24 and at most 64.5 blocks from the player, standing
            // on grass.
            assertTrue(distance > 24 && distance <= 64.5, "distance " + distance);
            assertTrue(hell().getBlockState(animal.blockPosition().below()).is(Blocks.GRASS_BLOCK));
        }
        TestHost.run("nightfall hell fauna enabled false");
        List<String> told = TestHost.run("nightfall hell fauna try");
        // With the gate shut, a try places 0 and gives one reason.
        assertTrue(said(told, "0；\uE000text.nightfall.hell_fauna.133"), told.toString());
        TestHost.run("nightfall hell leave");
        // Back outside Hell, with the gate open again, a try still places 0 and gives a different
        // reason.
        assertTrue(said(TestHost.run("nightfall hell fauna enabled true", "nightfall hell fauna try"), "0；\uE000text.nightfall.hell_fauna.132"));
    }

    @Test
    void infectionSetsTheNearestHellAnimalsStageForTheClientAndZeroGoesBackToItsOwn() {
        List<HellHeadStagePayload> received = new ArrayList<>();
        Consumer<HellHeadStagePayload> handler = HellHeadStagePayload.clientHandler;
        // Wraps the client handler so every payload is recorded and still handled. The finally
        // block puts the original back for later tests.
        HellHeadStagePayload.clientHandler = payload -> { received.add(payload); handler.accept(payload); };
        try {
            TestHost.run("nightfall hell enter");
            // With no animal summoned yet, the command answers with message 104.
            assertTrue(said(TestHost.run("nightfall hell fauna infection 2"), "text.nightfall.hell_commands.104"));
            TestHost.run("summon sheep ~ ~ ~3", "summon sheep ~ ~ ~9");
            // The sheep summoned 3 blocks away is nearer than the one at 9 blocks, and the command
            // is expected to act on it.
            Animal sheep = nearest(Animal.class);
            // For a natural stage of 0 to 3, natural % 3 + 1 always gives a different stage from 1
            // to 3 (for example 2 gives 3 and 3 gives 1), so the change can be seen.
            int stage = HellHeadInfection.natural(sheep) % 3 + 1;
            assertTrue(said(TestHost.run("nightfall hell fauna infection " + stage), "105\uE001" + stage));
            assertEquals(stage, HellHeadInfection.stage(sheep));
            assertEquals(sheep.getUUID(), received.getLast().entity());
            // HellHeadPixels reads the stage on the client side, so this checks that the payload
            // arrived and was applied.
            assertEquals(stage, HellHeadPixels.stage(sheep));
            TestHost.run("nightfall hell fauna infection 0");
            assertEquals(HellHeadInfection.natural(sheep), HellHeadPixels.stage(sheep));
            // Stage 0 removes the stored override, and the client falls back to the sheep's
            // natural stage.
            assertFalse(sheep.getPersistentData().contains(HellHeadInfection.KEY));
        } finally {
            HellHeadStagePayload.clientHandler = handler;
        }
    }

    @Test
    void aHellChickenCrawlsLaysNoEggsAndSoundsLikeHell() {
        // This half runs in the overworld as a control for the Hell chicken below.
        TestHost.run("tp 230 64 -170", "summon chicken ~ ~ ~2", "wait 1");
        Chicken home = nearest(Chicken.class);
        // With eggTime at 1, the next tick makes an ordinary chicken lay.
        home.eggTime = 1;
        TestHost.run("wait 1");
        List<ItemEntity> eggs = host.server.overworld().getEntitiesOfClass(ItemEntity.class, home.getBoundingBox().inflate(1), e -> e.getItem().is(Items.EGG));
        assertEquals(1, eggs.size());
        eggs.forEach(ItemEntity::discard);
        TestHost.run("attack");
        home.discard();
        // The chicken is discarded first; the sound was already recorded by the attack.
        assertEquals("minecraft:entity.chicken.hurt", host.server.overworld().playedSounds.getLast().getLocation().toString());

        TestHost.run("nightfall hell enter", "summon chicken ~ ~ ~2", "wait 1");
        Chicken chicken = nearest(Chicken.class);
        chicken.eggTime = 1;
        // A Hell chicken gets three ticks with eggTime at 1.
        TestHost.run("wait 3");
        assertEquals(0.0, chicken.getAttributeValue(Attributes.MOVEMENT_SPEED));
        assertEquals(0.0, chicken.getAttributeValue(Attributes.JUMP_STRENGTH));
        // The 0.75 width is checked exactly on the Hell chicken.
        assertEquals(0.75F, chicken.getBbWidth());
        // Its egg timer is above zero again, yet no egg item lies near it.
        assertTrue(chicken.eggTime > 0);
        assertTrue(hell().getEntitiesOfClass(ItemEntity.class, chicken.getBoundingBox().inflate(1), e -> e.getItem().is(Items.EGG)).isEmpty());
        TestHost.run("attack");
        assertEquals("nightfall:hell_animal.entity.chicken.hurt", hell().playedSounds.getLast().getLocation().toString());
        // voice cow plays the Hell cow's ambient sound, even though the nearby animal is a
        // chicken.
        TestHost.run("nightfall hell fauna voice cow");
        assertEquals("nightfall:hell_animal.entity.cow.ambient", hell().playedSounds.getLast().getLocation().toString());
        // An unknown animal name is refused with message 109.
        assertTrue(said(TestHost.run("nightfall hell fauna voice zebra"), "text.nightfall.hell_commands.109"));
        assertTrue(said(TestHost.run("nightfall hell fauna form"), "107\uE001true"));
    }

    // ---- drops and flower names

    @Test
    void hellFlowersKeepTheirThoughtInHellAndLoseItForGoodOutside() {
        // The drops sample puts a flower in inventory slot 0 and black seeds in slot 1.
        TestHost.run("nightfall hell enter", "nightfall hell drops sample");
        ItemStack flower = player.getInventory().getItem(0);
        assertTrue(flower.is(net.minecraft.tags.ItemTags.FLOWERS));
        assertEquals(Nightfall.BLACK_SEEDS.get(), player.getInventory().getItem(1).getItem());
        TranslatableContents name = (TranslatableContents) flower.get(DataComponents.CUSTOM_NAME).getContents();
        // While in Hell, the name is a translation key of the form flower.nightfall.thought
        // followed by exactly three digits.
        assertTrue(name.getKey().matches("flower\\.nightfall\\.thought\\.\\d{3}"), name.getKey());
        // Twenty ticks in Hell leave the key unchanged.
        TestHost.run("wait 20");
        assertEquals(name.getKey(), ((TranslatableContents) flower.get(DataComponents.CUSTOM_NAME).getContents()).getKey());

        TestHost.run("nightfall hell leave");
        // The garbled text is kept so it can be compared after returning to Hell.
        String garbled = flower.get(DataComponents.CUSTOM_NAME).getString();
        assertFalse(flower.get(DataComponents.CUSTOM_NAME).getContents() instanceof TranslatableContents);
        // Besides the plain-text name, the item's custom data now carries the lost mark.
        assertTrue(flower.get(DataComponents.CUSTOM_DATA).copyTag().getBoolean("NightfallHellThoughtLost"));
        // The mark stops every later pass, Hell's included (HellFlowerNames: "LOST stops later passes").
        TestHost.run("nightfall hell enter", "wait 20");
        assertEquals(garbled, flower.get(DataComponents.CUSTOM_NAME).getString());
    }

    @Test
    void hellGrassDropsBlackSeedsAndHellFlowersDropNamed() {
        TestHost.run("nightfall hell enter");
        // Short grass goes one block east of the player and a poppy one block west, both at the
        // player's height.
        TestHost.run("setblock ~1 ~ ~ minecraft:short_grass", "setblock ~-1 ~ ~ minecraft:poppy");
        BlockPos at = player.blockPosition();
        TestHost.run("break " + (at.getX() + 1) + " " + at.getY() + " " + at.getZ(), "break " + (at.getX() - 1) + " " + at.getY() + " " + at.getZ());
        // Collects every dropped stack within 3 blocks once both blocks are broken.
        List<ItemStack> drops = hell().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(3), e -> true).stream().map(ItemEntity::getItem).toList();
        assertTrue(drops.stream().anyMatch(s -> s.is(Nightfall.BLACK_SEEDS.get())));
        // In Hell no wheat seeds may drop.
        assertTrue(drops.stream().noneMatch(s -> s.is(Items.WHEAT_SEEDS)));
        // The poppy must carry a thought name as a translation key.
        assertTrue(drops.stream().anyMatch(s -> s.is(Items.POPPY) && s.get(DataComponents.CUSTOM_NAME) != null
                && s.get(DataComponents.CUSTOM_NAME).getContents() instanceof TranslatableContents t && t.getKey().startsWith("flower.nightfall.thought.")));
        // Outside Hell grass keeps its wheat seeds.
        TestHost.run("nightfall hell leave", "setblock ~1 ~ ~ minecraft:short_grass");
        at = player.blockPosition();
        TestHost.run("break " + (at.getX() + 1) + " " + at.getY() + " " + at.getZ());
        List<ItemEntity> home = host.server.overworld().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(3), e -> true);
        assertTrue(home.stream().anyMatch(e -> e.getItem().is(Items.WHEAT_SEEDS)));
        // The overworld drops are discarded here because leaveAsFound only clears items in Hell.
        home.forEach(ItemEntity::discard);
    }

    // ---- music

    @Test
    void musicCountsHellAnimalKillsUpToThreeAndTellsTheClient() {
        List<HellMusicPayload> received = new ArrayList<>();
        Consumer<HellMusicPayload> handler = HellMusicPayload.clientHandler;
        // Same wrapping as the infection test: each payload is recorded, then passed to the real
        // handler.
        HellMusicPayload.clientHandler = payload -> { received.add(payload); handler.accept(payload); };
        try {
            TestHost.run("nightfall hell enter");
            // Setting 2 kills reports 2 of a maximum of 3 and sends the count to the client.
            assertTrue(said(TestHost.run("nightfall hell music kills 2"), "123\uE0012/3"));
            assertEquals(2, received.getLast().kills());
            assertTrue(said(TestHost.run("nightfall hell music reset"), "123\uE0010/3"));
            assertEquals(0, received.getLast().kills());
            // 4 is above the argument's upper bound of 3 and is refused.
            assertTrue(said(TestHost.run("nightfall hell music kills 4"), "must not be more than 3"));
            List<ItemStack> drops = new ArrayList<>();
            // Four chickens die to four hits each. The count goes 1, 2, 3 and stays at 3 on the
            // fourth kill, since Math.min(4, 3) is 3.
            for (int kill = 1; kill <= 4; kill++) {
                TestHost.run("summon chicken ~ ~ ~1");
                Chicken chicken = nearest(Chicken.class);
                for (int hit = 0; hit < 4; hit++) TestHost.run("attack");
                assertFalse(chicken.isAlive());
                assertEquals(Math.min(kill, 3), HellMusicState.kills(player));
                // Drops are collected and discarded after each kill, so the next kill's pickup
                // sees only its own drop.
                for (ItemEntity drop : hell().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(3), e -> true)) {
                    drops.add(drop.getItem());
                    drop.discard();
                }
            }
            assertEquals(3, received.getLast().kills());
            assertTrue(said(TestHost.run("nightfall hell music"), "3/3；\uE000text.nightfall.hell_commands.124"));
            // A Hell animal drops a named flower and nothing else.
            assertEquals(4, drops.size());
            assertTrue(drops.stream().allMatch(s -> HellFlowers.TYPES.stream().anyMatch(b -> s.is(b.asItem())) && s.get(DataComponents.CUSTOM_NAME) != null));
        } finally {
            HellMusicPayload.clientHandler = handler;
        }
    }

    // ---- retaliation

    @Test
    void retaliationTurnsACowThatChargesHitsOnceAndDiesWithoutKillCredit() throws Exception {
        TestHost.run("nightfall hell enter");
        // With no animal near, the trigger answers with message 102.
        assertTrue(said(TestHost.run("nightfall hell retaliation trigger"), "text.nightfall.hell_commands.102"));
        // The cow is summoned 3 blocks east and 1 block north, and the kill count is reset, so the
        // later check that it stays 0 only concerns this cow.
        TestHost.run("summon cow ~3 ~ ~-1", "nightfall hell music reset");
        Cow cow = nearest(Cow.class);
        // A blow may reach 21.5: the player gets the room to live through it for this test.
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(40.0);
        player.setHealth(40.0F);
        try {
            // With the cow in reach, the trigger prints nothing.
            assertTrue(TestHost.run("nightfall hell retaliation trigger").isEmpty());
            TestHost.run("wait 6");
            assertEquals(40.0F, player.getHealth());
            // Six ticks in, the player is unhurt, but the cow has turned away from its spawn yaw
            // of 0.
            assertNotEquals(0.0F, cow.getYRot());
            // After 38 more ticks the cow has charged, hit once and died.
            TestHost.run("wait 38");
            assertFalse(cow.isAlive());
            float hit = 40.0F - player.getHealth();
            // The single blow must fall between 7.5 and 21.5 points of health.
            assertTrue(hit >= 7.5F && hit <= 21.5F, "hit " + hit);
            // The cow's death does not count as a Hell animal kill for the music.
            assertEquals(0, HellMusicState.kills(player));
        } finally {
            // Restores the default 20 health even if an assertion above failed.
            player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0);
            player.setHealth(20.0F);
        }
        // Milking and shearing report the harvest, as the two mixins do; one harvest in four starts it.
        TestHost.run("summon sheep ~3 ~ ~1");
        Sheep sheep = nearest(Sheep.class);
        // At one harvest in four, the chance that 100 harvests never start retaliation is 0.75 to
        // the power 100, about 3 in 10 to the power 13.
        for (int i = 0; i < 100 && !HellRetaliation.active(sheep); i++) HellRetaliation.harvest(sheep, player);
        assertTrue(HellRetaliation.active(sheep));
        sheep.discard();
    }
}
