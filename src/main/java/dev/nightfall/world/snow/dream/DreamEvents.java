/*
 * Server-side event handlers enforce the rules of a dream run in the snow dimension and keep each
 * player's stashed inventory consistent across dimension changes, logins, deaths and respawns.
 * Level ticks drive DreamRun and a periodic visual sync. Player lifecycle events hand inventories
 * to DreamInventory and fail the run when a listed participant dies or leaves mid-run. Block,
 * interaction and explosion events limit what players can change, reading the per-level DreamState
 * (phase, fixture positions, recorded lights). Dream actors carry the run id and a role in
 * persistent data, and handlers compare that id with the current run's id to ignore or reject
 * actors from other runs.
 */
package dev.nightfall.world.snow.dream;

import dev.nightfall.i18n.Text;
import dev.nightfall.story.StoryTravel;
import dev.nightfall.world.SpecialVisitEntities;
import dev.nightfall.world.mine.MineDimension;
import dev.nightfall.world.snow.SnowSessions;
import dev.nightfall.world.snow.SnowWorldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BaseTorchBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "nightfall")
public final class DreamEvents {
    @SubscribeEvent
    public static void tick(LevelTickEvent.Post e) {
        // Only server-side snow levels run dream logic; client levels and every other dimension
        // return here.
        if (!(e.getLevel() instanceof ServerLevel l) || !SnowWorldgen.isSnow(l)) return;
        DreamRun.tick(l);
        // The visual state is sent every fifth game tick, for example at times 100, 105 and 110,
        // not on every tick.
        if (l.getGameTime() % 5L == 0L) DreamVisualPayload.sync(l);
    }

