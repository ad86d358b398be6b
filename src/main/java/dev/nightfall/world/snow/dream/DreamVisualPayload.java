/*
 * Carries the dream's visual state from server to clients: running, the danger flash, shadow count
 * and capacity, unlocked level, up to five shadow entity ids and a preparing flag. sync first
 * syncs CarpetVisualPayload, then builds one payload from DreamState, DreamProgress and
 * DreamEvents and sends it to every player in the level. On receipt the codec clamps the numbers
 * it reads and hands the result to the replaceable clientHandler.
 */
package dev.nightfall.world.snow.dream;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record DreamVisualPayload(
        boolean running,
        boolean danger,
        int count,
        int capacity,
        int unlocked,
        List<Integer> shadows,
        boolean preparing
) implements CustomPacketPayload {
    public static final Type<DreamVisualPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("nightfall", "dream_visual")
    );
    /**
     * No-op until client code assigns a handler; register's lambda reads this field for each
     * packet, so a later assignment still takes effect.
     */
    public static Consumer<DreamVisualPayload> clientHandler = ignored -> {
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, DreamVisualPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public DreamVisualPayload decode(RegistryFriendlyByteBuf buf) {
                    boolean active = buf.readBoolean();
                    boolean danger = buf.readBoolean();
                    // Decode clamps what it reads: capacity to 4..5, unlocked to 1..5 and count to
                    // 0..capacity, so count 9 with capacity 7 arrives as count 5 and capacity 5.
                    int count = buf.readVarInt(), capacity = Math.clamp(buf.readVarInt(), 4, 5);
                    int unlocked = Math.clamp(buf.readVarInt(), 1, 5), size = buf.readVarInt();
                    // A negative size or more than five shadows fails the whole packet.
                    if (size < 0 || size > 5) throw new IllegalArgumentException("Too many shadows");
                    List<Integer> ids = new ArrayList<>();
                    for (int i = 0; i < size; i++) ids.add(buf.readVarInt());
                    // preparing is read last, matching encode's write order; both sides must keep
                    // the same field order.
                    return new DreamVisualPayload(active, danger, Math.clamp(count, 0, capacity), capacity, unlocked, List.copyOf(ids), buf.readBoolean());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, DreamVisualPayload value) {
                    buf.writeBoolean(value.running);
                    buf.writeBoolean(value.danger);
                    buf.writeVarInt(value.count);
                    buf.writeVarInt(value.capacity);
                    buf.writeVarInt(value.unlocked);
                    buf.writeVarInt(value.shadows.size());
                    for (int id : value.shadows) buf.writeVarInt(id);
                    buf.writeBoolean(value.preparing);
                }
            };

    public DreamVisualPayload(boolean running, boolean danger, int count, int capacity, int unlocked, List<Integer> shadows) {
        // Without an explicit flag, preparing is the opposite of running.
        this(running, danger, count, capacity, unlocked, shadows, !running);
    }

    public DreamVisualPayload(boolean running, boolean danger, int count, List<Integer> shadows) {
        // Capacity 5 and unlocked 1 are the upper and lower ends of the ranges decode allows.
        this(running, danger, count, 5, 1, shadows);
    }

    @Override
    public Type<DreamVisualPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("4")
                .playToClient(TYPE, CODEC, (payload, context) -> clientHandler.accept(payload));
    }

    public static void sync(ServerLevel level) {
        CarpetVisualPayload.sync(level);
        DreamState state = DreamState.get(level);
        // Entities not found in the level are dropped before the first five are kept, so ids can
        // be shorter than count, which comes from the map size.
        List<Integer> ids = state.small.keySet().stream()
                .map(level::getEntity)
                .filter(Objects::nonNull)
                .limit(5)
                .map(Entity::getId)
                .toList();
        DreamVisualPayload payload = new DreamVisualPayload(
                state.running(), state.running() && state.flash > 0,
                state.running() ? Math.min(5, state.small.size()) : 0, state.shadowCapacity(),
                DreamProgress.get(level.getServer()).unlocked, state.running() ? ids : List.of(),
                DreamEvents.preparing(level)
        );
        for (ServerPlayer player : level.players())
            PacketDistributor.sendToPlayer(player, payload);
    }
}
