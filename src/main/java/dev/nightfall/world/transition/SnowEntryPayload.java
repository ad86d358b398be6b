/*
 * Carries the snow-entry handshake between server and client. The server sends a phase code with
 * the session id, origin, entry point and yaw, plus parallel arrays of packed block positions and
 * block-state ids for snow patches. The client answers with an Ack that repeats the session id and
 * names a phase. register hands outbound payloads to the replaceable client consumer and forwards
 * inbound Acks from server players to SnowEntryTransition.ack. Both codecs read fields in exactly
 * the order they are written, so any field change must touch encode and decode together.
 */
package dev.nightfall.world.transition;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record SnowEntryPayload(UUID id, int phase, Vec3 origin, Vec3 target,
        float yaw, long[] positions, int[] states) implements CustomPacketPayload {
    /**
     * Ack replies carry these codes too, but the server checks each reply against its own current
     * phase rather than reading it literally; for example, a START reply counts only while the
     * session is READY.
     */
    public static final int START = 0, PATCH = 1, READY = 2,
            TRANSFER = 3, REVEAL = 4, ABORT = 5, SINK = 6;
    public static final Type<SnowEntryPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("nightfall", "snow_entry"));
    /**
     * Client-side hook for received payloads; the default does nothing, so payloads that arrive
     * before client code replaces it are dropped.
     */
    public static Consumer<SnowEntryPayload> client = payload -> {};
    public static final StreamCodec<RegistryFriendlyByteBuf, SnowEntryPayload> CODEC =
            new StreamCodec<>() {
        @Override
        public SnowEntryPayload decode(RegistryFriendlyByteBuf buffer) {
            UUID id = buffer.readUUID();
            int phase = buffer.readVarInt();
            Vec3 origin = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
            Vec3 target = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
            float yaw = buffer.readFloat();
            int size = buffer.readVarInt();
            // The length comes off the wire, so it is bounded before the two arrays are allocated;
            // a negative or oversized count aborts decoding.
            if (size < 0 || size > 2_048) throw new IllegalArgumentException("Snow layer size");
            long[] positions = new long[size];
            int[] states = new int[size];
            for (int i = 0; i < size; i++) {
                positions[i] = buffer.readLong();
                states[i] = buffer.readVarInt();
            }
            return new SnowEntryPayload(id, phase, origin, target, yaw, positions, states);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, SnowEntryPayload payload) {
            buffer.writeUUID(payload.id);
            buffer.writeVarInt(payload.phase);
            buffer.writeDouble(payload.origin.x);
            buffer.writeDouble(payload.origin.y);
            buffer.writeDouble(payload.origin.z);
            buffer.writeDouble(payload.target.x);
            buffer.writeDouble(payload.target.y);
            buffer.writeDouble(payload.target.z);
            buffer.writeFloat(payload.yaw);
            // Only one length is written, and encode indexes states with the positions index, so
            // both arrays must be the same length or encoding throws.
            buffer.writeVarInt(payload.positions.length);
            for (int i = 0; i < payload.positions.length; i++) {
                buffer.writeLong(payload.positions[i]);
                buffer.writeVarInt(payload.states[i]);
            }
        }
    };

    @Override public Type<SnowEntryPayload> type() { return TYPE; }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both payload directions are registered under protocol version "1".
        var registrar = event.registrar("1");
        registrar.playToClient(TYPE, CODEC, (payload, context) -> client.accept(payload));
        registrar.playToServer(Ack.TYPE, Ack.CODEC, (payload, context) -> {
            // Acks are forwarded only when the sending context's player is a ServerPlayer.
            if (context.player() instanceof ServerPlayer player) SnowEntryTransition.ack(player, payload);
        });
    }

    /**
     * The id ties a reply to one session, so acks from an earlier, cancelled session fail the id
     * check in SnowEntryTransition.ack.
     */
    public record Ack(UUID id, int phase) implements CustomPacketPayload {
        public static final Type<Ack> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("nightfall", "snow_entry_ack"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Ack> CODEC =
                new StreamCodec<>() {
            @Override public Ack decode(RegistryFriendlyByteBuf buffer) {
                return new Ack(buffer.readUUID(), buffer.readVarInt());
            }
            @Override public void encode(RegistryFriendlyByteBuf buffer, Ack payload) {
                buffer.writeUUID(payload.id);
                buffer.writeVarInt(payload.phase);
            }
        };
        @Override public Type<Ack> type() { return TYPE; }
    }
}
