/*
 * Registers MineChunkGenerator's codec as the "abandoned_mines" chunk generator type through
 * GENERATORS, from a static initializer that runs when this class is first initialized.
 */
package dev.nightfall.world.mine;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MineWorldgen {
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "nightfall");

    static { GENERATORS.register("abandoned_mines", () -> MineChunkGenerator.CODEC); }

    private MineWorldgen() {}
}
