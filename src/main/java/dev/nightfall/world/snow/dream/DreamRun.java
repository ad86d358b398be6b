/*
 * Runs a timed survival round inside a fixed box of the snow level. start enrols the living
 * non-spectators standing in the box, tick advances the clock every server tick and schedules
 * shadows, patrols, blackouts and carpet traps, and fail or finish ends the round. They all share
 * the per-level DreamState: phase, tick counters (elapsed, nextDark, nextPatrol, nextBlackout,
 * nextCarpet, flash), the enrolled player UUIDs and the map from actor entity UUID to role string.
 * In this code actors are created only through spawnActor, which records them in that map, so
 * cleanup can remove every role when a run ends. Each way out of a run goes through cleanup, which
 * puts torches, carpets and hidden rooms back.
 */
package dev.nightfall.world.snow.dream;

import dev.nightfall.Nightfall;
import dev.nightfall.audio.NightMusicSettings;
import dev.nightfall.i18n.Text;
import dev.nightfall.monster.HorrorSounds;
import dev.nightfall.world.snow.SnowWorldgen;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Unit;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.BaseTorchBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class DreamRun {
    /**
     * Key written into each spawned mob's persistent data, holding the id of the run it belongs
     * to.
     */
    public static final String ACTOR="NightfallDreamActor";

    /**
     * The player's block x must be strictly between -26 and 34, z in 192..226 and feet y in
     * 74..89. The block at eye level must also have no sky view, so someone on an open roof within
     * these bounds counts as outside. For example x=-26 fails and x=-25 passes.
     */
    public static boolean inside(ServerLevel l,ServerPlayer p){
        var q=p.blockPosition();
        return q.getX()>-26&&q.getX()<34&&q.getZ()>=192&&q.getZ()<227&&p.getY()>=74&&p.getY()<90&&!l.canSeeSky(BlockPos.containing(p.getEyePosition()));
    }

    /**
     * The chunk check comes first, so a position in an unloaded chunk gives false without its
     * block state being read.
     */
    public static boolean lit(ServerLevel l,BlockPos p){
        return l.hasChunkAt(p)&&l.getBlockState(p).is(DreamHearth.BLOCK.get())&&l.getBlockState(p).getValue(AbstractFurnaceBlock.LIT);
    }

    /**
     * Sums block light at five samples, each at most 15, so the total is at most 75. The room
     * counts as dark below 40, or below 20 while DreamTorchLight is active. With every sample at 7
     * the sum is 35: dark normally, not dark under torch light. If any sample's chunk is unloaded
     * the room is reported as not dark.
     */
    public static boolean dark(ServerLevel l,DreamState.Room room){
        BoundingBox b=room.box();
        int light=0;
        // centre of the room plus the four inner corners, one block above the floor
        for(int[] q:new int[][]{{(b.minX()+b.maxX())/2,(b.minZ()+b.maxZ())/2},{b.minX()+1,b.minZ()+1},{b.maxX()-1,b.minZ()+1},{b.minX()+1,b.maxZ()-1},{b.maxX()-1,b.maxZ()-1}}){
            var p=new BlockPos(q[0],b.minY()+1,q[1]);
            if(!l.hasChunkAt(p))return false;
            light+=l.getBrightness(LightLayer.BLOCK,p);
        }
        return light<(DreamTorchLight.active(l)?20:40);
    }

    /**
     * A shadow is lit when the brighter of its feet and head blocks reaches 8 (4 under torch
     * light), or when its whole room fails the dark test. tick discards lit shadows once a second.
     */
    public static boolean shadowLit(ServerLevel level,Entity shadow,DreamState.Room room){
        int limit=DreamTorchLight.active(level)?4:8;
        var p=shadow.blockPosition();
        int brightness=Math.max(level.getBrightness(LightLayer.BLOCK,p),level.getBrightness(LightLayer.BLOCK,p.above()));
        return brightness>=limit||!dark(level,room);
    }

    /**
     * Enrolled players who are online, alive and not spectating. Someone who died or logged off
     * drops out of this list but stays in d.players.
     */
    public static List<ServerPlayer> members(ServerLevel l,DreamState d){
        return l.players().stream().filter(p->d.players.contains(p.getUUID())).filter(p->p.isAlive()&&!p.isSpectator()).toList();
    }

    /**
     * With free set, the ingredient check, the WON guard and ignition use are skipped, and hearth
     * slot 2 is emptied instead. Failures throw IllegalStateException with a localized message, so
     * callers must expect it. The empty-players throw comes after the reward and return fields
     * have already been reset.
     */
    public static void start(ServerLevel l,boolean free){
        var d=DreamState.get(l);var h=DreamHearth.get(l);
        if(!d.ready||h==null)throw new IllegalStateException(Text.key("text.nightfall.dream_run.212"));
        // A running run or the STUB_RETURN phase makes a second start a silent no-op.
        if(d.running()||d.phase.equals("STUB_RETURN"))return;
        if(d.phase.equals("WON")&&!free)return;
        if(!free&&!h.hasIngredients()){
            int required=DreamHearth.inputStage(h.getItem(0)),unlocked=DreamProgress.get(l.getServer()).unlocked;
            // When the input's stage is above the unlocked stage, both numbers go into the
            // message; otherwise a plain missing-ingredients message is thrown.
            if(required>unlocked)throw new IllegalStateException(Text.key("text.nightfall.dream_hearth_hint.004")+required+Text.key("text.nightfall.dream_run.213")+unlocked+Text.key("text.nightfall.dream_run.214"));
            throw new IllegalStateException(Text.key("text.nightfall.dream_run.215"));
        }
        int stage=h.recipeStage();
        // A recipe stage outside 1..5, such as 0 or 7, falls back to stage 1.
        d.stage=stage>=1&&stage<=5?stage:1;
        d.returnDelay=0;
        d.rewardIssued=false;
        d.rewardClaimed=false;
        d.returnTicks=-1;
        if(free)h.setItem(2,ItemStack.EMPTY);
        d.players.clear();
        // Only players inside right now are enrolled; tick adds anyone who walks in later.
        for(var p:l.players())if(p.isAlive()&&!p.isSpectator()&&inside(l,p))d.players.add(p.getUUID());
        if(d.players.isEmpty())throw new IllegalStateException(Text.key("text.nightfall.dream_run.216"));
        // Cleanup runs before the phase flips, so actors, carpets and lights left over from an
        // earlier run are reset before new timers are set.
        cleanup(l,d);
        d.phase="RUNNING";
        l.players().forEach(p->NightMusicSettings.sync(p,false));
        DreamHiddenRooms.apply(l,d);
        DreamTorchLight.set(l,true);
        // All timers count ticks of elapsed (20 per second); the first shadow comes at 600 ticks,
        // i.e. 30 seconds.
        d.elapsed=0;d.reason="";d.nextDark=600;
        // nextInt(301) yields 0..300, so the first patrol falls at 600..900 ticks on stage 5 and
        // 900..1500 otherwise.
        d.nextPatrol=isStageFive(d)
                ?600+l.random.nextInt(301)
                :900+l.random.nextInt(601);
        d.nextBlackout=blackoutDelay(l,d);
        // Window and carpet timers only apply on stage 5; Integer.MAX_VALUE keeps elapsed from
        // ever reaching them on lower stages.
        d.nextWindow=isStageFive(d)?600+l.random.nextInt(601):Integer.MAX_VALUE;
        d.nextCarpet=isStageFive(d)?300+l.random.nextInt(301):Integer.MAX_VALUE;
        d.flash=0;d.setDirty();
        // Dropping the session marker makes carpetReady treat every member as ready from the
        // start, whatever cooldown they carried.
        for(var p:members(l,d))p.getPersistentData().remove("DreamCarpetSession");
        if(!free)h.consumeIgnition();
        DreamVisualPayload.sync(l);DreamHearth.update(l);
        // duration is in ticks, so dividing by 20 gives seconds.
        announce(l,Text.key("text.nightfall.dream_run.217")+d.duration/20+Text.key("text.nightfall.dream_run.218"),HorrorSounds.DREAM_START.get());
    }

    /**
     * Returns true, after failing the whole run, only when an enrolled player in the snow level
     * triggers this during a run. Every other case returns false.
     */
    public static boolean blockExit(ServerPlayer p){
        if(!SnowWorldgen.isSnow(p.level()))return false;
        var s=DreamState.get(p.serverLevel());
        if(s.running()&&s.players.contains(p.getUUID())){
            fail(p.serverLevel(),Text.key("text.nightfall.dream_run.219"));
            return true;
        }
        return false;
    }

    /**
     * Only acts on a running run. After cleanup, every enrolled player who is online and alive
     * takes Float.MAX_VALUE generic-kill damage. The loop walks a copy of d.players, so changes to
     * that set during death handling cannot disturb it.
     */
    public static void fail(ServerLevel l,String reason){
        var d=DreamState.get(l);
        if(!d.running())return;
        d.phase="FAILED";
        DreamTorchLight.set(l,false);
        d.reason=reason;
        cleanup(l,d);
        d.setDirty();
        announce(l,Text.key("text.nightfall.dream_run.220")+reason,SoundEvents.WARDEN_DEATH);
        for(UUID id:List.copyOf(d.players)){
            var p=l.getServer().getPlayerList().getPlayer(id);
            if(p!=null&&p.isAlive())p.hurt(p.damageSources().genericKill(),Float.MAX_VALUE);
        }
    }

    /**
     * A win only applies while running, but a stop (success false) is applied in any phase, even
     * PREP. Rewards are handed out only on success, after cleanup has cleared the actors.
     */
    public static void finish(ServerLevel l,boolean success){
        var d=DreamState.get(l);
        if(success&&!d.running())return;
        d.phase=success?"WON":"STOPPED";
        DreamTorchLight.set(l,false);
        d.reason=success?Text.key("text.nightfall.dream_run.221"):Text.key("text.nightfall.dream_run.222");
        cleanup(l,d);
        if(success)DreamRewards.won(l);
        d.setDirty();
        announce(l,success?Text.key("text.nightfall.dream_run.223"):Text.key("text.nightfall.dream_run.224"),SoundEvents.PLAYER_LEVELUP);
    }

    /**
     * Order matters. Actor names are stripped and rewards ticked every tick, before the guard that
     * freezes the run. A pending jump scare stops everything below, including the clock, so
     * elapsed does not advance during a scare.
     */
    public static void tick(ServerLevel l){
        for(UUID id:DreamState.get(l).actors.keySet()){
            if(l.getEntity(id) instanceof Mob m&&m.hasCustomName()){
                m.setCustomName(null);
                m.setCustomNameVisible(false);
            }
        }
        DreamRewards.tick(l);
        var d=DreamState.get(l);
        if(!d.ready||l.players().isEmpty()||DreamJumpScare.pending(l))return;
        // The start call only happens in PREP; the return then ends the tick whether or not it
        // started.
        if(d.phase.equals("PREP")){
            // In PREP, once a second, the run starts automatically when the hearth has ingredients
            // and a living non-spectator is inside.
            if(l.getGameTime()%20L==0&&DreamHearth.get(l)!=null&&
                    DreamHearth.get(l).hasIngredients()&&l.players().stream().anyMatch(p->inside(l,p)&&p.isAlive()&&!p.isSpectator()))start(l,false);return;
        }
        if(!d.running())return;
        // Below stage 2 any listener is removed on every tick and its patrol window cleared.
        if(d.stage<2){removeRole(l,d,"listener");d.patrolUntil=0;}
        for(var p:l.players())if(p.isAlive()&&!p.isSpectator()&&inside(l,p))d.players.add(p.getUUID());
        var members=members(l,d);
        // With no living members online, every actor's AI is switched off and elapsed is not
        // advanced, so the run resumes where it paused.
        if(members.isEmpty()){
            for(UUID id:d.actors.keySet())if(l.getEntity(id) instanceof Mob m)m.setNoAi(true);
            return;
        }
        // On resume only listeners and runners get AI back; other roles keep the NoAi flag
        // spawnActor gave them.
        for(var e:d.actors.entrySet())if((e.getValue().equals("listener")||e.getValue().equals("runner"))&&
                l.getEntity(e.getKey()) instanceof Mob m)m.setNoAi(false);
        d.elapsed++;d.setDirty();
        // The outside check runs before the win check, so a member leaving on the final tick still
        // fails the run.
        for(ServerPlayer p:members)if(!inside(l,p)){
            fail(l,Text.key("text.nightfall.dream_run.225"));
            return;
        }
        if(d.elapsed>=d.duration){
            finish(l,true);
            return;
        }
        // Once a second, dead or lit shadows are discarded; a null entity (unloaded) keeps its
        // entry. The countdown rounds up: with 21 ticks left, (21+19)/20 shows 2.
        if(d.elapsed%20==0){
            for(var e:List.copyOf(d.small.entrySet())){
                var entity=l.getEntity(e.getKey());
                if(entity!=null&&(!entity.isAlive()||shadowLit(l,entity,d.rooms.get(e.getValue())))){entity.discard();d.small.remove(e.getKey());d.actors.remove(e.getKey());}
            }
            for(var p:members)p.displayClientMessage(Text.component(Integer.toString((d.duration-d.elapsed+19)/20)),true);
        }
        // A shadow spawn is attempted every 600 ticks, or every 440 on stage 5; the next time is
        // counted from now, not from the old target.
        if(d.elapsed>=d.nextDark){
            spawnSmall(l);
            d.nextDark=d.elapsed+(isStageFive(d)?440:600);
        }
        // The patrol window lasts 600 ticks (420 on stage 5). The announcement plays even when
        // spawnActor refused, e.g. because a listener already exists or eight actors are out.
        if(d.stage>=2&&d.elapsed>=d.nextPatrol){
            spawnActor(l,"listener",null);
            d.patrolUntil=d.elapsed+(isStageFive(d)?420:600);
            d.nextPatrol=d.elapsed+(isStageFive(d)
                    ?700+l.random.nextInt(301)
                    :1200+l.random.nextInt(601));
            announce(l,Text.key("text.nightfall.dream_run.226"),SoundEvents.WARDEN_AMBIENT);
        }
        if(d.patrolUntil>0&&d.elapsed>=d.patrolUntil){
            removeRole(l,d,"listener");
            d.patrolUntil=0;
        }
        // Floater and window actors are removed on every running tick.
        removeRole(l,d,"floater");
        removeRole(l,d,"window");
        tickCarpets(l,d,members);
        // A blackout is only started when no flash is running, and the next delay is drawn at
        // once.
        if(d.elapsed>=d.nextBlackout&&d.flash==0){
            blackout(l);
            d.nextBlackout=d.elapsed+blackoutDelay(l,d);
        }
        // flash counts down from 300. From 299 to 201, lights toggle on every tenth tick: at 290,
        // 29 is odd, so off; at 280, 28 is even, so on. From 200 down the lights stay off and a
        // runner is tried every 10 ticks; spawnActor refuses a second one. At 0 the lights come
        // back and the runner is removed.
        if(d.flash>0){
            d.flash--;
            // torches flicker every 10 ticks until the last 200 ticks, which stay dark
            boolean on=d.flash>200&&d.flash/10%2==0;
            if(d.flash==0){lights(l,d,true);removeRole(l,d,"runner");}
            else if(d.flash%10==0)lights(l,d,on);
            if(d.flash>0&&d.flash<=200&&d.flash%10==0)
                spawnActor(l,"runner",null);
        }
        // Walks a copy because entries are removed. Dead actors leave both maps. A runner-role
        // entry whose entity is not a DreamRunner is discarded.
        for(var e:List.copyOf(d.actors.entrySet())){
            var a=l.getEntity(e.getKey());
            if(a==null)continue;
            if(!a.isAlive()){d.actors.remove(e.getKey());d.small.remove(e.getKey());continue;}
            String role=e.getValue();
            if(role.equals("runner")){
                if(!(a instanceof DreamRunner)){a.discard();d.actors.remove(e.getKey());}
                continue;
            }
            if(!role.equals("hunter"))continue;
            // The hunter heads for the nearest member by squared distance, moving at most 0.35
            // blocks per tick. Collisions are ignored because spawnActor gave it no physics.
            var target=members.stream().min(Comparator.comparingDouble(a::distanceToSqr)).orElse(null);
            if(target==null)continue;
            var diff=target.position().subtract(a.position());
            // Within 1.4 blocks the scare starts and the tick ends. The pending scare then stops
            // later ticks at the guard above.
            if(diff.length()<1.4){DreamJumpScare.begin(l,target,DreamScareKind.HUNTER);return;}
            var next=a.position().add(diff.normalize().scale(Math.min(0.35,diff.length())));
            // A move is applied only when the destination chunk is loaded. The yaw atan2(-dx,dz)
            // follows Minecraft's convention: a target straight along +z gives 0 degrees.
            if(l.hasChunkAt(BlockPos.containing(next))){a.setPos(next);a.setYRot((float)Math.toDegrees(Math.atan2(-diff.x,diff.z)));}
        }
    }

    /**
     * Stage 2 and up gives 600..2400 ticks between blackouts; stage 1 gives 1200..1800.
     */
    public static int blackoutDelay(ServerLevel level,DreamState state){
        return state.stage>=2
                ?600+level.random.nextInt(1801)
                :1200+level.random.nextInt(601);
    }

    private static boolean isStageFive(DreamState state){return state.stage>=5;}

    /**
     * Stage 5 only. Window roles are renamed to floater, and the first WindowGhost among the
     * actors is handled. Without one, a floater spawn is tried once nextWindow passes, and the
     * next try is 600..1500 ticks later. The ghost's stage follows its age: 1 below 400 ticks, 2
     * from 400, 3 from 800. Any block light at its position removes it with a vanish sound.
     */
    private static void tickWindowGhost(ServerLevel level,DreamState state,List<ServerPlayer> players){
        if(!isStageFive(state))return;
        state.actors.replaceAll((id,role)->role.equals("window")?"floater":role);
        var ghost=state.actors.keySet().stream().map(level::getEntity).filter(WindowGhost.class::isInstance)
                .map(WindowGhost.class::cast).findFirst().orElse(null);
        if(ghost==null){
            if(state.elapsed>=state.nextWindow){
                spawnActor(level,"floater",null);
                state.nextWindow=state.elapsed+600+level.random.nextInt(901);
                state.setDirty();
            }
            return;
        }
        int age=ghost.tickCount;
        ghost.stage(age>=800?3:age>=400?2:1);
        if(level.getBrightness(LightLayer.BLOCK,ghost.blockPosition())>0){
            level.playSound(null,ghost.blockPosition(),HorrorSounds.GHOST_VANISH.get(),SoundSource.HOSTILE,1,1);
            removeRole(level,state,"floater");
            return;
        }
        if(ghost.stage()==3){
            // Squared distance 16 means within 4 blocks. Only the first member found is hit,
            // because the ghost is removed and the method returns.
            for(var p:players)if(p.distanceToSqr(ghost)<=16.0){
                p.addEffect(new MobEffectInstance(MobEffects.DARKNESS,160,0,false,true,true));
                p.playNotifySound(HorrorSounds.DREAM_WINDOW_LAUGH.get(),SoundSource.HOSTILE,1,1);
                p.playNotifySound(HorrorSounds.DREAM_WINDOW_STING.get(),SoundSource.HOSTILE,1,1);
                removeRole(level,state,"floater");
                return;
            }
        }
        // A stage-3 ghost that has lived 1200 ticks is replaced with a fresh floater spawn.
        if(ghost.stage()==3&&age>=1200){
            removeRole(level,state,"floater");
            spawnActor(level,"floater",null);
        }
    }

    /**
     * Stage 5 only. Each dark carpet entry in an unloaded chunk is skipped, and an entry whose
     * block is no longer a carpet is dropped. A carpet arms 60 ticks after infection. Once armed,
     * if any ready member stands on it, every ready member on it is marked and hit, the carpet is
     * put back, and every listener is alerted with its position. Otherwise the carpet reverts at
     * its Until tick.
     */
    private static void tickCarpets(ServerLevel level,DreamState state,List<ServerPlayer> players){
        if(!isStageFive(state))return;
        for(var entry:List.copyOf(state.darkCarpets.entrySet())){
            var pos=BlockPos.of(entry.getKey());
            var data=entry.getValue();
            if(!level.hasChunkAt(pos))continue;
            if(!(level.getBlockState(pos).getBlock() instanceof CarpetBlock)){state.darkCarpets.remove(entry.getKey());continue;}
            // When the Overlay flag is false, the stored block state is written back first and the
            // flag set.
            if(!data.getBoolean("Overlay")){restoreCarpet(level,pos,data);data.putBoolean("Overlay",true);}
            boolean armed=state.elapsed>=data.getInt("ArmedAt");
            boolean entering=armed&&players.stream().anyMatch(p->carpetReady(p,state)&&standingOnCarpet(level,p,pos));
            if(entering){
                for(var p:players)if(carpetReady(p,state)&&standingOnCarpet(level,p,pos)){
                    p.getPersistentData().putString("DreamCarpetSession",state.id);
                    // A cooldown of 200 ticks: a player caught at elapsed 1000 is ready again from
                    // 1200 in the same run.
                    p.getPersistentData().putInt("DreamCarpetCooldown",state.elapsed+200);
                    p.addEffect(new MobEffectInstance(MobEffects.DARKNESS,100,0,false,true,true));
                    p.playNotifySound(HorrorSounds.DREAM_WINDOW_LAUGH.get(),SoundSource.HOSTILE,1,1);
                    p.playNotifySound(HorrorSounds.DREAM_WINDOW_STING.get(),SoundSource.HOSTILE,1,1);
                }
                restoreCarpet(level,pos,data);state.darkCarpets.remove(entry.getKey());
                for(UUID id:List.copyOf(state.actors.keySet()))
                    if(level.getEntity(id) instanceof DreamListener m)m.carpetAlarm(pos);
            }else if(state.elapsed>=data.getInt("Until")){restoreCarpet(level,pos,data);state.darkCarpets.remove(entry.getKey());}
        }
        // A new infection round comes every 300..600 ticks.
        if(state.elapsed>=state.nextCarpet){
            infectCarpet(level,state);
            state.nextCarpet=state.elapsed+300+level.random.nextInt(301);
            state.setDirty();
        }
    }

    /**
     * A player is ready when their session marker names another run (or is missing), or when
     * elapsed has reached their stored cooldown.
     */
    private static boolean carpetReady(ServerPlayer player,DreamState state){
        return !state.id.equals(player.getPersistentData().getString("DreamCarpetSession"))||
                state.elapsed>=player.getPersistentData().getInt("DreamCarpetCooldown");
    }

    /**
     * Scans x -26..34 inclusive, y 74..89 and z 192..226, counting every loaded carpet. Carpets
     * not already tracked become candidates.
     */
    private static void infectCarpet(ServerLevel level,DreamState state){
        List<BlockPos> candidates=new ArrayList<>();
        int total=0;
        for(int y=74;y<=89;y++)for(int x=-26;x<=34;x++)
            for(int z=192;z<227;z++){
                var pos=new BlockPos(x,y,z);
                if(!level.hasChunkAt(pos)||!(level.getBlockState(pos).getBlock() instanceof CarpetBlock))continue;
                total++;
                if(!state.darkCarpets.containsKey(pos.asLong()))candidates.add(pos);
            }
        // a tenth of all carpets in the dream are kept dark
        int target=total/10;
        // Surplus entries are trimmed in the map's iteration order, each put back before removal.
        while(state.darkCarpets.size()>target){
            var entry=state.darkCarpets.entrySet().iterator().next();
            restoreCarpet(level,BlockPos.of(entry.getKey()),entry.getValue());
            state.darkCarpets.remove(entry.getKey());
        }
        while(state.darkCarpets.size()<target&&!candidates.isEmpty()){
            int index=level.random.nextInt(candidates.size());
            var pos=candidates.get(index);
            // Swap-remove: the last candidate fills the picked slot, so removal is constant time
            // and no position is picked twice.
            candidates.set(index,candidates.getLast());candidates.removeLast();
            var data=new CompoundTag();
            data.put("State",NbtUtils.writeBlockState(level.getBlockState(pos)));
            // Each new entry stores the carpet's current block state, expires 300..600 ticks from
            // now and arms after 60.
            data.putInt("Until",state.elapsed+300+level.random.nextInt(301));
            data.putInt("ArmedAt",state.elapsed+60);
            data.putBoolean("Overlay",true);
            state.darkCarpets.put(pos.asLong(),data);
        }
    }

    /**
     * Standing means the feet are within 0.025 of the top of one of the block's collision boxes
     * and overlap it horizontally. For a carpet at y=80, the top is 80.0625 and a player standing
     * on it has minY 80.0625, a difference of 0.
     */
    private static boolean standingOnCarpet(ServerLevel level,ServerPlayer player,BlockPos pos){
        AABB feet=player.getBoundingBox();
        VoxelShape shape=level.getBlockState(pos).getCollisionShape(level,pos);
        for(var local:shape.toAabbs()){
            var carpet=local.move(pos);
            if(Math.abs(feet.minY-carpet.maxY)<=0.025&&feet.maxX>carpet.minX&&feet.minX<carpet.maxX&&
                    feet.maxZ>carpet.minZ&&feet.minZ<carpet.maxZ)return true;
        }
        return false;
    }

    /**
     * Only a black carpet is replaced; any other block now at the position is left alone.
     */
    private static void restoreCarpet(ServerLevel level,BlockPos pos,CompoundTag data){
        if(level.hasChunkAt(pos)&&level.getBlockState(pos).is(Blocks.BLACK_CARPET))
            level.setBlockAndUpdate(pos,NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK),
                    data.getCompound("State")));
    }

    /**
     * Starts a 300-tick flash only during a run with no flash already going; tick then counts it
     * down.
     */
    public static void blackout(ServerLevel l){
        var d=DreamState.get(l);
        if(!d.running()||d.flash>0)return;
        d.flash=300;
        d.setDirty();
        DreamVisualPayload.sync(l);
    }

    /**
     * Flood-fills horizontally at the player's block level from their position. A neighbour is
     * passable when neither block of its two-high column has collision; a door blocks only while
     * closed. The result is false outside any room, on an unloaded chunk, past 512 cells, or when
     * the fill reaches more than one block beyond the room box. It is true when the fill closes
     * off inside.
     */
    public static boolean safe(ServerLevel l,DreamState d,ServerPlayer p){
        int room=d.roomAt(p.blockPosition());
        if(room<0)return false;
        var b=d.rooms.get(room).box();
        int standingY=p.getBlockY();
        var queue=new ArrayDeque<BlockPos>();
        var seen=new HashSet<BlockPos>();
        queue.add(p.blockPosition());
        // flood fill from the player; reaching past the room's edge means the room is open
        while(!queue.isEmpty()){
            var cur=queue.removeFirst();
            if(!seen.add(cur))continue;
            if(seen.size()>512)return false;
            // The one-block margin lets the fill step into a wall line or doorway just outside the
            // box without counting as open.
            if(cur.getX()<b.minX()-1||cur.getX()>b.maxX()+1||cur.getZ()<b.minZ()-1||cur.getZ()>b.maxZ()+1)return false;
            for(Direction side:Direction.Plane.HORIZONTAL){
                var next=cur.relative(side);
                if(!l.hasChunkAt(next))return false;
                boolean blocked=false;
                for(int y=0;y<2;y++){
                    var pp=next.above(y);
                    BlockState bs=l.getBlockState(pp);
                    if(bs.getBlock() instanceof DoorBlock)blocked|=!bs.getValue(DoorBlock.OPEN);
                    else blocked|=!bs.getCollisionShape(l,pp).isEmpty();
                }
                if(!blocked&&!seen.contains(next))queue.add(next);
            }
        }
        return true;
    }

    /**
     * At capacity the shadows fuse into a hunter instead. Otherwise a random room without a shadow
     * gets one, and reaching capacity through that spawn fuses at once.
     */
    public static void spawnSmall(ServerLevel l){
        var d=DreamState.get(l);
        if(!d.running())return;
        if(d.small.size()>=d.shadowCapacity()){fuse(l,d);return;}
        var choices=new ArrayList<Integer>();
        for(int i=0;i<d.rooms.size();i++)if(!d.small.containsValue(i))choices.add(i);
        if(choices.isEmpty())return;
        int room=choices.get(l.random.nextInt(choices.size()));
        // Torches are cleared before spawning, so they are gone even if the spawn then fails.
        clearRoomTorches(l,d,d.rooms.get(room));
        Mob m=spawnActor(l,"small",d.rooms.get(room));
        if(m==null)return;
        d.small.put(m.getUUID(),room);
        l.playSound(null,m.blockPosition(),HorrorSounds.DREAM_SHADOW.get(),SoundSource.HOSTILE,1,1);
        if(d.small.size()>=d.shadowCapacity())fuse(l,d);
        d.setDirty();
    }

    /**
     * Positions recorded in d.lights are skipped so lights() can restore them. Other torches in
     * the room are replaced with air and not recorded.
     */
    private static void clearRoomTorches(ServerLevel level,DreamState state,DreamState.Room room){
        var box=room.box();
        for(var pos:BlockPos.betweenClosed(box.minX(),box.minY(),box.minZ(),box.maxX(),box.maxY(),box.maxZ()))
            if(level.hasChunkAt(pos)&&!state.lights.containsKey(pos.asLong())&&
                    level.getBlockState(pos).getBlock() instanceof BaseTorchBlock)
                level.setBlockAndUpdate(pos,Blocks.AIR.defaultBlockState());
    }

    /**
     * Shadows are removed only once a hunter exists or has just spawned. If the spawn fails they
     * remain, and the next spawnSmall tries again.
     */
    private static void fuse(ServerLevel l,DreamState d){
        if(d.actors.containsValue("hunter")||spawnActor(l,"hunter",null)!=null){
            DreamVisualPayload.sync(l);
            removeRole(l,d,"small");
            announce(l,Text.key("text.nightfall.dream_run.227"),SoundEvents.WITHER_SPAWN);
        }
    }

    /**
     * Refuses floater and window roles, any spawn outside a run, listeners below stage 2, a second
     * actor of any non-small role, and any spawn once eight actors exist. Roles other than small,
     * listener and runner, such as hunter, get a wither skeleton.
     */
    public static Mob spawnActor(ServerLevel l,String role,DreamState.Room room){
        if(role.equals("floater")||role.equals("window"))return null;
        var d=DreamState.get(l);
        if(!d.running())return null;
        if(role.equals("listener")&&d.stage<2)return null;
        if(!role.equals("small")&&d.actors.containsValue(role))return null;
        if(d.actors.size()>=8)return null;
        Mob mob=(role.equals("small")?EntityType.ENDERMITE:
                role.equals("listener")?Nightfall.DREAM_LISTENER.get():
                role.equals("runner")?Nightfall.DREAM_RUNNER.get():
                role.equals("floater")?Nightfall.WINDOW_GHOST.get():
                EntityType.WITHER_SKELETON).create(l);
        if(mob==null)return null;
        // A runner's own prepared position wins. Listeners and runners otherwise use the patrol
        // search, and other roles use the room given, if any.
        var preparedSpawn=mob instanceof DreamRunner runner?runner.prepareSpawn(l,d):null;
        var spawn=preparedSpawn!=null?BlockPos.containing(preparedSpawn)
                :role.equals("floater")?floatingSpawnSpace(l,d,mob)
                :role.equals("listener")||role.equals("runner")?patrolSpawnSpace(l,d,mob)
                :room==null?null:spawnSpace(l,room,mob);
        // Roles spawned without a room fall back to recorded light positions at least 6 blocks
        // (squared 36) from every member where the mob fits. Failing that, they take the first
        // fitting spot in any room.
        if(spawn==null&&room==null&&!role.equals("listener")&&!role.equals("runner")){
            for(var light:d.lights.keySet()){
                var p=BlockPos.of(light);
                if(!l.hasChunkAt(p)||!members(l,d).stream()
                        .allMatch(player->player.distanceToSqr(Vec3.atBottomCenterOf(p))>36D))continue;
                if(l.noCollision(mob,mob.getDimensions(mob.getPose()).makeBoundingBox(Vec3.atBottomCenterOf(p)))){
                    spawn=p;
                    break;
                }
            }
        }
        if(spawn==null&&room==null&&!role.equals("listener")&&!role.equals("runner"))
            for(var space:d.rooms) if((spawn=spawnSpace(l,space,mob))!=null) break;
        // A runner also needs spawnCorridor to accept its spot, or the mob is discarded.
        if(spawn==null||(mob instanceof DreamRunner&&!DreamRunner.spawnCorridor(
                l,d,preparedSpawn!=null?preparedSpawn:
                        Vec3.atBottomCenterOf(spawn)))){mob.discard();return null;}
        // Prepared spawns keep their exact y. Grid spawns are centred on the block.
        mob.moveTo(spawn.getX()+0.5,preparedSpawn==null?spawn.getY():preparedSpawn.y,spawn.getZ()+0.5,0,0);
        mob.setPersistenceRequired();
        mob.getPersistentData().putString(ACTOR,d.id);
        mob.getPersistentData().putString("DreamRole",role);
        if(role.equals("small")){mob.setInvisible(true);mob.setSilent(true);}
        // Keeps a Warden from digging for 1200 ticks.
        if(mob instanceof Warden warden)warden.getBrain().setMemoryWithExpiry(MemoryModuleType.DIG_COOLDOWN,Unit.INSTANCE,1200L);
        if(!role.equals("listener")&&!role.equals("runner"))mob.setNoAi(true);
        if(role.equals("hunter")||role.equals("floater")){mob.setNoGravity(true);mob.noPhysics=true;}
        // Any mob type with an attack damage attribute gets a base of 1000.
        if(mob.getAttribute(Attributes.ATTACK_DAMAGE)!=null)mob.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1000.0);
        // If the level rejects the entity, it is never recorded as an actor.
        if(!l.addFreshEntity(mob))return null;
        d.actors.put(mob.getUUID(),role);
        // Remembered so the next patrol search prefers a spot more than 4 blocks from this one.
        if(role.equals("listener"))d.lastPatrolSpawn=spawn.immutable();
        if(role.equals("floater"))clearWindowTorches(l,spawn);
        d.setDirty();
        return mob;
    }

    /**
     * Scans a floor grid of 59 by 35 positions (2065 per floor, 4130 for both). A spot qualifies
     * when it lies outside rooms, under cover, on a full block, more than 6 blocks from every
     * member, inside the world border, dry and free of collisions. Picks use reservoir sampling:
     * the n-th qualifying spot replaces the current one with chance 1/n, e.g. 1/3 for the third,
     * giving a uniform choice with no list.
     */
    private static BlockPos patrolSpawnSpace(ServerLevel level,DreamState state,Mob mob){
        BlockPos preferred=null,fallback=null;
        int preferredCount=0,fallbackCount=0,checks=0;
        var players=members(level,state);
        boolean agile=mob instanceof DreamRunner;
        // A randomly chosen member below y 78 puts the runner's first floor at 74; otherwise it is
        // 82.
        int playerFloor=players.isEmpty()?74:
                players.get(level.random.nextInt(players.size())).getY()<78.0?
                        74:82;
        // runners try the floor of a random player first
        int[] floors=agile?new int[]{playerFloor,playerFloor==74?82:74}:
                new int[]{74,82};
        for(int floor:floors){
            for(int x=-25;x<34;x++)for(int z=192;z<227;z++){
                if(++checks>8192)return preferred!=null?preferred:fallback;
                var pos=new BlockPos(x,floor,z);
                if(!level.hasChunkAt(pos)||state.roomAt(pos)>=0||level.canSeeSky(pos)||
                        !level.getBlockState(pos.below()).isCollisionShapeFullBlock(level,pos.below()))continue;
                var at=Vec3.atBottomCenterOf(pos);
                if(players.stream().anyMatch(p->p.distanceToSqr(at)<=36.0))continue;
                var box=mob.getDimensions(mob.getPose()).makeBoundingBox(at);
                if(!level.getWorldBorder().isWithinBounds(box)||level.containsAnyLiquid(box)||!level.noCollision(mob,box))continue;
                if(level.random.nextInt(++fallbackCount)==0)fallback=pos;
                if((state.lastPatrolSpawn==null||pos.distSqr(state.lastPatrolSpawn)>16.0)&&
                        level.random.nextInt(++preferredCount)==0)preferred=pos;
            }
            // A runner stops after the first floor that yields a spot. Other mobs keep sampling
            // over both floors as one pool.
            if(agile&&(preferred!=null||fallback!=null))return preferred!=null?preferred:fallback;
        }
        return preferred!=null?preferred:fallback;
    }

    /**
     * Looks two blocks above floors 74 and 82 for air at that block and the one above, with a full
     * block two below. It picks uniformly by reservoir sampling.
     */
    private static BlockPos floatingSpawnSpace(ServerLevel level,DreamState state,Mob mob){
        BlockPos chosen=null;
        int count=0,checks=0;
        for(int floor:new int[]{74,82})
            for(int x=-25;x<34;x++)for(int z=193;z<227;z++){
                if(++checks>8192)return chosen;
                var pos=new BlockPos(x,floor+2,z);
                if(!level.hasChunkAt(pos)||!level.getBlockState(pos.below(2)).isCollisionShapeFullBlock(level,pos.below(2))||
                        !level.getBlockState(pos).isAir()||!level.getBlockState(pos.above()).isAir())continue;
                var box=mob.getDimensions(mob.getPose()).makeBoundingBox(Vec3.atBottomCenterOf(pos));
                if(!level.containsAnyLiquid(box)&&level.noCollision(mob,box)&&level.random.nextInt(++count)==0)chosen=pos;
            }
        return chosen;
    }

    /**
     * Clears every torch within ±4 on x and z and -3..+4 on y, recorded lights included. Those
     * come back when lights(true) finds air there.
     */
    private static void clearWindowTorches(ServerLevel level,BlockPos center){
        for(var pos:BlockPos.betweenClosed(center.offset(-4,-3,-4),center.offset(4,4,4)))
            if(level.hasChunkAt(pos)&&level.getBlockState(pos).getBlock() instanceof BaseTorchBlock)
                level.setBlockAndUpdate(pos,Blocks.AIR.defaultBlockState());
    }

    /**
     * Returns the first fitting spot on the room's floor level, scanning x then z, that stands on
     * a full block; null when none fits.
     */
    private static BlockPos spawnSpace(ServerLevel l,DreamState.Room room,Mob mob){
        var b=room.box();
        for(int x=b.minX();x<=b.maxX();x++)for(int z=b.minZ();z<=b.maxZ();z++){
            var p=new BlockPos(x,b.minY(),z);
            if(!l.hasChunkAt(p)||!l.getBlockState(p.below()).isCollisionShapeFullBlock(l,p.below()))continue;
            if(l.noCollision(mob,mob.getDimensions(mob.getPose()).makeBoundingBox(Vec3.atBottomCenterOf(p))))return p;
        }
        return null;
    }

    /**
     * Turning on restores the stored state only where the position is now air. Turning off removes
     * only torches, so another block placed at a light position is never touched.
     */
    public static void lights(ServerLevel l,DreamState d,boolean on){
        for(Map.Entry<Long,CompoundTag> e:d.lights.entrySet()){
            var p=BlockPos.of(e.getKey());
            if(!l.hasChunkAt(p))continue;
            var state=l.getBlockState(p);
            if(on&&state.isAir())l.setBlockAndUpdate(p,NbtUtils.readBlockState(l.registryAccess().lookupOrThrow(Registries.BLOCK),e.getValue()));
            else if(!on&&state.getBlock() instanceof BaseTorchBlock)l.setBlockAndUpdate(p,Blocks.AIR.defaultBlockState());
        }
    }

    /**
     * An unloaded actor cannot be discarded here, but its entries are still dropped from both
     * maps.
     */
    public static void removeRole(ServerLevel l,DreamState d,String role){
        for(var e:List.copyOf(d.actors.entrySet()))if(e.getValue().equals(role)){
            var a=l.getEntity(e.getKey());
            if(a!=null)a.discard();
            d.actors.remove(e.getKey());
            d.small.remove(e.getKey());
        }
    }

    /**
     * Shared teardown for start, fail and finish. It cancels any scare, restores hidden rooms and
     * dark carpets, relights torches, removes all six roles, zeroes the flash, then refreshes the
     * hearth.
     */
    public static void cleanup(ServerLevel l,DreamState d){
        DreamJumpScare.cancel(l);
        DreamHiddenRooms.restore(l,d);
        for(var carpet:List.copyOf(d.darkCarpets.entrySet()))
            restoreCarpet(l,BlockPos.of(carpet.getKey()),carpet.getValue());
        d.darkCarpets.clear();
        lights(l,d,true);
        for(String role:List.of("small","hunter","listener","runner",
                "window","floater"))
            removeRole(l,d,role);
        d.flash=0;DreamHearth.update(l);
    }

    /**
     * Plays the sound to every player in the level at volume 1 and pitch 1.
     */
    private static void announce(ServerLevel l,String msg,SoundEvent sound){
        for(var p:l.players())p.playNotifySound(sound,SoundSource.HOSTILE,1,1);
    }
}
