/*
 * Connects NeoForge events to MossService. Server level ticks, chunk sends and unwatches, and
 * break or placement events that still stand after other handlers are forwarded to it.
 * Right-clicks with the wand, or with an axe on moss, become stage advances or scrapes. The click
 * decision runs on both sides, the client through clientHasMoss and the server through MossData,
 * so both cancel the same clicks while only the server changes state.
 */
package dev.nightfall.monster.moss;

import dev.nightfall.Nightfall;
import dev.nightfall.i18n.Text;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Server ticking, chunk sending, and explicit wand/axe state transitions. */
public final class MossEvents {
    private MossEvents() {}

    /**
     * Client-side lookup of moss at a position. Client code assigns it, keeping this common
     * event class free of a client-class reference; by default no position has moss.
     */
    public static Predicate<BlockPos> clientHasMoss = pos -> false;

    @SubscribeEvent
    public static void tick(LevelTickEvent.Pre event) {
        // Client levels fire this event too, but only server levels are ticked.
        if (event.getLevel() instanceof ServerLevel level) MossService.tick(level);
    }

    @SubscribeEvent
    public static void sent(ChunkWatchEvent.Sent event) {
        // The two chunk handlers differ only in the last snapshot flag: false when a chunk is sent
        // and true when the player stops watching it.
        MossService.snapshot(event.getPlayer(), event.getLevel(), event.getPos(), false);
    }

    @SubscribeEvent
    public static void unwatch(ChunkWatchEvent.UnWatch event) {
        MossService.snapshot(event.getPlayer(), event.getLevel(), event.getPos(), true);
    }

    /**
     * At LOWEST priority, and without receiving canceled events, the record is removed only after
     * every other handler has let the break stand. Placements at a position clear it the same way.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void broken(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof ServerLevel level) MossService.remove(level, event.getPos());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof ServerLevel level) MossService.remove(level, event.getPos());
    }

    @SubscribeEvent
    public static void rightClick(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();
        BlockPos pos = event.getPos();
        boolean isWand = stack.is(Nightfall.MOSS_WAND.get());
        boolean hasMoss = event.getLevel() instanceof ServerLevel clickedLevel
            ? MossData.get(clickedLevel).stage(pos) > 0
            : clientHasMoss.test(pos);
        // An axe counts only on a mossy block, so on clean blocks it keeps its vanilla stripping.
        boolean isAxe = hasMoss && stack.canPerformAction(ItemAbilities.AXE_STRIP);
        if (!isWand && !isAxe) return;
        // Canceling with SUCCESS on both sides suppresses the vanilla item and block use. The
        // client returns right after this, leaving all changes to the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // The permission checks come after canceling, so a refused click is consumed silently
        // instead of falling through to vanilla.
        if (!level.mayInteract(player, pos) || !player.mayUseItemAt(pos, event.getFace(), stack)) return;
        if (isWand) {
            if (!player.isCreative()) { player.displayClientMessage(Component.translatable("text.nightfall.moss_events.451"), true); return; }
            String rejection = MossService.rejection(level, pos);
            if (!rejection.equals("OK")) { player.displayClientMessage(Text.component(rejection), true); return; }
            // advance returns the new stage, which is shown as n/3 with extra text once it reaches
            // 3.
            int stage = MossService.advance(level, pos);
            player.displayClientMessage(Text.component(Text.key("text.nightfall.moss_events.452") + stage + "/3"
                + (stage == 3 ? Text.key("text.nightfall.moss_events.453") : "")), true);
        } else if (MossService.scrape(level, pos)) {
            BlockState state = level.getBlockState(pos);
            // Sending an update with the unchanged state resends the block to clients after a
            // successful scrape.
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
            // The axe loses one point of durability in whichever hand clicked. The sound is played
            // with a null player, so the clicker hears it too.
            stack.hurtAndBreak(1, player, event.getHand() == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            level.playSound(null, pos, SoundEvents.AXE_STRIP, SoundSource.BLOCKS, 1, 0.85F);
        }
    }
}
