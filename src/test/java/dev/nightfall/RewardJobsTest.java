/*
 * Runs each reward item through console commands on the shared host player and checks its effect
 * on the world: bomb damage and block breaking, pollution removal, the return to spawn, skipping
 * to night, ore outlines, and the NPC's trades. Every test starts from TestHost.home, and leave()
 * undoes what the tests leave behind (the mine, summoned mobs, cooldowns, effects, inventory, the
 * armor tag). That matters because the same player and world carry into the next test.
 */
package dev.nightfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nightfall.client.RewardEffects;
import dev.nightfall.npc.NightNpc;
import dev.nightfall.pollution.SlotPollution;
import dev.nightfall.reward.NightTrades;
import dev.nightfall.reward.RewardContent;
import dev.nightfall.world.mine.MineDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rewards, given and used from the console, and the NPC's trades. */
class RewardJobsTest {
    /**
     * Refetched before each test from TestHost.home.
     */
    private ServerPlayer player;
    /**
     * Mobs spawned by summon(), discarded after each test so they cannot be hit by a later test's
     * bomb.
     */
    private final java.util.List<Entity> summoned = new java.util.ArrayList<>();

    @BeforeEach
    void home() {
        player = TestHost.home().player;
    }

    @AfterEach
    void leave() {
        // The player leaves the mine before going home, while still in the mine where that command
        // applies.
        if (MineDimension.isMine(player.level())) TestHost.run("nightfall mine leave");
        summoned.forEach(Entity::discard);
        // A cooldown started in one test would block the next test's use. The nightfall item, for
        // one, is checked for its 20-tick cooldown.
        for (var item : java.util.List.of(RewardContent.DARK_BOMB, RewardContent.PIT_BOMB, RewardContent.BLACK_SPONGE,
                RewardContent.DARK_GIFT, RewardContent.NIGHTFALL, RewardContent.DARK_IRON))
            player.getCooldowns().removeCooldown(item.get());
        player.removeAllEffects();
        player.getInventory().clearContent();
        player.getPersistentData().remove("NightfallArmorRegen");
        TestHost.home();
    }

    private LivingEntity summon(ServerLevel level, String id, int x, int y, int z) {
        TestHost.run("summon " + id + " " + x + " " + y + " " + z);
        // The box is the block cell at (x, y, z) grown by 0.5 on each side, which catches the mob
        // just summoned at that corner. getFirst throws if nothing alive is found.
        LivingEntity entity = (LivingEntity) level.getEntities((Entity) null, new net.minecraft.world.phys.AABB(new BlockPos(x, y, z)).inflate(0.5), Entity::isAlive).getFirst();
        summoned.add(entity);
        return entity;
    }

    @Test
    void aDarkBombFliesBurstsOnAMobKillsWhatIsNearAndTheDeadDissolve() {
        ServerLevel level = player.serverLevel();
        // The target stands in the throw's path at z 6. The near cow is 2 blocks from it, and the
        // far cow is about 6.3 blocks away (dx 2, dz 6), outside the 3-block kill range.
        LivingEntity hit = summon(level, "wither_skeleton", 0, 64, 6);
        LivingEntity near = summon(level, "cow", 2, 64, 6);
        LivingEntity far = summon(level, "cow", 2, 64, 12);
        // Two bombs are given so that one stays in hand and the count proves exactly one was
        // thrown.
        TestHost.run("give Dev nightfall:dark_bomb 2", "use");
        Entity bomb = level.getEntities(RewardContent.BOMB.get(), Entity::isAlive).getFirst();
        assertEquals(1, player.getMainHandItem().getCount(), "one bomb thrown");
        TestHost.run("wait 1");
        // After one tick the bomb must already be past z 1.5, moving toward the mobs.
        assertTrue(bomb.position().z > 1.5, "it flies on its motion");
        TestHost.run("wait 5");
        assertTrue(bomb.isRemoved());
        assertFalse(hit.isAlive());
        assertFalse(near.isAlive(), "40 damage within 3 blocks");
        assertEquals(far.getMaxHealth(), far.getHealth());
        // dissolve with 0 gives a positive value for the killed mob and 0 for the unharmed cow.
        assertTrue(RewardEffects.dissolve(hit, 0) > 0, "the client dissolves the killed mob");
        assertEquals(0, RewardEffects.dissolve(far, 0));
    }

