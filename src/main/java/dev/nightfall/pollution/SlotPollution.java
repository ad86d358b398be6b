/*
 * Tracks which of the 27 main inventory slots each player has blocked, storing a bit mask, the
 * order slots were added and a config epoch in the player's persistent data. Commands call add and
 * remove, which edit the mask, save it with write and push it to the client with sync. On the
 * server a stored mask counts only while the feature is active and its epoch equals the configured
 * one, so raising the epoch voids every saved mask at once. Event handlers run sanitize on login,
 * respawn and both phases of each tick, dropping any item found in a blocked slot. They resync on
 * login, respawn, dimension change and every 20 ticks.
 */
package dev.nightfall.pollution;

import dev.nightfall.NightConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "nightfall")
public final class SlotPollution {

    /**
     * Compound tag that holds the mask, order and epoch; clone copies it to the replacement player
     * entity.
     */
    public static final String KEY = "NightfallSlotPollution";
    public static final int CAPACITY = 3 * 9;
    // Bits 9..35: the main inventory slots, excluding the hotbar.
    public static final long VALID = ((1L << CAPACITY) - 1) << 9;

    /**
     * Clients return the stored bits as they are, because the config gate applies only on the
     * server; there a mask written while inactive or under an older epoch yields 0, e.g. stored
     * epoch 2 with configured epoch 3 gives 0.
     */
    public static long mask(Player p) {
        var data = p.getPersistentData()
                .getCompound(KEY);
        long mask = data.getLong("Mask") & VALID;
        if (mask == 0 || p.level().isClientSide) return mask;
        return NightConfig.SLOT_POLLUTION_ACTIVE.get()
                && data.getInt("Epoch") == NightConfig.SLOT_POLLUTION_EPOCH.get()
                ? mask : 0;
    }

    /**
     * The range test must come first because Java shifts a long by slot mod 64, so slot 73 would
     * otherwise test bit 9.
     */
    public static boolean blocked(Player p, int slot) {
        return slot >= 9 && slot < 36
                && (mask(p) & 1L << slot) != 0;
    }

    /**
     * Only slots backed by a player Inventory can be blocked; slots of any other container return
     * false.
     */
    public static boolean blocked(Slot slot) {
        return slot.container instanceof Inventory inv
                && blocked(inv.player, slot.getSlotIndex());
    }

    public static int count(Player p) {
        return Long.bitCount(mask(p));
    }

    /**
     * Returns how many layers were added: fewer than asked once 27 are blocked or no unblocked
     * slot is left, and 0 while the feature is inactive.
     */
    public static int add(ServerPlayer p, int layers) {
        if (!NightConfig.SLOT_POLLUTION_ACTIVE.get()) return 0;
        long mask = mask(p);
        var order = order(p, mask);
        int done = 0;
        for (; done < layers && Long.bitCount(mask) < CAPACITY; done++) {
            var candidates = new ArrayList<Integer>();
            // Pass 0 gathers unblocked empty slots; pass 1 runs only if there are none and gathers
            // unblocked occupied ones, so items are displaced only as a last resort.
            for (int group = 0; group < 2 && candidates.isEmpty(); group++) {
                for (int slot = 9, end = 36; slot < end; slot++) {
                    boolean wantEmpty = group % 2 == 0;
                    if ((mask & 1L << slot) == 0
                            && p.getInventory()
                            .getItem(slot)
                            .isEmpty() == wantEmpty)
                        candidates.add(slot);
                }
            }
            if (candidates.isEmpty()) break;
            int slot = candidates.get(p.getRandom()
                    .nextInt(candidates.size()));
            mask |= 1L << slot;
            // Appending records the add order so that remove undoes the newest layer first.
            order.add(slot);
        }
        write(p, mask, order);
        // Runs after write so that a newly blocked occupied slot is emptied and its item dropped.
        sanitize(p);
        sync(p);
        return done;
    }

    /**
     * Unblocks the most recently added slots first, e.g. order [14, 9, 30] with 2 layers leaves
     * [14]; returns how many were removed.
     */
    public static int remove(ServerPlayer p, int layers) {
        long mask = mask(p);
        var order = order(p, mask);
        int done = 0;
        for (; done < layers && !order.isEmpty(); done++)
            mask &= ~(1L << order.removeLast());
        write(p, mask, order);
        sync(p);
        return done;
    }

    public static void clear(ServerPlayer p) {
        write(p, 0, List.of());
        sync(p);
    }

