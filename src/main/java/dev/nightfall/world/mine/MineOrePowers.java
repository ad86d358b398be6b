/*
 * Grants two per-run bonuses to players inside an active mine run. The first is a timed coal sight
 * that streams coal ore positions to the client. The second is an iron rescue that uses up one
 * mine iron item to cancel a death and then blocks incoming damage for a short time. Both timers
 * live in the player's persistent data as absolute game-time deadlines, tagged with the run id.
 * bind drops them when a new run starts, and the tick handler clears every key once the player
 * leaves an active run.
 */
package dev.nightfall.world.mine;

import dev.nightfall.Nightfall;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "nightfall")
public final class MineOrePowers
{
    /**
     * Persistent-data keys; RUN holds the id of the run that the SIGHT and SHIELD deadlines belong
     * to.
     */
    private static final String RUN = "NightfallOrePowerRun";
    private static final String SIGHT = "NightfallCoalSight";
    private static final String SHIELD = "NightfallIronShield";
    /**
     * True only while the player is in the mine dimension, the run is running, and the player's
     * UUID is registered in that run.
     */
    public static boolean active(ServerPlayer p){return MineDimension.isMine(p.level())&&MineRun.get(p.serverLevel()).running()&&MineRun.get(p.serverLevel()).players.contains(p.getUUID());}
    /**
     * When the stored run id differs from the current one, both deadlines are removed before the
     * new id is stored, so timers never carry over into another run.
     */
    private static void bind(ServerPlayer p){var t=p.getPersistentData();String id=MineRun.get(p.serverLevel()).id;if(!id.equals(t.getString(RUN))){t.remove(SIGHT);t.remove(SHIELD);t.putString(RUN,id);}}
    /**
     * The deadline is 1200 ticks (60 seconds at 20 ticks per second) past now, and the ore list is
     * pushed at once rather than at the next once-a-second sync.
     */
    public static void reveal(ServerPlayer p){bind(p);p.getPersistentData().putLong(SIGHT,p.level().getGameTime()+60*20);sync(p);}
    public static void sync(ServerPlayer p)
    {
        int sight=sightRemaining(p);
        // Only ores in loaded chunks that are still deepslate coal ore count, capped at the first
        // 60 in stream order; with no sight left an empty array is sent.
        long[] coal=sight>0?MineRun.get(p.serverLevel()).ores.stream().filter(v->{BlockPos at=BlockPos.of(v);return p.serverLevel().hasChunkAt(at)&&p.level().getBlockState(at).is(Blocks.DEEPSLATE_COAL_ORE);}).limit(60).mapToLong(Long::longValue).toArray():new long[0];
        PacketDistributor.sendToPlayer(p,new MineBonusPayload(false,sight,coal));
    }
    /**
     * Remaining ticks are clamped to 0..1200, e.g. deadline 5000 at game time 4400 gives 600;
     * returns 0 when inactive or when the stored id belongs to another run.
     */
    public static int sightRemaining(ServerPlayer p){return active(p)&&MineRun.get(p.serverLevel()).id.equals(p.getPersistentData().getString(RUN))?Math.clamp(p.getPersistentData().getLong(SIGHT)-p.level().getGameTime(),0,60*20):0;}

    /**
     * On leaving, one last sync reports no sight and no ores; while active, tickCount % 20 limits
     * syncs to once every 20 ticks.
     */
    @SubscribeEvent public static void tick(PlayerTickEvent.Post e){if(!(e.getEntity() instanceof ServerPlayer p))return;if(!active(p)){if(p.getPersistentData().contains(RUN)){p.getPersistentData().remove(RUN);p.getPersistentData().remove(SIGHT);p.getPersistentData().remove(SHIELD);sync(p);}return;}bind(p);if(p.tickCount%20==0)sync(p);}
    /**
     * Highest priority so the cancel lands before other listeners; damage is dropped while game
     * time is before the shield deadline written by rescue.
     */
    @SubscribeEvent(priority=EventPriority.HIGHEST) public static void shield(LivingIncomingDamageEvent e){if(e.getEntity() instanceof ServerPlayer p&&active(p)){bind(p);if(p.level().getGameTime()<p.getPersistentData().getLong(SHIELD))e.setCanceled(true);}}
    /**
     * Only the first inventory slot holding mine iron is used. Death is cancelled, one item is
     * removed, health, fire and fall distance are reset, and a 60-tick shield starts. bind runs
     * before the shield is written, so a run switch cannot wipe it.
     */
    @SubscribeEvent(priority=EventPriority.HIGHEST) public static void rescue(LivingDeathEvent e){if(!(e.getEntity() instanceof ServerPlayer p)||!active(p)||p.isCreative()||p.isSpectator())return;for(int i=0;i<p.getInventory().getContainerSize();i++)if(p.getInventory().getItem(i).is(Nightfall.MINE_IRON.get())){e.setCanceled(true);p.getInventory().getItem(i).shrink(1);bind(p);p.setHealth(p.getMaxHealth());p.clearFire();p.fallDistance=0;p.getPersistentData().putLong(SHIELD,p.level().getGameTime()+3*20);p.inventoryMenu.broadcastChanges();p.serverLevel().playSound(null,p.getX(),p.getY(),p.getZ(),SoundEvents.TOTEM_USE,SoundSource.PLAYERS,1,1);PacketDistributor.sendToPlayer(p,new MineBonusPayload(true,0,new long[0]));return;}}
    private MineOrePowers(){}
}
