/*
 * Server-to-client packet carrying a kind code, a target entity UUID and a tick count. Decoding
 * happens on the client, and the payload is passed to a replaceable callback on the main thread.
 */
package dev.nightfall.reward;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record RewardPayload(int kind, UUID entity, int ticks) implements CustomPacketPayload {
   /**
    * Kind codes sent in the kind field; decoding does not check the value against them.
    */
   public static final int ORE_SIGHT = 0;
   public static final int DISSOLVE = 1;
   public static final int NIGHT_GUARD = 2;
   public static final Type<RewardPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("nightfall", "reward_effect"));
   /**
    * Defaults to doing nothing, so received payloads are ignored until client code assigns a
    * handler.
    */
   public static Consumer<RewardPayload> client = p -> {};
   public static final StreamCodec<RegistryFriendlyByteBuf, RewardPayload> CODEC = new StreamCodec<>() {
      // Ticks are clamped to 0–6000 on decode, so an out-of-range value arrives as the nearest
      // bound.
      @Override public RewardPayload decode(RegistryFriendlyByteBuf b) { return new RewardPayload(b.readVarInt(), b.readUUID(), Math.clamp(b.readVarInt(), 0, 6000)); }
      @Override public void encode(RegistryFriendlyByteBuf b, RewardPayload p) { b.writeVarInt(p.kind); b.writeUUID(p.entity); b.writeVarInt(p.ticks); }
   };
   @Override public Type<RewardPayload> type() { return TYPE; }

   public static void register(RegisterPayloadHandlersEvent e) {
      // Registered under protocol version "1"; enqueueWork moves the callback off the network
      // thread.
      e.registrar("1").playToClient(TYPE, CODEC, (payload, context) -> context.enqueueWork(() -> client.accept(payload)));
   }
}
