/*
 * Server-to-client packet carrying a rescue flag, a tick count and an array of coal positions as
 * longs. It is registered under protocol version "1", and on receipt is handed on the main thread
 * to clientHandler, which does nothing until client code replaces it.
 */
package dev.nightfall.world.mine;

import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record MineBonusPayload(boolean rescue, int ticks, long[] coal) implements CustomPacketPayload {
	public static final Type<MineBonusPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("nightfall", "mine_bonus"));
	public static Consumer<MineBonusPayload> clientHandler = payload -> {};

	public static final StreamCodec<RegistryFriendlyByteBuf, MineBonusPayload> CODEC = new StreamCodec<>() {
		@Override
		public MineBonusPayload decode(RegistryFriendlyByteBuf buf) {
			// Ticks are clamped to 0..1200 on decode though encode writes them as they are, and
			// readLongArray rejects arrays longer than 60 entries.
			return new MineBonusPayload(buf.readBoolean(), Math.clamp(buf.readVarInt(), 0, 1200),
					buf.readLongArray(null, 60));
		}

		@Override
		public void encode(RegistryFriendlyByteBuf buf, MineBonusPayload payload) {
			buf.writeBoolean(payload.rescue);
			buf.writeVarInt(payload.ticks);
			buf.writeLongArray(payload.coal);
		}
	};

	@Override
	public Type<MineBonusPayload> type() {
		return TYPE;
	}

	public static void register(RegisterPayloadHandlersEvent event) {
		event.registrar("1").playToClient(TYPE, CODEC, MineBonusPayload::handle);
	}

	private static void handle(MineBonusPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> clientHandler.accept(payload));
	}
}
