/*
 * Carries mine-run HUD state from server to client. snapshot builds it for one player, and sync
 * sends one to each player in a level. The client installs clientHandler, and each received
 * payload is queued onto the main thread before the handler is called.
 */
package dev.nightfall.world.mine;

import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record MineProgressPayload(boolean visible,boolean running,int count,int seconds,boolean darkDanger,int goal,boolean fastMining) implements CustomPacketPayload
{
    /**
     * clientHandler does nothing until client code replaces it.
     */
    public static final Type<MineProgressPayload> TYPE=new Type<>(ResourceLocation.fromNamespaceAndPath("nightfall","mine_progress"));public static Consumer<MineProgressPayload> clientHandler=payload->{};
    /**
     * Decoding clamps every number (count 0..30, seconds -1..10, goal 15..30) so a malformed
     * packet cannot push HUD values out of range; field order must match encode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf,MineProgressPayload> CODEC=new StreamCodec<>(){public MineProgressPayload decode(RegistryFriendlyByteBuf b){return new MineProgressPayload(b.readBoolean(),b.readBoolean(),Math.clamp(b.readVarInt(),0,30),Math.clamp(b.readVarInt(),-1,10),b.readBoolean(),Math.clamp(b.readVarInt(),15,30),b.readBoolean());}public void encode(RegistryFriendlyByteBuf b,MineProgressPayload p){b.writeBoolean(p.visible);b.writeBoolean(p.running);b.writeVarInt(p.count);b.writeVarInt(p.seconds);b.writeBoolean(p.darkDanger);b.writeVarInt(p.goal);b.writeBoolean(p.fastMining);}};
    @Override public Type<MineProgressPayload> type(){return TYPE;}
    /**
     * Registered under version string "6" as a play-phase, server-to-client payload.
     */
    public static void register(RegisterPayloadHandlersEvent event){event.registrar("6").playToClient(TYPE,CODEC,(payload,context)->context.enqueueWork(()->clientHandler.accept(payload)));}
    public static MineProgressPayload snapshot(ServerPlayer p)
    {
        // visible means the player is in the run and it is either running or in the WON countdown
        // (returnTicks >= 0). seconds rounds up, e.g. 200 ticks gives 10, 1 gives 1, 0 gives 0,
        // and no countdown gives -1. fastMining holds only for participants of a running run.
        MineRun d=MineRun.get(p.serverLevel());return new MineProgressPayload(d.players.contains(p.getUUID())&&(d.running()||(d.phase.equals("WON")&&d.returnTicks>=0)),d.running(),d.count,d.phase.equals("WON")&&d.returnTicks>=0?(d.returnTicks+19)/20:-1,MineDarkness.exposed(p),d.objective(),d.running()&&d.players.contains(p.getUUID()));
    }
    /**
     * Each player in the level gets a snapshot; players outside the run receive visible false.
     */
    public static void sync(ServerLevel l){for(ServerPlayer p:l.players())PacketDistributor.sendToPlayer(p,snapshot(p));}
}
