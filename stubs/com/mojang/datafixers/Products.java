// Stand-in for DataFixerUpper's Products: grouped record fields that apply a constructor when decoded.
package com.mojang.datafixers;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface Products {
    @SuppressWarnings("unchecked")
    private static <O, R> R self(O record) {
        return (R) record;
    }

    final class P1<O, T1> {
        private final RecordCodecBuilder<O, T1> t1;

        public P1(RecordCodecBuilder<O, T1> t1) {
            this.t1 = t1;
        }

        public <R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function<T1, R> function) {
            // Unlike DataFixerUpper, the instance is unused, and the returned builder's getter is
            // just an unchecked cast of the record itself.
            MapCodec<R> codec = MapCodec.of(json -> t1.decode(json).map(function));
            return RecordCodecBuilder.of(Products::self, codec);
        }
    }

    final class P2<O, T1, T2> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;

        public P2(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            this.t1 = t1;
            this.t2 = t2;
        }

        public <R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, BiFunction<T1, T2, R> function) {
            MapCodec<R> codec = MapCodec.of(json -> t1.decode(json)
                    .flatMap(a -> t2.decode(json).map(b -> function.apply(a, b))));
            return RecordCodecBuilder.of(Products::self, codec);
        }
    }
}
