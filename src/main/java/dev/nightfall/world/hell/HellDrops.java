/*
 * Rewrites drops in the hell dimension. Grass and ferns broken there drop black seeds in place of
 * wheat seeds, and broken flowers get a random hell thought name. Animals killed there lose all
 * their loot and, if mob loot is on, drop one random named flower instead. Both handlers run at
 * lowest priority, so they see the drop list after other handlers have changed it, and both return
 * early outside hell.
 */
package dev.nightfall.world.hell;

import dev.nightfall.Nightfall;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

@EventBusSubscriber(modid = "nightfall")
public final class HellDrops {
    /** Runs last among the event's handlers. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void block(BlockDropsEvent event) {
        ServerLevel level = event.getLevel();
        // Nothing is rewritten outside hell, and nothing is rewritten when the doBlockDrops rule
        // is off.
        if (!HellDimension.isHell(level) || !level.getGameRules().getBoolean(GameRules.RULE_DOBLOCKDROPS)) {
            return;
        }
        BlockState state = event.getState();
        boolean grass = state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS)
                || state.is(Blocks.FERN) || state.is(Blocks.LARGE_FERN);
        for (ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.getItem();
            if (grass && stack.is(Items.WHEAT_SEEDS)) {
                // The ItemEntity is reused and only its stack is swapped, keeping the count, so
                // three wheat seeds become three black seeds.
                drop.setItem(new ItemStack(Nightfall.BLACK_SEEDS.get(), stack.getCount()));
            } else if (state.is(BlockTags.FLOWERS) && stack.is(ItemTags.FLOWERS)) {
                // Both the broken block and the dropped item must be flowers, so other items a
                // flower block drops keep their own names; the name is set on the dropped stack in
                // place.
                HellFlowers.name(stack, level.random);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void animal(LivingDropsEvent event) {
        // Only Animal instances in a server-side hell level are handled; monsters and players keep
        // their normal drops.
        if (!(event.getEntity() instanceof Animal animal)
                || !(animal.level() instanceof ServerLevel level) || !HellDimension.isHell(level)) {
            return;
        }
        // Animals in hell drop nothing but a named flower.
        event.getDrops().clear();
        // The drops are cleared before this rule check, so with doMobLoot off a hell animal drops
        // nothing at all.
        if (!level.getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT)) {
            return;
        }
        ItemEntity drop = new ItemEntity(level, animal.getX(), animal.getY(), animal.getZ(),
                HellFlowers.randomFlower(level.random));
        // Gives the flower the standard pickup delay, so it can't be picked up on the tick it
        // appears.
        drop.setDefaultPickUpDelay();
        event.getDrops().add(drop);
    }

    private HellDrops() {}
}
