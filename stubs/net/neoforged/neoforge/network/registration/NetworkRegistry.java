// Stand-in for NeoForge's NetworkRegistry: registered payloads, delivered in-process through their codecs.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    /**
     * The version is stored but never compared, while NeoForge checks payload versions when a
     * connection is negotiated.
     */
    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, String version) {
    }

    private static final Map<ResourceLocation, Entry<?>> TO_CLIENT = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Entry<?>> TO_SERVER = new ConcurrentHashMap<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient,
            String version) {
        Map<ResourceLocation, Entry<?>> map = toClient ? TO_CLIENT : TO_SERVER;
        if (map.putIfAbsent(type.id(), new Entry<>(codec, handler, version)) != null)
            throw new IllegalStateException("Duplicate payload registration " + type.id());
    }

    /** Delivers a payload to the client side of the given player (the local client in this host). */
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        deliver(TO_CLIENT, payload, player);
    }

    /** Delivers a payload from the local client to the server, as sent by the local player. */
    public static void sendToServer(CustomPacketPayload payload) {
        MinecraftServer server = MinecraftServer.current();
        // Treats the first listed player as the sender, or null when there is no server or no
        // player; NeoForge knows the real sending connection.
        ServerPlayer player = server == null || server.getPlayerList().getPlayers().isEmpty() ? null
                : server.getPlayerList().getPlayers().get(0);
        deliver(TO_SERVER, payload, player);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<ResourceLocation, Entry<?>> map,
            CustomPacketPayload payload, ServerPlayer player) {
        ResourceLocation id = payload.type().id();
        Entry<T> entry = (Entry<T>) map.get(id);
        if (entry == null) {
            System.err.println("[network] no handler registered for payload " + id);
            return;
        }
        MinecraftServer server = MinecraftServer.current();
        RegistryAccess access = server != null ? server.registryAccess() : RegistryAccess.SHARED;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        entry.codec().encode(buf, (T) payload);
        T decoded = entry.codec().decode(buf);
        net.minecraft.client.multiplayer.ClientLevel.runOn(map == TO_CLIENT, () -> entry.handler().handle(decoded, new Context(player, map == TO_CLIENT)));
    }

    private record Context(ServerPlayer serverPlayer, boolean clientbound) implements IPayloadContext {
        @Override
        public Player player() {
            return serverPlayer;
        }

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // Runs the task at once on the calling thread and returns a finished future; NeoForge
            // queues it for the main thread.
            task.run();
            return CompletableFuture.completedFuture(null);
        }

        @Override
        public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
            return CompletableFuture.completedFuture(task.get());
        }

        @Override
        public void reply(CustomPacketPayload payload) {
            if (clientbound) sendToServer(payload);
            else if (serverPlayer != null) sendToClient(serverPlayer, payload);
        }
    }
}
