/*
 * Carries one player's hell music stage from the server to that player's client. HellMusicState
 * builds it with the clamped count 0 to 3 and sends it on every change, on login, on each
 * dimension change and every 20 ticks while the player is in hell. The codec writes the UUID and
 * then the count, and register passes each arrival to clientHandler.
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

/** Authoritative hell-animal music stage for one player. */
public record HellMusicPayload(UUID player, int kills) implements CustomPacketPayload {
    public static final Type<HellMusicPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("nightfall", "hell_music"));

    /**
     * Does nothing until it is replaced. The lambda in register looks this field up on each
     * packet.
     */
    public static Consumer<HellMusicPayload> clientHandler = payload -> {
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, HellMusicPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public HellMusicPayload decode(RegistryFriendlyByteBuf buf) {
                    return new HellMusicPayload(buf.readUUID(), buf.readVarInt());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, HellMusicPayload payload) {
                    buf.writeUUID(payload.player);
                    // As a VarInt, a count of 0 to 3 takes a single byte.
                    buf.writeVarInt(payload.kills);
                }
            };

    @Override
    public Type<HellMusicPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(TYPE, CODEC, (payload, context) -> clientHandler.accept(payload));
    }
}