    @Test
    void aDarkBombSparesWhatAWallShieldsAndBurstsOnTheFirstBlock() {
        ServerLevel level = player.serverLevel();
        // A 5-wide, 3-high stone wall at z 5 stands between the player and the cow at z 6.
        TestHost.run("fill -2 64 5 2 66 5 stone");
        LivingEntity shielded = summon(level, "cow", 0, 64, 6);
        TestHost.run("give Dev nightfall:dark_bomb", "use", "wait 6");
        assertTrue(level.getEntities(RewardContent.BOMB.get(), Entity::isAlive).isEmpty(), "it burst on the wall");
        assertEquals(shielded.getMaxHealth(), shielded.getHealth());
        assertEquals(Blocks.STONE, level.getBlockState(new BlockPos(0, 65, 5)).getBlock(), "a dark bomb breaks no block");
        // The wall is removed again, since the world is shared with the other tests.
        TestHost.run("fill -2 64 5 2 66 5 air");
    }

    @Test
    void aPitBombMinesTheStoneAndOresWhereItLandsAndTheOresGoToTheThrower() {
        // startRun returns the previous unlocked value, which the finally block puts back even if
        // an assertion fails.
        int unlocked = MonsterJobsTest.startRun(1);
        ServerLevel mine = player.serverLevel();
        try {
            BlockPos ore = new BlockPos(0, -22, 6);
            TestHost.run("setblock 0 -22 6 deepslate_coal_ore", "give Dev nightfall:pit_bomb", "use", "wait 5");
            assertTrue(mine.getBlockState(ore).isAir());
            // A block two off in x and one up from the ore must also be air, so the blast reaches
            // beyond the ore itself.
            assertTrue(mine.getBlockState(new BlockPos(-2, -21, 6)).isAir(), "the deepslate around is mined");
            assertEquals(1, player.getInventory().countItem(Items.COBBLED_DEEPSLATE), "the ore went into the inventory");
            assertEquals(0, player.getInventory().countItem(RewardContent.PIT_BOMB.get()));
        } finally {
            TestHost.run("nightfall mine dungeon unlocked " + unlocked);
        }
    }

    @Test
    void theSpongeGiftNightfallAndDarkIronDoTheirWork() throws ReflectiveOperationException {
        // Three polluted slots are set up, and using the sponge must bring the count back to 0.
        TestHost.run("nightfall pollution add 3");
        assertEquals(3, SlotPollution.count(player));
        TestHost.run("give Dev nightfall:black_sponge", "use");
        assertEquals(0, SlotPollution.count(player));
        assertTrue(player.getMainHandItem().isEmpty(), "the sponge is used up");

        // The player is moved away from spawn first, so the gift's return is measurable. Each axis
        // must end within 1 block of the spawn block's centre.
        TestHost.run("tp 20 64 20", "give Dev nightfall:dark_gift", "use");
        BlockPos spawn = player.serverLevel().getSharedSpawnPos();
        assertEquals(spawn.getX() + 0.5, player.getX(), 1.0);
        assertEquals(spawn.getZ() + 0.5, player.getZ(), 1.0);
        assertTrue(player.getMainHandItem().isEmpty(), "the gift is used up");

        ServerLevel overworld = player.serverLevel();
        TestHost.run("give Dev nightfall:nightfall", "use");
        // Using the item sets the day time to 13000 modulo 24000.
        assertEquals(13000, overworld.getDayTime() % 24000);
        long first = overworld.getDayTime();
        TestHost.run("use");
        // A second use on the same tick changes nothing. After 20 ticks, a use moves the time
        // exactly one day ahead, to the next 13000.
        assertEquals(first, overworld.getDayTime(), "a 20-tick cooldown");
        TestHost.run("wait 20", "use");
        assertEquals(first + 24000, overworld.getDayTime(), "the next nightfall");
        assertEquals(1, player.getMainHandItem().getCount(), "the nightfall item is kept");
        player.getInventory().clearContent();

        // Dark iron: the client outlines the ores within 8 blocks while the effect lasts.
        TestHost.run("tp 300 64 300", "setblock 303 64 300 minecraft:deepslate_iron_ore", "setblock 300 62 304 minecraft:deepslate_coal_ore",
                "setblock 312 64 300 minecraft:deepslate_iron_ore", "give Dev nightfall:dark_iron", "use", "wait 1");
        // After one tick the effect has 6000 ticks left, give or take 1.
        assertEquals(6000, player.getEffect(RewardContent.ORE_SIGHT).getDuration(), 1);
        // The ore 3 blocks away and the one at dx 0, dy -2, dz 4 (about 4.5 blocks) are outlined.
        // The ore 12 blocks away is outside the 8-block reach.
        assertEquals(java.util.Set.of(new BlockPos(303, 64, 300), new BlockPos(300, 62, 304)), oreSight());
        player.removeEffect(RewardContent.ORE_SIGHT);
        TestHost.run("wait 1");
        // Once the effect is gone, one tick empties the outline set.
        assertEquals(java.util.Set.of(), oreSight());
    }

