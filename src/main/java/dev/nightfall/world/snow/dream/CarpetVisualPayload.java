/*
 * Carries a snapshot of block-state ids for the positions recorded as dark carpets in the dream
 * state, sent from the server to every player in a level. sync builds the map and sends it, and
 * the codec writes a count followed by position and id pairs. On the client the payload is passed
 * to whatever Consumer is stored in handler, which does nothing until it is replaced.
 */
package dev.nightfall.world.snow.dream;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record CarpetVisualPayload(Map<BlockPos,Integer> cells) implements CustomPacketPayload {
    public static final Type<CarpetVisualPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("nightfall","carpet_visual"));
    public static Consumer<CarpetVisualPayload> handler = p -> {};
    public static final StreamCodec<RegistryFriendlyByteBuf,CarpetVisualPayload> CODEC = new StreamCodec<>() {
        // The count is read and checked first, so a negative count or one above 65536 throws
        // before any map is filled. Otherwise the pairs are read in the same order encode wrote
        // them, so a count of 3 reads three positions, each followed by its id.
        public CarpetVisualPayload decode(RegistryFriendlyByteBuf b){int n=b.readVarInt();if(n<0||n>65536)throw new IllegalArgumentException("Carpet limit");HashMap<BlockPos,Integer> cells=new HashMap<>();for(int i=0;i<n;i++)cells.put(b.readBlockPos(),b.readVarInt());return new CarpetVisualPayload(cells);}
        public void encode(RegistryFriendlyByteBuf b,CarpetVisualPayload p){b.writeVarInt(p.cells.size());p.cells.forEach((pos,id)->{b.writeBlockPos(pos);b.writeVarInt(id);});}
    };
    @Override public Type<CarpetVisualPayload> type(){return TYPE;}
    public static void register(RegisterPayloadHandlersEvent e){e.registrar("1").playToClient(TYPE,CODEC,(p,c)->handler.accept(p));}
    /**
     * Keys in darkCarpets are packed longs unpacked with BlockPos.of. Only positions whose chunk
     * is loaded are read. When the dream is not running the map stays empty, but the payload is
     * still sent to every player in the level.
     */
    public static void sync(ServerLevel l){HashMap<BlockPos,Integer> cells=new HashMap<>();DreamState d=DreamState.get(l);if(d.running()) for(long v:d.darkCarpets.keySet()){var pos=BlockPos.of(v);if(l.hasChunkAt(pos))cells.put(pos,Block.getId(l.getBlockState(pos)));}var payload=new CarpetVisualPayload(cells);for(var p:l.players())PacketDistributor.sendToPlayer(p,payload);}
}
