/*
 * Carries two booleans from server to client: whether night music is allowed and whether this is a
 * test send. CODEC writes and reads them in the same order. register binds the payload as a
 * server-to-client play payload under registrar version "1". Each received payload is forwarded to
 * clientHandler, a replaceable static hook that ignores payloads until client code assigns it.
 */
package dev.nightfall.audio;

import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Whether the server currently considers this player eligible for night music. */
public record NightMusicPayload(boolean enabled, boolean test) implements CustomPacketPayload {
    public static final Type<NightMusicPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("nightfall", "night_music"));

    /** Receives payloads on the client; does nothing until replaced. */
    public static Consumer<NightMusicPayload> clientHandler = payload -> { };

    public static final StreamCodec<RegistryFriendlyByteBuf, NightMusicPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public NightMusicPayload decode(RegistryFriendlyByteBuf buffer) {
                    // The read order must match encode: enabled first, then test.
                    return new NightMusicPayload(buffer.readBoolean(), buffer.readBoolean());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, NightMusicPayload payload) {
                    buffer.writeBoolean(payload.enabled);
                    buffer.writeBoolean(payload.test);
                }
            };

    @Override
    public Type<NightMusicPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // The lambda reads clientHandler on each receipt, so a handler assigned after registration
        // still receives later payloads.
        event.registrar("1").playToClient(TYPE, CODEC,
                (NightMusicPayload payload, IPayloadContext context) -> clientHandler.accept(payload));
    }
}