    /**
     * Highest priority means lower-priority listeners for this event see the inventory already
     * stashed or restored.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void changed(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // Arriving in the snow or mine dimension stashes the inventory; arriving anywhere else
        // while a stash is held may fail the run and then restores the stash.
        if (SnowWorldgen.isSnow(p.level()) || MineDimension.isMine(p.level()))
            DreamInventory.enter(p);
        else if (DreamInventory.held(p) && p.isAlive()) {
            ServerLevel snow = p.getServer().getLevel(SnowWorldgen.KEY);
            // The run fails only for a real walk-out: not during a session transfer or a story
            // escape, and only while a run is active and lists this player.
            if (snow != null && !SnowSessions.isTransferring() && !StoryTravel.escaping(p) && DreamState.get(snow).running() && DreamState.get(snow).players.contains(p.getUUID()))
                DreamRun.fail(snow, Text.key("text.nightfall.dream_events.208"));
            if (p.isAlive()) DreamInventory.restore(p);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            // Special-visit logins stash the inventory when the player is in snow or mine, then
            // apply clearOnReconnect; other logins restore any stash for a living player.
            if (SpecialVisitEntities.applies(p.serverLevel())) {
                if (SnowWorldgen.isSnow(p.level()) || MineDimension.isMine(p.level()))
                    DreamInventory.enter(p);
                DreamInventory.clearOnReconnect(p);
            } else if (p.isAlive()) DreamInventory.restore(p);
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone e) {
        // The stash lives in persistent data, so it is copied onto the new player object on clone;
        // the respawn handler can then still find and restore it.
        if (e.getOriginal().getPersistentData().contains("NightfallDreamInventory"))
            e.getEntity().getPersistentData().put("NightfallDreamInventory", e.getOriginal().getPersistentData().getCompound("NightfallDreamInventory").copy());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void respawn(PlayerEvent.PlayerRespawnEvent e) {
        // Lowest priority runs this after other respawn listeners. A player who respawns inside
        // snow leaves the session, and one inside the mine escapes, before the stash is restored.
        if (e.getEntity() instanceof ServerPlayer p && DreamInventory.held(p)) {
            if (SnowWorldgen.isSnow(p.level())) SnowSessions.leave(p, true);
            else if (MineDimension.isMine(p.level())) StoryTravel.escape(p);
            DreamInventory.restore(p);
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer p && DreamInventory.held(p)) {
            ServerLevel l = p.getServer().getLevel(SnowWorldgen.KEY);
            // Death fails the run only when the dying player holds a stash and is listed in the
            // snow level's run.
            if (l != null && DreamState.get(l).players.contains(p.getUUID()))
                DreamRun.fail(l, Text.key("text.nightfall.dream_events.209"));
        }
    }

    @SubscribeEvent
    public static void drops(LivingDropsEvent e) {
        // Players holding a stash drop nothing, so dream-run items never land on the ground;
        // tagged dream actors drop nothing either.
        if ((e.getEntity() instanceof ServerPlayer p && DreamInventory.held(p)) || e.getEntity().getPersistentData().contains("NightfallDreamActor"))
            e.getDrops().clear();
    }

    @SubscribeEvent
    public static void damage(LivingIncomingDamageEvent e) {
        // Only damage from a tagged dream actor to a server player is handled; any other damage
        // passes through untouched.
        if (!(e.getEntity() instanceof ServerPlayer p) || e.getSource().getEntity() == null || !e.getSource().getEntity().getPersistentData().contains("NightfallDreamActor"))
            return;
        ServerLevel l = p.getServer().getLevel(SnowWorldgen.KEY);
        // Canceling before the run checks means actors hurt no one even when the run is inactive,
        // the player is not listed, or the actor is from another run.
        e.setCanceled(true);
        if (l == null || !DreamState.get(l).running() || !DreamState.get(l).players.contains(p.getUUID()))
            return;
        Entity attacker = e.getSource().getEntity();
        // The attacker must be in the snow level and carry the current run's id; otherwise the
        // canceled hit has no further effect.
        if (attacker.level() != l || !DreamState.get(l).id.equals(attacker.getPersistentData().getString("NightfallDreamActor")))
            return;
        String role = attacker.getPersistentData().getString("DreamRole");
        // Checks run in order: listener class first, then the "hunter" role, then runner class;
        // any other actor fails the run. A DreamRunner tagged "hunter" therefore gets the hunter
        // scare.
        if (attacker instanceof DreamListener) {
            // listeners do nothing on contact
        } else if (role.equals("hunter"))
            DreamJumpScare.begin(l, p, DreamScareKind.HUNTER);
        else if (attacker instanceof DreamRunner)
            DreamJumpScare.begin(l, p, DreamScareKind.RUNNER);
        else DreamRun.fail(l, Text.key("text.nightfall.dream_events.210"));
    }

    @SubscribeEvent
    public static void join(EntityJoinLevelEvent e) {
        if (!e.getEntity().getPersistentData().contains("NightfallDreamActor") || !(e.getLevel() instanceof ServerLevel l))
            return;
        // Actors join only a snow level with a running run whose id matches their tag; all others
        // are refused entry.
        if (SnowWorldgen.isSnow(l) && DreamState.get(l).running() && DreamState.get(l).id.equals(e.getEntity().getPersistentData().getString("NightfallDreamActor"))) {
            if (e.getEntity().getPersistentData().getString("DreamRole").equals("small")) {
                e.getEntity().setInvisible(true);
                e.getEntity().setSilent(true);
            }
        } else e.setCanceled(true);
    }

    public static boolean preparing(ServerLevel l) {
        DreamState d = DreamState.get(l);
        // Preparation is any phase that is not running and not "WON", so the preparation limits
        // lift once the run is won.
        return !d.running() && !d.phase.equals("WON");
    }

    public static boolean protectedBlock(ServerLevel l, BlockPos pos) {
        DreamState d = DreamState.get(l);
        // Lights are keyed by the packed long of their position, so a recorded torch is protected
        // like the chest, lectern and furnaces.
        return pos.equals(d.chest) || pos.equals(d.lectern) || d.furnaces.contains(pos) || d.lights.containsKey(pos.asLong());
    }

    @SubscribeEvent
    public static void breakBlock(BlockEvent.BreakEvent e) {
        if (!(e.getLevel() instanceof ServerLevel l) || !SnowWorldgen.isSnow(l)) return;
        Player p = e.getPlayer();
        // A player locked by a jump scare cannot break anything.
        if (p instanceof ServerPlayer sp && DreamJumpScare.locked(sp)) {
            e.setCanceled(true);
            return;
        }
        ItemStack item = p.getMainHandItem();
        // A break is allowed only outside preparation, on an unprotected block with non-negative
        // destroy speed, with a dream axe in the main hand.
        if (preparing(l) || protectedBlock(l, e.getPos()) || e.getState().getDestroySpeed(l, e.getPos()) < 0 || !axe(item))
            e.setCanceled(true);
        else if (p.isCreative() && p instanceof ServerPlayer sp)
            item.hurtAndBreak(1, sp, EquipmentSlot.MAINHAND);
    }

    @SubscribeEvent
    public static void blockDrops(BlockDropsEvent e) {
        // Blocks broken in the snow dimension never drop items.
        if (e.getLevel() instanceof ServerLevel l && SnowWorldgen.isSnow(l))
            e.setCanceled(true);
    }

    @SubscribeEvent
    public static void place(BlockEvent.EntityPlaceEvent e) {
        if (!(e.getLevel() instanceof ServerLevel l) || !SnowWorldgen.isSnow(l)) return;
        if (preparing(l)) {
            e.setCanceled(true);
            return;
        }
        BlockState state = e.getPlacedBlock();
        // Only players may place blocks here, and only ladders and torches, and never on a
        // protected position.
        if (!(e.getEntity() instanceof ServerPlayer p) || (!(state.getBlock() instanceof LadderBlock) && !(state.getBlock() instanceof BaseTorchBlock)) || protectedBlock(l, e.getPos()))
            e.setCanceled(true);
        else if (state.getBlock() instanceof BaseTorchBlock) {
            DreamState d = DreamState.get(l);
            // A torch is recorded as a light only outside any room (roomAt below zero) and while
            // fewer than 128 lights exist; a 129th torch is placed but not recorded or protected.
            if (d.roomAt(e.getPos()) < 0 && d.lights.size() < 128) {
                d.lights.put(e.getPos().asLong(), NbtUtils.writeBlockState(state));
                d.setDirty();
            }
        }
    }

    @SubscribeEvent
    public static void rightClick(PlayerInteractEvent.RightClickBlock e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !SnowWorldgen.isSnow(p.level()))
            return;
        ServerLevel l = p.serverLevel();
        DreamState d = DreamState.get(l);
        BlockPos at = e.getPos();
        BlockState state = l.getBlockState(at);
        boolean fixture = at.equals(d.chest) || at.equals(d.lectern) || d.furnaces.contains(at);
        // During preparation, using doors, trapdoors or fence gates, or using any block item, is
        // blocked except on fixtures.
        if (preparing(l) && !fixture && (state.getBlock() instanceof DoorBlock || state.getBlock() instanceof TrapDoorBlock || state.getBlock() instanceof FenceGateBlock || e.getItemStack().getItem() instanceof BlockItem))
            e.setCanceled(true);
        else if (!at.equals(d.chest) && !at.equals(d.lectern) && !d.furnaces.contains(at) && !(state.getBlock() instanceof DoorBlock) && !(state.getBlock() instanceof TrapDoorBlock)) {
            if (l.getBlockEntity(at) instanceof Container || state.is(Blocks.CRAFTING_TABLE) || axe(e.getItemStack()))
                e.setCanceled(true);
            else if (e.getItemStack().getItem() instanceof BlockItem && !e.getItemStack().is(Items.LADDER) && !e.getItemStack().is(Items.TORCH))
                e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void entityUse(PlayerInteractEvent.EntityInteract e) {
        // All player-to-entity interaction is blocked in the snow dimension.
        if (SnowWorldgen.isSnow(e.getLevel())) e.setCanceled(true);
    }

    private static boolean axe(ItemStack item) {
        // The axe must be a wooden or iron axe that DreamSetup marks as the "axe" resource; plain
        // axes from outside do not count.
        return (item.is(Items.WOODEN_AXE) || item.is(Items.IRON_AXE)) && DreamSetup.resource(item, "axe");
    }

    @SubscribeEvent
    public static void explosion(ExplosionEvent.Detonate e) {
        if (SnowWorldgen.isSnow(e.getLevel())) {
            // Explosions in snow still go off but destroy no blocks and affect no entities.
            e.getAffectedBlocks().clear();
            e.getAffectedEntities().clear();
        }
    }
}
