/*
 * Carries one scare to a client: an id, its kind, whether it is a preview, and whether to stop it.
 * The codec writes and reads the four fields in the same order, and the kind travels as its enum
 * ordinal. register adds the payload as server-to-client under protocol version "2". Each received
 * payload goes to the static handler, which is read when the payload arrives, so a handler
 * assigned after registration still takes effect.
 */
package dev.nightfall.world.snow.dream;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Tells a client to start or stop a dream scare; the client side is handled by {@link #handler}. */
public record DreamScarePayload(UUID id, DreamScareKind kind, boolean preview, boolean stop) implements CustomPacketPayload {
    public static final Type<DreamScarePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("nightfall", "dream_scare"));
    /**
     * Defaults to a no-op, so payloads are dropped until client code assigns a handler.
     */
    public static Consumer<DreamScarePayload> handler = p -> {};
    public static final StreamCodec<RegistryFriendlyByteBuf, DreamScarePayload> CODEC = new StreamCodec<>() {
        public DreamScarePayload decode(RegistryFriendlyByteBuf b) { return new DreamScarePayload(b.readUUID(), b.readEnum(DreamScareKind.class), b.readBoolean(), b.readBoolean()); }
        public void encode(RegistryFriendlyByteBuf b, DreamScarePayload p) { b.writeUUID(p.id); b.writeEnum(p.kind); b.writeBoolean(p.preview); b.writeBoolean(p.stop); }
    };
    public Type<DreamScarePayload> type() { return TYPE; }
    public static void register(RegisterPayloadHandlersEvent event) { event.registrar("2").playToClient(TYPE, CODEC, (DreamScarePayload p, IPayloadContext c) -> handler.accept(p)); }
}
