/*
 * Carries the start or end of one hell retaliation from the server to clients. The animal is
 * identified by both its network entity id and its UUID, along with the target player's UUID and
 * an active flag. HellRetaliation.send builds it, and register forwards each arriving packet to
 * clientHandler.
 */
package dev.nightfall.world.hell;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Authoritative state for one temporary hell retaliation. */
public record HellRetaliationPayload(
        int animalId,
        UUID animal,
        UUID target,
        boolean active
) implements CustomPacketPayload {
    public static final Type<HellRetaliationPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("nightfall", "hell_retaliation"));

    /**
     * Does nothing until it is assigned. It is read each time a packet arrives.
     */
    public static Consumer<HellRetaliationPayload> clientHandler = payload -> {
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, HellRetaliationPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public HellRetaliationPayload decode(RegistryFriendlyByteBuf buf) {
                    // The fields are read in exactly the order encode writes them: VarInt id,
                    // animal UUID, target UUID, boolean. Any change must be made in both methods
                    // together.
                    return new HellRetaliationPayload(buf.readVarInt(), buf.readUUID(), buf.readUUID(),
                            buf.readBoolean());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, HellRetaliationPayload payload) {
                    // animalId is the entity's network id, which the VarInt keeps short. The UUIDs
                    // that follow still identify the animal and the target.
                    buf.writeVarInt(payload.animalId);
                    buf.writeUUID(payload.animal);
                    buf.writeUUID(payload.target);
                    buf.writeBoolean(payload.active);
                }
            };

    @Override
    public Type<HellRetaliationPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Registered under version "1", for the server-to-client direction only.
        event.registrar("1").playToClient(TYPE, CODEC, (payload, context) -> clientHandler.accept(payload));
    }
}
