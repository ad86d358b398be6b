/*
 * Carries moss state for one chunk from the server to clients: the dimension id, the chunk packed
 * into a long, a reset flag and a list of cells, each holding a position, a stage and a block
 * registry id. The codec writes the header fields and then each cell in a fixed order, and decode
 * reads them back in exactly that order. `register` binds the codec to a play-to-client channel
 * under protocol version "1". Every payload that arrives is handed to `clientHandler`, which
 * client code replaces to apply the cells.
 */
package dev.nightfall.monster.moss;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record MossPayload(ResourceLocation dimension, long chunk, boolean reset, List<Cell> cells) implements CustomPacketPayload {

    public static final Type<MossPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("nightfall", "moss"));

    /** Invoked for every payload received on the client; does nothing until replaced. */
    public static Consumer<MossPayload> clientHandler = payload -> {};

    public static final StreamCodec<RegistryFriendlyByteBuf, MossPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public MossPayload decode(RegistryFriendlyByteBuf buf) {
                    ResourceLocation dimension = buf.readResourceLocation();
                    long chunk = buf.readLong();
                    boolean reset = buf.readBoolean();
                    int count = buf.readVarInt();
                    // The count is checked against the server's own entry cap before it sizes the
                    // list, so a negative or oversized length fails fast instead of allocating. A
                    // valid sender never exceeds this, because the server refuses new entries once
                    // the cap is reached.
                    if (count < 0 || count > MossData.MAX_ENTRIES) {
                        throw new IllegalArgumentException("Invalid moss payload size");
                    }
                    List<Cell> cells = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        // The stage is read as an unsigned byte, which pairs with `writeByte` in
                        // `encode`. A stage therefore round-trips only when it is in the range
                        // 0–255; the server only produces stages 0 to 3.
                        cells.add(new Cell(buf.readBlockPos(), buf.readUnsignedByte(), buf.readVarInt()));
                    }
                    // `List.copyOf` makes the decoded cell list unmodifiable, so a client handler
                    // cannot alter the record's contents.
                    return new MossPayload(dimension, chunk, reset, List.copyOf(cells));
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, MossPayload payload) {
                    buf.writeResourceLocation(payload.dimension);
                    buf.writeLong(payload.chunk);
                    buf.writeBoolean(payload.reset);
                    buf.writeVarInt(payload.cells.size());
                    for (Cell cell : payload.cells) {
                        buf.writeBlockPos(cell.pos);
                        buf.writeByte(cell.stage);
                        buf.writeVarInt(cell.blockId);
                    }
                }
            };

    @Override
    public Type<MossPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both sides must register the same version string "1" for this channel to be accepted.
        event.registrar("1").playToClient(TYPE, CODEC,
                (MossPayload payload, IPayloadContext context) -> clientHandler.accept(payload));
    }

    /**
     * A cell with stage 0 and block id 0 is what the server sends when a moss entry is removed.
     */
    public record Cell(BlockPos pos, int stage, int blockId) {}
}
