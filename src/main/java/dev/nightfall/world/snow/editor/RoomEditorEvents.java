/*
 * Hooks server lifecycle and world events to keep the room editor dimension consistent: the
 * library is refreshed at start, a draft is saved on a timer and at shutdown, and the static pool
 * and catalog are reset once the server stops. In the editor level, block breaking, placement and
 * right-clicks are cancelled unless allowed passes for the position, explosions lose their block
 * and entity effects, and pistons and portal creation are cancelled outright. Other levels pass
 * through untouched because each world handler checks RoomEditor.isEditor first.
 */
package dev.nightfall.world.snow.editor;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "nightfall")
public final class RoomEditorEvents {
    /**
     * HIGHEST priority runs the refresh before lower-priority ServerStartedEvent handlers, so they
     * see a populated catalog.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void started(ServerStartedEvent e) {
        RoomLibrary.refresh(e.getServer());
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        // Auto-enters only a gamemaster who logs in already standing in the editor level while no
        // room is loaded.
        if (e.getEntity() instanceof ServerPlayer p && RoomEditor.isEditor(p.level()) && p.hasPermissions(Commands.LEVEL_GAMEMASTERS)
                && RoomLibrary.get(p.getServer()).current.isEmpty()) RoomEditor.enter(p);
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent e) {
        // Skipped when the editor level was never created or no room is loaded; failures are
        // logged so shutdown continues.
        if (e.getServer().getLevel(RoomEditor.KEY) != null && !RoomLibrary.get(e.getServer()).current.isEmpty())
            try {
                RoomEditor.draft(e.getServer());
            } catch (RuntimeException ex) {
                LogUtils.getLogger().error("Cannot save room draft", ex);
            }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        // These static fields outlive the server object, so they are emptied to keep nothing from
        // this server for a later one started in the same process.
        RoomLibrary.pool = Map.of();
        RoomLibrary.catalog = List.of();
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post e) {
        ServerLevel l = e.getServer().getLevel(RoomEditor.KEY);
        // autosave the draft every 200 ticks while someone is in the editor
        if (l != null && !l.players().isEmpty() && e.getServer().getTickCount() % 200 == 0)
            try {
                // At 20 ticks per second, 200 ticks is ten seconds; an exception is logged and the
                // next interval tries again.
                RoomEditor.draft(e.getServer());
            } catch (RuntimeException ex) {
                LogUtils.getLogger().error("Cannot autosave room draft", ex);
            }
    }

    public static boolean allowed(LevelAccessor l, BlockPos pos, Player p) {
        // A null or non-server player fails the instanceof test; the player must also be
        // gamemaster, in creative mode and acting on a position that RoomEditor.contains accepts.
        return p instanceof ServerPlayer sp && sp.hasPermissions(Commands.LEVEL_GAMEMASTERS) && sp.isCreative() && RoomEditor.contains(sp.getServer(), pos);
    }

    @SubscribeEvent
    public static void breakBlock(BlockEvent.BreakEvent e) {
        if (e.getLevel() instanceof net.minecraft.world.level.Level l && RoomEditor.isEditor(l) && !allowed(l, e.getPos(), e.getPlayer()))
            e.setCanceled(true);
    }

    @SubscribeEvent
    public static void place(BlockEvent.EntityPlaceEvent e) {
        if (!(e.getLevel() instanceof net.minecraft.world.level.Level l) || !RoomEditor.isEditor(l)) return;
        // Placers that are not players get null here, which allowed rejects, so their placements
        // are cancelled.
        Player p = e.getEntity() instanceof Player player ? player : null;
        // For multi-block placements every replaced position must pass too, so one out-of-bounds
        // block cancels the whole placement.
        if (!allowed(l, e.getPos(), p) || e instanceof BlockEvent.EntityMultiPlaceEvent multi && multi.getReplacedBlockSnapshots().stream().anyMatch(s -> !allowed(l, s.getPos(), p)))
            e.setCanceled(true);
    }

    @SubscribeEvent
    public static void interact(PlayerInteractEvent.RightClickBlock e) {
        if (e.getLevel().isClientSide || !RoomEditor.isEditor(e.getLevel())) return;
        // The wand is exempt so it can act anywhere in the editor level.
        if (e.getItemStack().getItem() instanceof RoomEditorWand) return;
        // Passing on either the clicked block or its neighbour on the clicked face lets a builder
        // place into the room by clicking a block just outside it.
        if (!allowed(e.getLevel(), e.getPos(), e.getEntity()) && !allowed(e.getLevel(), e.getPos().relative(e.getFace()), e.getEntity()))
            e.setCanceled(true);
    }

    @SubscribeEvent
    public static void explosion(ExplosionEvent.Detonate e) {
        if (RoomEditor.isEditor(e.getLevel())) {
            // Clearing both lists keeps the explosion itself but removes every block and entity it
            // would have affected.
            e.getAffectedBlocks().clear();
            e.getAffectedEntities().clear();
        }
    }

    @SubscribeEvent
    public static void piston(PistonEvent.Pre e) {
        if (e.getLevel() instanceof net.minecraft.world.level.Level l && RoomEditor.isEditor(l))
            e.setCanceled(true);
    }

    @SubscribeEvent
    public static void portal(BlockEvent.PortalSpawnEvent e) {
        if (e.getLevel() instanceof net.minecraft.world.level.Level l && RoomEditor.isEditor(l))
            e.setCanceled(true);
    }
}
