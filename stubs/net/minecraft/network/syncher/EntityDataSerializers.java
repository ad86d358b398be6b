// Stand-in for Minecraft's EntityDataSerializers: the value kinds the mod's entities sync.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT =
            of(RegistryFriendlyByteBuf::readVarInt, RegistryFriendlyByteBuf::writeVarInt);
    public static final EntityDataSerializer<Long> LONG =
            of(RegistryFriendlyByteBuf::readLong, RegistryFriendlyByteBuf::writeLong);
    public static final EntityDataSerializer<Float> FLOAT =
            of(RegistryFriendlyByteBuf::readFloat, RegistryFriendlyByteBuf::writeFloat);
    public static final EntityDataSerializer<Boolean> BOOLEAN =
            of(RegistryFriendlyByteBuf::readBoolean, RegistryFriendlyByteBuf::writeBoolean);
    /**
     * Only the flattened text is sent, so decoding always gives a literal with no siblings or key;
     * Minecraft's serializer keeps the whole component.
     */
    public static final EntityDataSerializer<Component> COMPONENT =
            of(buf -> Component.literal(buf.readUtf()), (buf, value) -> buf.writeUtf(value.getString()));
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = of(
            buf -> buf.readBoolean() ? Optional.of(buf.readUUID()) : Optional.empty(),
            (buf, value) -> {
                buf.writeBoolean(value.isPresent());
                value.ifPresent(buf::writeUUID);
            });
    public static final EntityDataSerializer<Optional<BlockPos>> OPTIONAL_BLOCK_POS = of(
            buf -> buf.readBoolean() ? Optional.of(buf.readBlockPos()) : Optional.empty(),
            (buf, value) -> {
                buf.writeBoolean(value.isPresent());
                value.ifPresent(buf::writeBlockPos);
            });

    private EntityDataSerializers() {
    }

    private static <T> EntityDataSerializer<T> of(Function<RegistryFriendlyByteBuf, T> read,
            BiConsumer<RegistryFriendlyByteBuf, T> write) {
        return EntityDataSerializer.forValueType(new StreamCodec<RegistryFriendlyByteBuf, T>() {
            @Override
            public T decode(RegistryFriendlyByteBuf buffer) {
                return read.apply(buffer);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, T value) {
                write.accept(buffer, value);
            }
        });
    }
}
