/*
 * Keeps hell flower names in step with where the flower is. In hell, a flower marked as coming
 * from hell gets its translatable thought name back. Outside hell, the name is replaced once with
 * a garbled string seeded by the thought, and the flower is marked lost. process walks a stack and
 * the stacks inside its container and bundle components, to depth 4 and at most 4096 stacks per
 * call. Players are checked on login, dimension change and container open, and once a second; item
 * entities, container entities and other mobs are checked when they join a level and once a
 * second.
 */
package dev.nightfall.world.hell;

import dev.nightfall.i18n.Text;

import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.ContainerEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "nightfall")
public final class HellFlowerNames {
    /**
     * These are the custom-data keys: ORIGIN marks a flower from hell, LOST marks one already
     * garbled, and THOUGHT_ID holds the 1-based index into HellFlowers.THOUGHTS.
     */
    public static final String ORIGIN = "NightfallHellThought";
    public static final String LOST = "NightfallHellThoughtLost";
    public static final String THOUGHT_ID = "NightfallHellThoughtId";
    /**
     * Plain thought strings, so flowers named with raw text and lacking ORIGIN are still
     * recognised by their displayed name.
     */
    private static final Set<String> LEGACY = new HashSet<>(HellFlowers.THOUGHTS);
    /**
     * The garbled names draw their characters only from this pool.
     */
    private static final String GLYPHS = "\ufffd#%&@!?=+:/[]{}<>0123456789";

