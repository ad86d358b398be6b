/*
 * Binds mobs, dropped items and experience orbs in Nightfall's special worlds to the visit they
 * appeared in. Each such level saves one visit id. When a living player arrives in a level with no
 * other living player, enter draws a new id and discards the loaded transient entities. join
 * stamps each added entity with the current id and drops disk-loaded ones stamped otherwise, and
 * tick discards any whose stamp no longer matches.
 */
package dev.nightfall.world;

import dev.nightfall.world.hell.HellDimension;
import dev.nightfall.world.mine.MineDimension;
import dev.nightfall.world.snow.SnowWorldgen;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/** Ties transient entities in Nightfall's special worlds to the visit they appeared in. */
@EventBusSubscriber(modid = "nightfall")
public final class SpecialVisitEntities {
    /**
     * Persistent-data key on each transient entity that holds the id of the visit it was added in.
     */
    private static final String TAG = "NightfallEntityVisit";

    public static boolean applies(ServerLevel level) {
        // Apply the visit model to Nightfall's generated special worlds only.
        return MineDimension.isMine(level) || HellDimension.isHell(level) || SnowWorldgen.isSnow(level);
    }

    /**
     * Players are not Mob instances, so this class never discards them.
     */
    private static boolean transientEntity(Entity entity) {
        return entity instanceof Mob || entity instanceof ItemEntity || entity instanceof ExperienceOrb;
    }

    /** Saved record of the currently occupied Nightfall special-world visit. */
    public static final class Visit extends SavedData {
        private String id = UUID.randomUUID().toString();

        private static Visit load(CompoundTag tag, HolderLookup.Provider registries) {
            Visit visit = new Visit();
            // Without a saved Id the random id from construction stays, so every entity tagged
            // earlier stops matching and is removed.
            if (tag.contains("Id"))
                visit.id = tag.getString("Id");
            return visit;
        }

        @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putString("Id", id);
            return tag;
        }
    }

    private static Visit visit(ServerLevel level) {
        // Each special level keeps its own record, so visits in different worlds are independent.
        // The same cached instance comes back on every call, so an id changed in enter is seen at
        // once by join and tick.
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(Visit::new, Visit::load), "nightfall_entity_visit");
    }

    public static void enter(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // The arriving player is excluded by identity and dead players don't count. For example,
        // if A arrives alone, a new visit starts; if B then arrives while A is alive, B just joins
        // A's visit.
        if (!applies(level) || level.players().stream().anyMatch(other -> other != player && other.isAlive()))
            return;
        Visit visit = visit(level);
        // The first living player to arrive starts a new visit and discards the transient entities left over;
        // a player arriving while another is present joins the current visit without purging it.
        visit.id = UUID.randomUUID().toString();
        // Marks the new id for saving, so a restart keeps this visit instead of reloading the
        // previous id.
        visit.setDirty();
        // Entities are gathered first and discarded after the loop, so the level's entity lookup
        // is not changed while it is being iterated. Entities in unloaded chunks are left for join
        // to handle when they load.
        ArrayList<Entity> old = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (transientEntity(entity))
                old.add(entity);
        }
        old.forEach(Entity::discard);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void changed(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player)
            enter(player);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player)
            enter(player);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(EntityTickEvent.Pre event) {
        Entity entity = event.getEntity();
        // Catches transient entities from an earlier visit that were still loaded or were stamped
        // before the id changed. Cancelling the pre-tick skips the rest of this tick for the
        // discarded entity.
        if (entity.level() instanceof ServerLevel level && applies(level) && transientEntity(entity)
                && !visit(level).id.equals(entity.getPersistentData().getString(TAG))) {
            entity.discard();
            event.setCanceled(true);
        }
    }

    /** Removes a transient entity loaded from a previous visit and tags new ones with the current visit. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void join(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !applies(level) || !transientEntity(event.getEntity()))
            return;
        Entity entity = event.getEntity();
        Visit visit = visit(level);
        // Only entities read from disk are checked. New spawns and entities arriving from another
        // dimension take the current id, replacing any older stamp.
        if (event.loadedFromDisk() && !visit.id.equals(entity.getPersistentData().getString(TAG))) {
            event.setCanceled(true);
            entity.discard();
        } else {
            entity.getPersistentData().putString(TAG, visit.id);
            visit.setDirty();
        }
    }

    private SpecialVisitEntities() {
    }
}
