/*
 * Handles the reward for a won dream run. While the phase is "WON", a heart item matching the
 * stage is put once into slot 2 of the hearth. A member's claim then adds a fresh stack of that
 * item to the player's persisted "Rewards" escrow and starts a ten-second countdown, after which
 * `tick` sends every member out through `SnowSessions`. `deliver` later turns a saved list into
 * inventory items.
 */
package dev.nightfall.world.snow.dream;

import dev.nightfall.Nightfall;
import dev.nightfall.i18n.Text;
import dev.nightfall.mixin.DreamPlayerSaveAccess;
import dev.nightfall.world.snow.SnowSessions;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class DreamRewards {
    public static Item reward(DreamState state) {
        // Stages 5 down to 2 map to their numbered hearts. Any other stage, such as 1, 0 or 6,
        // gives the base heart.
        return state.stage == 5 ? Nightfall.DARK_HEART_5.get()
                : state.stage == 4 ? Nightfall.DARK_HEART_4.get()
                : state.stage == 3 ? Nightfall.DARK_HEART_3.get()
                : state.stage == 2 ? Nightfall.DARK_HEART_2.get() : Nightfall.DARK_HEART.get();
    }

    public static void won(ServerLevel level) {
        DreamState state = DreamState.get(level);
        // Winning stage 3 unlocks stage 4. This happens before `issue`, so the unlock still
        // applies if the hearth is missing or slot 2 is occupied.
        DreamProgress.get(level.getServer()).unlock(state.stage + 1);
        issue(level);
    }

    private static void issue(ServerLevel level) {
        DreamState state = DreamState.get(level);
        // `rewardIssued` limits issuing to one time. `tick` calls this on every tick, so a missing
        // hearth or a filled slot is simply retried later.
        if (!state.phase.equals("WON") || state.rewardIssued) return;
        DreamHearth.HearthEntity hearth = DreamHearth.get(level);
        if (hearth == null || !hearth.getItem(2).isEmpty()) return;
        hearth.setItem(2, new ItemStack(reward(state)));
        hearth.setChanged();
        state.rewardIssued = true;
        state.setDirty();
    }

    public static void claim(ServerPlayer player, DreamHearth.HearthEntity hearth) {
        ServerLevel level = player.serverLevel();
        DreamState state = DreamState.get(level);
        // A claim needs slot 2 to have been emptied and the player to be a listed member on the
        // current hearth. `rewardClaimed` blocks a second claim.
        if (!state.phase.equals("WON") || !state.rewardIssued || state.rewardClaimed
                || !state.players.contains(player.getUUID()) || !DreamInventory.held(player)
                || hearth != DreamHearth.get(level) || !hearth.getItem(2).isEmpty()) return;
        CompoundTag escrow = player.getPersistentData().getCompound("NightfallDreamInventory");
        ListTag rewards = escrow.getList("Rewards", Tag.TAG_COMPOUND);
        rewards.add(new ItemStack(reward(state)).save(player.registryAccess()));
        escrow.put("Rewards", rewards);
        state.rewardClaimed = true;
        // 200 ticks starts the countdown that `tick` runs. Its first pass closes the open
        // containers.
        state.returnTicks = 10 * 20;
        state.setDirty();
        ((DreamPlayerSaveAccess) player.getServer().getPlayerList()).nightfall$savePlayer(player);
        for (ServerPlayer member : DreamRun.members(level, state))
            member.displayClientMessage(Text.component("10"), true);
    }

    public static void tick(ServerLevel level) {
        DreamState state = DreamState.get(level);
        if (!state.phase.equals("WON")) return;
        if (state.phase.equals("WON")) issue(level);
        if (state.returnTicks < 0) return;
        if (state.returnTicks == 10 * 20)
            for (ServerPlayer player : DreamRun.members(level, state))
                player.closeContainer();
        if (state.returnTicks > 0) state.returnTicks--;
        state.setDirty();
        // After decrementing to 180, the message shows (180+19)/20 = 9. At 0 it shows 0.
        if (state.returnTicks % 20 == 0)
            for (ServerPlayer player : DreamRun.members(level, state))
                player.displayClientMessage(Text.component(Integer.toString((state.returnTicks + 19) / 20)), true);
        if (state.returnTicks == 0) {
            // Looping over a copy keeps the loop off the live member list while players leave.
            for (ServerPlayer player : List.copyOf(DreamRun.members(level, state)))
                SnowSessions.leave(player, true);
            // Retry in a second if anyone is still in the run
            if (DreamRun.members(level, state).isEmpty()) state.returnTicks = -1;
            else state.returnTicks = 20;
            state.setDirty();
        }
    }

    public static void deliver(ServerPlayer player, ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = ItemStack.parseOptional(player.registryAccess(), list.getCompound(i));
            // Empty entries are skipped. A stack that does not fit in the inventory is dropped at
            // the player.
            if (!stack.isEmpty() && !player.getInventory().add(stack)) player.drop(stack, false);
        }
    }

    private DreamRewards() {
    }
}