    /**
     * Sets ORIGIN and clears LOST, so a flower renamed through HellFlowers.name can be garbled
     * again after it leaves hell.
     */
    public static void stamp(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putBoolean(ORIGIN, true);
            tag.remove(LOST);
        });
    }

    /** Garbles a hell flower's name as if it had left hell. */
    public static boolean corrupt(ItemStack stack) {
        return process(stack, false);
    }

    /**
     * Returns whether the stack or any nested stack was changed in place; each top-level call gets
     * a fresh budget of 4096.
     */
    public static boolean process(ItemStack stack, boolean inHell) {
        return process(stack, inHell, 0, new int[]{4096});
    }

    private static boolean process(ItemStack stack, boolean inHell, int depth, int[] budget) {
        // The budget is a one-element array so the count is shared through the recursion. Because
        // of short-circuiting, empty stacks and stacks past depth 4 use no budget, while every
        // other visit costs one, changed or not.
        if (stack.isEmpty() || depth > 4 || budget[0]-- <= 0) {
            return false;
        }
        boolean changed = false;
        CustomData custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        Component custom_name = stack.get(DataComponents.CUSTOM_NAME);
        // Flowers marked LOST are skipped, so a garbled flower stays garbled even after it returns
        // to hell.
        if (stack.is(ItemTags.FLOWERS) && custom_name != null
                && !custom.contains(LOST)
                && (custom.contains(ORIGIN) || LEGACY.contains(custom_name.getString()))) {
            // A stored id outside 1..size falls back to looking up the displayed name; indexOf
            // returns -1 when nothing matches, which makes id 0.
            int id = custom.copyTag().getInt(THOUGHT_ID);
            if (id < 1 || id > HellFlowers.THOUGHTS.size()) {
                id = HellFlowers.THOUGHTS.indexOf(custom_name.getString()) + 1;
            }
            if (inHell) {
                // In hell the name is rewritten only when it isn't already the translatable key
                // for this id or the id tag is missing, so a correct flower reports no change.
                if (id > 0 && (!(custom_name.getContents() instanceof TranslatableContents translated)
                        || !translated.getKey().equals(HellFlowers.thoughtKey(id))
                        || !custom.contains(THOUGHT_ID))) {
                    HellFlowers.name(stack, id);
                    changed = true;
                }
            } else {
                // Seeding the Random from the thought text makes the garble deterministic: the
                // same thought always yields the same string.
                String source = id > 0 ? HellFlowers.THOUGHTS.get(id - 1) : custom_name.getString();
                Random random = new Random(source.hashCode() * 73471L + 23063L);
                StringBuilder out = new StringBuilder();
                // The length is the source's code point count clamped to 8..24; a 5-character
                // thought gives 8 glyphs, and a 30-character one gives 24.
                int length = Math.clamp(source.codePointCount(0, source.length()), 8, 24);
                for (int i = 0; i < length; i++) {
                    out.append(GLYPHS.charAt(random.nextInt(GLYPHS.length())));
                }
                stack.set(DataComponents.CUSTOM_NAME, Text.component(out.toString()));
                // Setting LOST stops the next pass from garbling or restoring this name.
                CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
                    tag.putBoolean(ORIGIN, true);
                    tag.putBoolean(LOST, true);
                });
                changed = true;
            }
        }
        ItemContainerContents container = stack.get(DataComponents.CONTAINER);
        if (container != null) {
            // Children are processed as copies and written back as a new component only when at
            // least one of them changed.
            List<ItemStack> items = container.stream().map(ItemStack::copy).toList();
            boolean children = false;
            for (ItemStack child : items) {
                children |= process(child, inHell, depth + 1, budget);
            }
            if (children) {
                stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
                changed = true;
            }
        }
        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) {
            // Bundle contents get the same treatment: copies are processed and written back only
            // on change.
            List<ItemStack> items = bundle.itemCopyStream().toList();
            boolean children = false;
            for (ItemStack child : items) {
                children |= process(child, inHell, depth + 1, budget);
            }
            if (children) {
                stack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(items));
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Inventory stacks are recorded by identity so a menu slot showing the same stack object isn't
     * processed twice. Any change marks the inventory and broadcasts both menus so the client sees
     * the new names.
     */
    public static void player(ServerPlayer player) {
        boolean inHell = HellDimension.isHell(player.level());
        boolean changed = false;
        Set<ItemStack> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            seen.add(stack);
            changed |= process(stack, inHell);
        }
        for (Slot slot : player.containerMenu.slots) {
            // Only the first 128 menu slots are checked.
            if (slot.index >= 128) {
                break;
            }
            ItemStack stack = slot.getItem();
            // seen.add returns false for a stack already handled through the inventory, which
            // skips it here.
            if (seen.add(stack) && process(stack, inHell)) {
                // Mark the slot whose stack was rewritten.
                slot.setChanged();
                changed = true;
            }
        }
        // The stack on the cursor sits in no slot, so it is checked on its own.
        changed |= process(player.containerMenu.getCarried(), inHell);
        if (changed) {
            player.getInventory().setChanged();
            player.inventoryMenu.broadcastChanges();
            player.containerMenu.broadcastChanges();
        }
    }

    private static void entity(Entity entity) {
        if (entity.level().isClientSide) {
            return;
        }
        // Skip container entities whose loot table has not been rolled yet.
        if (entity instanceof ContainerEntity loot && loot.getLootTable() != null) {
            return;
        }
        boolean inHell = HellDimension.isHell(entity.level());
        if (entity instanceof ItemEntity item) {
            // The item entity's stack is processed as a copy and set back only when it changed.
            ItemStack stack = item.getItem().copy();
            if (process(stack, inHell)) {
                item.setItem(stack);
            }
        } else if (entity instanceof Container container) {
            // A container entity has at most its first 54 slots checked, and each changed slot
            // marks the container.
            for (int i = 0; i < Math.min(54, container.getContainerSize()); i++) {
                if (process(container.getItem(i), inHell)) container.setChanged();
            }
        } else if (entity instanceof LivingEntity living && !(entity instanceof ServerPlayer)) {
            // Equipment of living entities that aren't players is edited in place; players are
            // handled by player instead.
            for (ItemStack stack : living.getAllSlots()) process(stack, inHell);
        }
    }

    @SubscribeEvent
    public static void changed(PlayerEvent.PlayerChangedDimensionEvent event) {
        // A dimension change triggers an immediate pass, so names switch as soon as the player
        // crosses rather than at the next once-a-second check.
        if (event.getEntity() instanceof ServerPlayer player) player(player);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) player(player);
    }

    @SubscribeEvent
    public static void opened(PlayerContainerEvent.Open event) {
        // Opening a container runs a pass at once, so the newly shown menu slots are checked right
        // away.
        if (event.getEntity() instanceof ServerPlayer player) player(player);
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // Once a second.
        if (event.getEntity() instanceof ServerPlayer player && player.tickCount % 20 == 0) player(player);
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        entity(event.getEntity());
    }

    @SubscribeEvent
    public static void items(EntityTickEvent.Post event) {
        // Each entity is checked once a second.
        if (event.getEntity().tickCount % 20 == 0) entity(event.getEntity());
    }

    private HellFlowerNames() {}
}
