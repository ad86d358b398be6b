// Stand-in for DataFixerUpper's MapCodec: decodes a value from the fields of a Gson JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;
import java.util.function.Supplier;

public class MapCodec<A> {
    private final Function<JsonObject, DataResult<A>> decoder;

    protected MapCodec(Function<JsonObject, DataResult<A>> decoder) {
        this.decoder = decoder;
    }

    public static <A> MapCodec<A> of(Function<JsonObject, DataResult<A>> decoder) {
        return new MapCodec<>(decoder);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>(json -> DataResult.success(value.get()));
    }

    public DataResult<A> decode(JsonObject input) {
        return decoder.apply(input);
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}
