/*
 * Tracks which blocks in the mine level were placed by players, mapping each packed position to
 * the block's registry id in saved data, so canBreak can allow breaking them. place does not
 * record blocks at once. It captures positions and states, and confirm, called from the level
 * tick, records only those whose event stayed uncancelled and whose block still matches. Piston
 * pushes carry entries along: pistonBefore maps destinations to the moved states, and pistonAfter
 * records those that landed. Every change bumps revision so callers can notice updates.
 */
package dev.nightfall.world.mine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "nightfall")
public final class MinePlayerBlocks extends SavedData
{
    /**
     * Only this map is written by save; pending and pistonMoves are kept in memory only.
     */
    private final Map<Long,String> blocks = new HashMap<>();
    /**
     * Not saved, so it restarts at 0 after a load.
     */
    private long revision;
    private record Placement(BlockEvent.EntityPlaceEvent event, List<BlockPos> positions, List<BlockState> states) {}
    private final List<Placement> pending = new ArrayList<>();
    /**
     * Keyed by piston position; each value maps a pushed tracked block's destination to its state.
     */
    private final Map<BlockPos,Map<BlockPos,BlockState>> pistonMoves = new HashMap<>();
    public long revision(){return revision;} public int size(){return blocks.size();}

    public static MinePlayerBlocks get(ServerLevel level)
    {
        return level.getDataStorage().computeIfAbsent(new Factory<>(MinePlayerBlocks::new, MinePlayerBlocks::load),"nightfall_mine_player_blocks");
    }
    public static MinePlayerBlocks load(CompoundTag tag, HolderLookup.Provider registries)
    {
        var data = new MinePlayerBlocks(); var list = tag.getList("Blocks",Tag.TAG_COMPOUND);
        for(int i=0;i<list.size();i++){var entry=list.getCompound(i);data.blocks.put(entry.getLong("Pos"),entry.getString("Block"));}
        return data;
    }
    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries)
    {
        var list = new ListTag(); blocks.forEach((pos,block)->{var entry=new CompoundTag();entry.putLong("Pos",pos);entry.putString("Block",block);list.add(entry);});
        tag.put("Blocks",list); return tag;
    }
    public void clear(){blocks.clear();pending.clear();pistonMoves.clear();revision++;setDirty();}
    /**
     * Air and fixture positions are never recorded; recording a tracked position again overwrites
     * its id.
     */
    public void record(BlockPos pos,BlockState state){if(state.isAir()||MineRun.fixture(pos))return;blocks.put(pos.asLong(),BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());revision++;setDirty();}
    /**
     * Untracked positions are ignored; the entry is removed when the block type no longer matches,
     * and revision bumps even when it still matches.
     */
    public void changed(BlockPos pos,BlockState state){String old=blocks.get(pos.asLong());if(old==null)return;if(!old.equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString()))blocks.remove(pos.asLong());revision++;setDirty();}
    /**
     * Breakable only when the chunk is loaded, the position is not a fixture and is inside the
     * world border, and the tracked id matches the current block. The block must also not be air,
     * not have a negative destroy speed (unbreakable), and have a collision shape.
     */
    public boolean canBreak(ServerLevel level,BlockPos pos){if(!level.hasChunkAt(pos)||MineRun.fixture(pos)||!level.getWorldBorder().isWithinBounds(pos))return false;var state=level.getBlockState(pos);String type=blocks.get(pos.asLong());return type!=null&&type.equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString())&&!state.isAir()&&state.getDestroySpeed(level,pos)>=0&&!state.getCollisionShape(level,pos).isEmpty();}
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void place(BlockEvent.EntityPlaceEvent event)
    {
        // Lowest priority and deferred recording give other listeners the chance to cancel the
        // placement first.
        if(!(event.getLevel() instanceof ServerLevel level)||!MineDimension.isMine(level)||!(event.getEntity() instanceof Player)) return;
        // Multi-place events contribute every replaced snapshot position; positions are copied as
        // immutable before they are stored.
        var positions=event instanceof BlockEvent.EntityMultiPlaceEvent multi?multi.getReplacedBlockSnapshots().stream().map(s->s.getPos().immutable()).toList():List.of(event.getPos().immutable());
        // The states read here are what confirm later compares against the level.
        var states=positions.stream().map(level::getBlockState).toList(); get(level).pending.add(new Placement(event,positions,states));
    }
    /**
     * Iterates over a copy of pending. A placement is recorded only if its event is not cancelled
     * and each position still holds the captured state, so a block changed before the tick ends is
     * skipped. pistonMoves is also cleared here, so a Pre entry with no matching Post is dropped.
     */
    public void confirm(ServerLevel level){for(var placement:List.copyOf(pending)){if(!placement.event().isCanceled())for(int i=0;i<placement.positions().size();i++){var pos=placement.positions().get(i);var state=placement.states().get(i);if(level.hasChunkAt(pos)&&level.getBlockState(pos).equals(state))record(pos,state);}}pending.clear();pistonMoves.clear();}
    /**
     * The shift direction is the piston's direction on extend and its opposite on retract. Only
     * pushed blocks whose current id equals their tracked id are carried, each moved one step. If
     * resolve fails, the push is abandoned and nothing is stored.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void pistonBefore(PistonEvent.Pre event){if(!(event.getLevel() instanceof ServerLevel level)||!MineDimension.isMine(level))return;var helper=event.getStructureHelper();if(helper==null||!helper.resolve())return;var data=get(level);var moved=new HashMap<BlockPos,BlockState>();var direction=event.getPistonMoveType().isExtend?event.getDirection():event.getDirection().getOpposite();for(var pos:helper.getToPush()){var state=level.getBlockState(pos);if(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString().equals(data.blocks.get(pos.asLong())))moved.put(pos.relative(direction).immutable(),state);}data.pistonMoves.put(event.getPos().immutable(),moved);}
    /**
     * While moving, the destination holds a piston moving entity, so its carried state is checked;
     * only the block type must match.
     */
    @SubscribeEvent public static void pistonAfter(PistonEvent.Post event){if(!(event.getLevel() instanceof ServerLevel level)||!MineDimension.isMine(level))return;var data=get(level);var moved=data.pistonMoves.remove(event.getPos());if(moved==null)return;moved.forEach((pos,state)->{var entity=level.getBlockEntity(pos);var actual=entity instanceof PistonMovingBlockEntity piston?piston.getMovedState():level.getBlockState(pos);if(actual.is(state.getBlock()))data.record(pos,state);});}
    /**
     * Confirmation runs at the end of each mine level tick.
     */
    @SubscribeEvent public static void tick(LevelTickEvent.Post event){if(event.getLevel() instanceof ServerLevel level&&MineDimension.isMine(level))get(level).confirm(level);}
}
