/*
 * Keeps the server-wide number of unlocked mine stages, 1..5, in overworld saved data. adoptLegacy
 * is a one-time migration that unlocks stage 2 when a stage 1 run already has its reward issued or
 * is in the WON phase.
 */
package dev.nightfall.world.mine;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class MineProgress extends SavedData
{
    private int unlocked = 1;
    private boolean legacyChecked;
    public void adoptLegacy(MineRun run)
    {
        if(legacyChecked) return;
        // The flag is set before the check, so the migration never reruns even when nothing
        // unlocks; setDirty persists it.
        legacyChecked=true;
        if(run.stage==1&&(run.rewardIssued||run.phase.equals("WON"))) unlocked=2;
        setDirty();
    }
    public int unlocked(){return unlocked;}
    /**
     * An explicit set also marks the migration done, so a later adoptLegacy cannot raise the
     * value.
     */
    public void set(int stage){legacyChecked=true;unlocked=Math.clamp(stage,1,5);setDirty();}
    public static MineProgress get(MinecraftServer server){return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(MineProgress::new,MineProgress::load),"nightfall_mine_progress");}
    /**
     * A missing Unlocked key reads as 0 and clamps to 1.
     */
    public static MineProgress load(CompoundTag tag, HolderLookup.Provider registries){MineProgress data=new MineProgress();data.legacyChecked=tag.getBoolean("LegacyChecked");data.unlocked=Math.clamp(tag.getInt("Unlocked"),1,5);return data;}
    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries){tag.putBoolean("LegacyChecked",legacyChecked);tag.putInt("Unlocked",unlocked);return tag;}
}
