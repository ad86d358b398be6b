/*
 * Carries a player's UUID and effective slot mask from server to client. CODEC encodes them as a
 * UUID followed by a long and decodes them in the same order. register declares the payload
 * play-to-client under protocol version 1 and passes each received payload to clientHandler, which
 * does nothing until something assigns it.
 */
package dev.nightfall.pollution;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record SlotPollutionPayload(
        UUID player,
        long mask
) implements CustomPacketPayload {

    public static final Type<SlotPollutionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
            "nightfall",
            "slot_pollution"
    ));

    /**
     * The registered lambda reads this field each time a payload arrives, so assigning it after
     * registration still takes effect.
     */
    public static Consumer<SlotPollutionPayload> clientHandler = p -> {};

    public static final StreamCodec<RegistryFriendlyByteBuf, SlotPollutionPayload> CODEC = new StreamCodec<>() {
        @Override
        public SlotPollutionPayload decode(RegistryFriendlyByteBuf b) {
            return new SlotPollutionPayload(b.readUUID(), b.readLong());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, SlotPollutionPayload p) {
            b.writeUUID(p.player);
            b.writeLong(p.mask);
        }
    };

    @Override
    public Type<SlotPollutionPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent e) {
        e.registrar("1")
                .playToClient(TYPE, CODEC, (payload, context) -> clientHandler.accept(payload));
    }
}
