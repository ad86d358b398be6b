// Stand-in for DataFixerUpper's Codec: decodes a value from a Gson JSON element.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

@FunctionalInterface
public interface Codec<A> {
    Codec<Long> LONG = json -> {
        try {
            return DataResult.success(json.getAsLong());
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Not a long: " + json);
        }
    };
    Codec<Integer> INT = json -> {
        try {
            return DataResult.success(json.getAsInt());
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Not an int: " + json);
        }
    };

    DataResult<A> parse(JsonElement input);

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((JsonObject json) -> json.has(name)
                ? parse(json.get(name))
                : DataResult.error(() -> "No key " + name + " in " + json));
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.of((JsonObject json) -> json.has(name) && !json.get(name).isJsonNull()
                ? parse(json.get(name))
                : DataResult.success(defaultValue));
    }
}