    /**
     * Keeps stored entries only if they lie in 9..35, are set in mask and are not already listed,
     * then appends any set bits still missing in ascending order; e.g. stored [12, 40, 12] with
     * bits 10 and 12 set gives [12, 10].
     */
    private static List<Integer> order(Player p, long mask) {
        var list = new ArrayList<Integer>();
        for (int slot : p.getPersistentData()
                .getCompound(KEY)
                .getIntArray("Order"))
            if (slot >= 9
                    && slot < 36
                    && (mask & 1L << slot) != 0
                    && !list.contains(slot))
                list.add(slot);
        for (int slot = 9; slot < 36; slot++)
            if ((mask & 1L << slot) != 0 && !list.contains(slot))
                list.add(slot);
        return list;
    }

    /**
     * Replaces the whole compound and stamps the current epoch, which is what makes the mask count
     * again in mask().
     */
    private static void write(
            ServerPlayer p, long mask, List<Integer> order) {
        var data = new CompoundTag();
        data.putLong("Mask", mask & VALID);
        data.putIntArray("Order", order);
        data.putInt(
                "Epoch", NightConfig.SLOT_POLLUTION_EPOCH.get());
        p.getPersistentData()
                .put(KEY, data);
    }

    public static void sanitize(ServerPlayer p) {
        long mask = mask(p);
        var stored = p.getPersistentData()
                .getCompound(KEY);
        // Rewrites the tag when stored bits fall outside 9..35, so the saved mask matches the one
        // enforced.
        if ((stored.getLong("Mask") & ~VALID) != 0)
            write(p, mask, order(p, mask));
        if (mask == 0) return;
        for (int slot = 9, end = 36; slot < end; slot++)
            if ((mask & 1L << slot) != 0
                    && !p.getInventory().items.get(slot)
                    .isEmpty()) {
                // The slot is emptied before the drop, so the stack does not stay in the inventory
                // as well as in the world.
                var stack = p.getInventory().items.set(
                        slot, ItemStack.EMPTY);
                p.drop(stack, false, true);
                p.getInventory()
                        .setChanged();
            }
    }

    /**
     * Sends the effective mask, which is 0 when inactive or stale, then broadcasts both menus so
     * emptied slots reach the client.
     */
    public static void sync(ServerPlayer p) {
        PacketDistributor.sendToPlayer(
                p,
                new SlotPollutionPayload(p.getUUID(), mask(p))
        );
        p.inventoryMenu.broadcastChanges();
        p.containerMenu.broadcastChanges();
    }

    /**
     * Disabling raises the saved epoch before clearing online players, which also voids the masks
     * of offline players whose data keeps the old epoch; enabling only resyncs.
     */
    public static void enabled(MinecraftServer server, boolean value) {
        if (!value) {
            NightConfig.SLOT_POLLUTION_EPOCH.set(
                    NightConfig.SLOT_POLLUTION_EPOCH.get() + 1);
            NightConfig.SLOT_POLLUTION_EPOCH.save();
        }
        NightConfig.SLOT_POLLUTION_ACTIVE.set(value);
        NightConfig.SLOT_POLLUTION_ACTIVE.save();
        for (var p : server.getPlayerList()
                .getPlayers())
            if (value) sync(p);
            else clear(p);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            sanitize(p);
            sync(p);
        }
    }

    @SubscribeEvent
    public static void changed(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) sync(p);
    }

    /**
     * Copies the tag onto the new player entity, so the mask survives the entity being replaced.
     */
    @SubscribeEvent
    public static void clone(PlayerEvent.Clone e) {
        e.getEntity()
                .getPersistentData()
                .put(
                        KEY,
                        e.getOriginal()
                                .getPersistentData()
                                .getCompound(KEY)
                                .copy()
                );
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            sanitize(p);
            sync(p);
        }
    }

    /**
     * Sanitizing in both the pre and post tick phases ejects items that land in blocked slots
     * during a tick, while the full resync is limited to once every 20 ticks.
     */
    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            sanitize(p);
            if (p.tickCount % 20 == 0) sync(p);
        }
    }

    @SubscribeEvent
    public static void pre(PlayerTickEvent.Pre e) {
        if (e.getEntity() instanceof ServerPlayer p) sanitize(p);
    }

    @SubscribeEvent
    public static void swap(LivingSwapItemsEvent.Hands e) {
        if (e.getEntity() instanceof Player p
                && blocked(p, p.getInventory().selected))
            e.setCanceled(true);
    }

    private SlotPollution() {
    }
}
