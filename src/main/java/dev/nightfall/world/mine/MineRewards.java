/*
 * Turns a won mine run into a slag item chosen by stage. issue places it once in hearth slot 2,
 * and claim adds a fresh copy to the player's escrow Rewards list. claim then flags the reward
 * claimed, starts a 200-tick return countdown, saves the player and resyncs the HUD.
 */
package dev.nightfall.world.mine;

import dev.nightfall.Nightfall;
import dev.nightfall.mixin.DreamPlayerSaveAccess;
import dev.nightfall.world.snow.dream.DreamHearth;
import dev.nightfall.world.snow.dream.DreamInventory;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class MineRewards
{
    /**
     * Stage 5 or more, 4, 3 and exactly 2 map to their own slag; any other stage gets the base
     * item.
     */
    public static ItemStack output(MineRun run){return new ItemStack(run.stage>=5?Nightfall.BLACK_SLAG_5.get():run.stage>=4?Nightfall.BLACK_SLAG_4.get():run.stage>=3?Nightfall.BLACK_SLAG_3.get():run.stage==2?Nightfall.BLACK_SLAG_2.get():Nightfall.BLACK_SLAG.get());}
    /**
     * Only fills an empty slot 2; if the slot is occupied or the hearth entity is missing,
     * rewardIssued stays false and a later call tries again.
     */
    public static void issue(ServerLevel l){MineRun d=MineRun.get(l);if(!d.phase.equals("WON")||d.rewardIssued||!l.hasChunkAt(MineRun.HEARTH))return;if(l.getBlockEntity(MineRun.HEARTH) instanceof DreamHearth.HearthEntity h&&h.getItem(2).isEmpty()){h.setItem(2,output(d));h.setChanged();d.rewardIssued=true;d.setDirty();}}
    /**
     * Also requires that the hearth passed in is the block entity at HEARTH.
     */
    public static boolean canClaim(ServerPlayer p,DreamHearth.HearthEntity h){if(!MineDimension.isMine(p.level()))return false;MineRun d=MineRun.get(p.serverLevel());return p.isAlive()&&!p.isSpectator()&&d.phase.equals("WON")&&d.rewardIssued&&!d.rewardClaimed&&d.players.contains(p.getUUID())&&DreamInventory.held(p)&&p.serverLevel().getBlockEntity(MineRun.HEARTH)==h;}
    /**
     * Proceeds only once slot 2 is empty. The escrowed stack is built anew from the current stage.
     * returnTicks 200 drives the 10-second countdown shown by the HUD payload.
     */
    public static void claim(ServerPlayer p,DreamHearth.HearthEntity h){if(!canClaim(p,h)||!h.getItem(2).isEmpty())return;CompoundTag escrow=p.getPersistentData().getCompound("NightfallDreamInventory");var rewards=escrow.getList("Rewards",Tag.TAG_COMPOUND);rewards.add(MineRewards.output(MineRun.get(p.serverLevel())).save(p.registryAccess()));escrow.put("Rewards",rewards);MineRun d=MineRun.get(p.serverLevel());d.rewardClaimed=true;d.returnTicks=200;d.setDirty();((DreamPlayerSaveAccess)p.getServer().getPlayerList()).nightfall$savePlayer(p);MineProgressPayload.sync(p.serverLevel());}
    private MineRewards(){}
}
