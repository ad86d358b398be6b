/*
 * NeoForge event handlers that act only in the mine dimension and share the per-level `MineRun`
 * data. They block vanilla hostile mobs and bats, and add players to the run on entering or
 * logging in. Players are removed again when they leave, log out or die. Each level tick advances
 * the run. While no run is in progress all breaking is cancelled, and fixtures are always
 * protected; tracked ores are shielded from explosions unless a creeper ghost caused them. Ore
 * drops are rewritten and pushed straight into the breaker's inventory.
 */
package dev.nightfall.world.mine;

import dev.nightfall.Nightfall;
import dev.nightfall.monster.centipede.CentipedeEntity;
import dev.nightfall.monster.creeperghost.CreeperGhost;
import dev.nightfall.monster.enderghost.EnderGhost;
import dev.nightfall.world.snow.dream.DreamInventory;

import java.util.Iterator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.MinecartChest;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Dungeon runtime events: spawning, players, mining, explosions, and drops. */
@EventBusSubscriber(modid = "nightfall")
public final class MineDungeonEvents {
    /**
     * A chest minecart in the mine is locked while no run is in progress, except after a "WON"
     * phase, when it can be damaged again.
     */
    public static boolean cartLocked(Entity entity) {
        return entity instanceof MinecartChest && entity.level() instanceof ServerLevel level
                && MineDimension.isMine(level) && !MineRun.get(level).running()
                && !MineRun.get(level).phase.equals("WON");
    }

    @SubscribeEvent
    public static void cartProtection(EntityInvulnerabilityCheckEvent event) {
        if (cartLocked(event.getEntity())) event.setInvulnerable(true);
    }

    /**
     * Blocks only types in the "minecraft" namespace that are monsters or bats, so mod mobs are
     * unaffected. Command and spawn-egg spawns are always allowed.
     */
    private static boolean blocked(Level level, EntityType<?> type, MobSpawnType reason) {
        return MineDimension.isMine(level) && ((type.getCategory() == net.minecraft.world.entity.MobCategory.MONSTER
                || type == EntityType.BAT) && BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("minecraft")
                && reason != MobSpawnType.COMMAND && reason != MobSpawnType.SPAWN_EGG);
    }

    @SubscribeEvent
    public static void placement(MobSpawnEvent.SpawnPlacementCheck event) {
        // The rule is checked at placement and again at finalize, so a spawn that passes one stage
        // is still stopped at the other.
        if (blocked(event.getLevel().getLevel(), event.getEntityType(), event.getSpawnType())) {
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
        }
    }

    @SubscribeEvent
    public static void finalizeSpawn(FinalizeSpawnEvent event) {
        if (blocked(event.getLevel().getLevel(), event.getEntity().getType(), event.getSpawnType())) {
            event.setSpawnCancelled(true);
        }
    }

    public static void enter(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // `prepare` runs before the run is fetched and the player is added, and the progress
        // payload is synced last so clients receive the updated state.
        MineRun.prepare(level);
        MineRun run = MineRun.get(level);
        run.players.add(player.getUUID());
        run.setDirty();
        DreamInventory.enter(player);
        MineProgressPayload.sync(level);
    }

    @SubscribeEvent
    public static void changed(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only a move into the mine registers the player and only a move out of it removes them;
        // other dimension changes are ignored.
        if (MineDimension.isMine(player.level())) enter(player);
        else if (event.getFrom().equals(MineDimension.KEY)) MineRun.leave(player);
    }

