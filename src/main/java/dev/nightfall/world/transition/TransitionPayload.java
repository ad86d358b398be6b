/*
 * Defines the two custom packets of a transition handshake and registers them. The server sends
 * TransitionPayload with a transition id, a phase and a destination location. The client answers
 * with Ack, which carries the same id and its own phase. On the client, incoming payloads go to
 * the swappable clientHandler; on the server, acks go to MineTransition.ack along with the sending
 * player.
 */
package dev.nightfall.world.transition;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public record TransitionPayload(UUID id, int phase, ResourceLocation destination) implements CustomPacketPayload {

    /**
     * Server-side phase codes. They travel as one byte, so a phase must stay within 0 to 255 to
     * decode unchanged.
     */
    public static final int START = 0;
    public static final int TRANSFER = 1;
    public static final int REVEAL = 2;
    public static final int ABORT = 3;

    public static final Type<TransitionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("nightfall", "transition"));

    /**
     * Client code replaces this at runtime; until then, the no-op default discards every received
     * payload.
     */
    public static Consumer<TransitionPayload> clientHandler = p -> {};

    public static final StreamCodec<RegistryFriendlyByteBuf, TransitionPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public TransitionPayload decode(RegistryFriendlyByteBuf b) {
                    // Reads in the order that encode writes: the id, then the phase as one
                    // unsigned byte, then the location.
                    return new TransitionPayload(b.readUUID(), b.readUnsignedByte(), b.readResourceLocation());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf b, TransitionPayload p) {
                    b.writeUUID(p.id);
                    b.writeByte(p.phase);
                    b.writeResourceLocation(p.destination);
                }
            };

    @Override
    public Type<TransitionPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent e) {
        // Both sides register these payloads under protocol version "1".
        PayloadRegistrar r = e.registrar("1");
        r.playToClient(TYPE, CODEC, (p, c) -> clientHandler.accept(p));
        r.playToServer(Ack.TYPE, Ack.CODEC, (p, c) -> {
            // Acks whose context player is not a ServerPlayer are ignored.
            if (c.player() instanceof ServerPlayer player) MineTransition.ack(player, p);
        });
    }

    public record Ack(UUID id, int phase) implements CustomPacketPayload {
        /**
         * Client acknowledgement phases, kept separate from the server phase codes even where the
         * numbers match.
         */
        public static final int BLACK = 0;
        public static final int READY = 1;
        public static final int DONE = 2;
        public static final int CANCEL = 3;

        public static final Type<Ack> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("nightfall", "transition_ack"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Ack> CODEC =
                new StreamCodec<>() {
                    @Override
                    public Ack decode(RegistryFriendlyByteBuf b) {
                        return new Ack(b.readUUID(), b.readUnsignedByte());
                    }

                    @Override
                    public void encode(RegistryFriendlyByteBuf b, Ack p) {
                        b.writeUUID(p.id);
                        // Only the low byte is written, so a phase of 256 would arrive as 0.
                        b.writeByte(p.phase);
                    }
                };

        @Override
        public Type<Ack> type() {
            return TYPE;
        }
    }
}