    /**
     * Reads the private static long array of packed positions in RewardEffects and unpacks each
     * entry with BlockPos.of.
     */
    private static java.util.Set<BlockPos> oreSight() throws ReflectiveOperationException {
        var field = RewardEffects.class.getDeclaredField("oreSight");
        field.setAccessible(true);
        return java.util.Arrays.stream((long[]) field.get(null)).mapToObj(BlockPos::of).collect(java.util.stream.Collectors.toSet());
    }

    @Test
    void nightfallWorksOnlyInTheOverworldAndKeepsTheItemWhenRefused() {
        MonsterJobsTest.enterMine();
        long time = player.getServer().overworld().getDayTime();
        TestHost.run("give Dev nightfall:nightfall", "use");
        // Inside the mine, the overworld time must stay where it was.
        assertEquals(time, player.getServer().overworld().getDayTime());
        // A refused use starts no cooldown and keeps the single item.
        assertFalse(player.getCooldowns().isOnCooldown(RewardContent.NIGHTFALL.get()));
        assertEquals(1, player.getInventory().countItem(RewardContent.NIGHTFALL.get()));
    }

    @Test
    void theNpcTradesAPhantomTorchOffersTheFangBookAndTheRecoveryChestplateRegeneratesInTheDark() {
        // A return home (dark gift, leaving the mine) asks the NPC to arrive; by day that request lapses after 100 ticks.
        TestHost.run("wait 101", "nightfall time night", "nightfall night spawn", "give Dev nightfall:black_slag_2", "interact", "wait 65");
        NightNpc npc = (NightNpc) player.serverLevel().getEntities(Nightfall.NIGHT_NPC.get(), Entity::isAlive).getFirst();
        // These three menu clicks must leave the phantom torch on the cursor.
        TestHost.run("menu 30", "menu 0", "menu 2");
        assertEquals(RewardContent.PHANTOM_TORCH.get(), player.containerMenu.getCarried().getItem());
        var fang = player.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(RewardContent.FANG);
        assertTrue(npc.getOffers().stream().anyMatch(offer -> offer.getResult().is(Items.ENCHANTED_BOOK)
                && EnchantmentHelper.getEnchantmentsForCrafting(offer.getResult()).getLevel(fang) == 1));
        // The cursor is emptied before closing, so the torch does not stay with the player for the
        // chestplate check.
        player.containerMenu.setCarried(net.minecraft.world.item.ItemStack.EMPTY);
        player.closeContainer();
        TestHost.run("nightfall night clear");

        player.getInventory().clearContent();
        // NightTrades.chest supplies the chestplate directly, and using it must equip it in the
        // chest slot.
        player.getInventory().add(NightTrades.chest(player.registryAccess()));
        TestHost.run("use");
        assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).is(RewardContent.BLACK_CHESTPLATE.get()), "worn");
        // A 3x3x3 air pocket is cut at y 50, and the player waits 40 ticks in it. The pocket is
        // refilled with stone afterwards.
        TestHost.run("fill -1 50 -1 1 52 1 air", "tp 0 50 0", "wait 40");
        assertTrue(player.hasEffect(MobEffects.REGENERATION), "dark_recovery in darkness");
        TestHost.run("fill -1 50 -1 1 52 1 stone");
    }
}