    @SubscribeEvent
    public static void login(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !MineDimension.isMine(player.level())) return;
        enter(player);
        // Adding 0.5 to x and z centres the player on the entry block after re-registering them.
        player.teleportTo(MineRun.ENTRY.getX() + 0.5, MineRun.ENTRY.getY(), MineRun.ENTRY.getZ() + 0.5);
    }

    @SubscribeEvent
    public static void logout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && MineDimension.isMine(player.level())) {
            MineRun.leave(player);
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player
                && MineDimension.isMine(player.level())) {
            MineRun.leave(player);
        }
    }

    @SubscribeEvent
    public static void tick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level && MineDimension.isMine(level)) {
            MineRun.tick(level);
        }
    }

    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public static void breaking(BlockEvent.BreakEvent event) {
        // This runs at lowest priority, after other handlers. With no run in progress every break
        // is cancelled, and fixture blocks are protected even during a run.
        if (!(event.getLevel() instanceof ServerLevel level) || !MineDimension.isMine(level)) return;
        MineRun run = MineRun.get(level);
        if (!run.running() || MineRun.fixture(event.getPos())) {
            event.setCanceled(true);
            return;
        }
        // A break already cancelled by another handler records nothing. Otherwise a survival
        // participant breaking a tracked deepslate coal ore is recorded in `pending`, keyed by
        // packed position with the player's UUID.
        if (run.running() && !event.isCanceled() && !event.getPlayer().isCreative()
                && run.players.contains(event.getPlayer().getUUID())
                && event.getState().is(Blocks.DEEPSLATE_COAL_ORE)
                && run.ores.contains(event.getPos().asLong())) {
            run.pending.put(event.getPos().asLong(), event.getPlayer().getUUID());
        }
    }

    @SubscribeEvent
    public static void explosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !MineDimension.isMine(level)) return;
        // Because `&&` binds tighter than `||`, fixtures are always removed from the blast, while
        // tracked ores are removed only when the direct source is not a creeper ghost.
        event.getAffectedBlocks().removeIf(pos -> MineRun.fixture(pos)
                || !(event.getExplosion().getDirectSourceEntity() instanceof CreeperGhost)
                && MineRun.get(level).ores.contains(pos.asLong()));
    }

    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public static void drops(BlockDropsEvent event) {
        ServerLevel level = event.getLevel();
        if (!MineDimension.isMine(level) || !MineRun.get(level).running()) return;
        if (!level.getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_DOBLOCKDROPS)) return;
        if (!(event.getBreaker() instanceof ServerPlayer player) || player.isCreative()) return;
        if (!event.getState().is(net.neoforged.neoforge.common.Tags.Blocks.ORES)) return;

        // A positive `kind` marks a bonus ore. Its position is consumed and the vanilla drops and
        // experience are cleared. Kind 1 yields one `MINE_IRON` item; any other positive kind
        // reveals ores for the player instead.
        int bonus = MineBonusOres.get(level).kind(level, event.getPos());
        if (bonus > 0) {
            MineBonusOres.get(level).consumed(event.getPos());
            event.getDrops().clear();
            event.setDroppedExperience(0);
            if (bonus == 1) event.getDrops().add(new ItemEntity(level, event.getPos().getX() + 0.5,
                    event.getPos().getY() + 0.5, event.getPos().getZ() + 0.5,
                    new ItemStack(Nightfall.MINE_IRON.get())));
            else MineOrePowers.reveal(player);
        }

        // Bonus ores and both coal ores also add one cobbled deepslate with the normal pickup
        // delay.
        if (bonus > 0 || event.getState().is(Blocks.COAL_ORE) || event.getState().is(Blocks.DEEPSLATE_COAL_ORE)) {
            BlockPos at = event.getPos();
            ItemEntity drop = new ItemEntity(level, at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5,
                    new ItemStack(Items.COBBLED_DEEPSLATE));
            drop.setDefaultPickUpDelay();
            event.getDrops().add(drop);
        }

        // Each drop is inserted as a copy, and `Inventory.add` shrinks that copy by what fit. A
        // fully stored drop is removed; otherwise the entity keeps the smaller remainder. For
        // example, 1 deepslate with a full inventory stays on the ground.
        Iterator<ItemEntity> it = event.getDrops().iterator();
        while (it.hasNext()) {
            ItemEntity drop = it.next();
            ItemStack stack = drop.getItem().copy();
            player.getInventory().add(stack);
            if (stack.isEmpty()) it.remove();
            else drop.setItem(stack);
        }
        // Pushes the inventory changes to the client, since the items were added outside a normal
        // pickup.
        player.inventoryMenu.broadcastChanges();
    }

    @SubscribeEvent
    public static void join(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !MineDimension.isMine(level)) return;
        // Ender ghosts never join the mine. Centipedes join only if they were command-spawned and
        // also pass `MineRun.actorValid`.
        if (event.getEntity() instanceof EnderGhost) event.setCanceled(true);
        else if (event.getEntity() instanceof CentipedeEntity centipede && !centipede.isCommandSpawned()) event.setCanceled(true);
        else if (event.getEntity() instanceof CentipedeEntity centipede && !MineRun.actorValid(centipede)) event.setCanceled(true);
    }
}
