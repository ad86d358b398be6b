/*
 * Tells clients that a tracked entity in a given dimension has reached a new head stage. The codec
 * writes the dimension id, the entity UUID and the stage in that order and reads them back in the
 * same order, and register routes each arriving packet to clientHandler.
 */
package dev.nightfall.world.hell;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** A tracked entity's head stage changed. */
public record HellHeadStagePayload(ResourceLocation dimension, UUID entity, int stage) implements CustomPacketPayload {
    public static final Type<HellHeadStagePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("nightfall", "hell_head_stage"));

    /**
     * Defaults to doing nothing. The handler passed in register reads this field on every packet,
     * so a consumer assigned later applies to all later packets without registering again.
     */
    public static Consumer<HellHeadStagePayload> clientHandler = payload -> {
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, HellHeadStagePayload> CODEC =
            new StreamCodec<>() {
                @Override
                public HellHeadStagePayload decode(RegistryFriendlyByteBuf buf) {
                    // The stage is read as an unsigned byte, so only values 0 to 255 arrive as
                    // they were sent.
                    return new HellHeadStagePayload(buf.readResourceLocation(), buf.readUUID(), buf.readUnsignedByte());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, HellHeadStagePayload payload) {
                    buf.writeResourceLocation(payload.dimension);
                    buf.writeUUID(payload.entity);
                    buf.writeByte(payload.stage);
                }
            };

    @Override
    public Type<HellHeadStagePayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // The registrar uses version string "1", and playToClient accepts this payload only in the
        // server-to-client direction.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(TYPE, CODEC, (payload, context) -> clientHandler.accept(payload));
    }
}
