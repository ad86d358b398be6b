/*
 * Declares the deferred registers for the hell chunk generator codec and the sky door block, under
 * the nightfall namespace. Nothing in them is actually registered until these registers are
 * attached to the mod event bus.
 */
package dev.nightfall.world.hell;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Hell dimension worldgen registrations: the procedural chunk generator and sky door block. */
public final class HellWorldgen {
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "nightfall");

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "nightfall");

    /**
     * The sky door has a hardness of 2.5 and wood sounds. Other code reaches the block through
     * this supplier, for example HellRoofUpgrade when it matches roof doors.
     */
    public static final Supplier<Block> SKY_DOOR = BLOCKS.register("sky_door",
            () -> new SkyDoorBlock(BlockBehaviour.Properties.of()
                    .strength(2.5f).sound(SoundType.WOOD)));

    static {
        // Runs when the class initializes, so the generator codec entry is queued before
        // GENERATORS is used.
        GENERATORS.register("hell", () -> HellChunkGenerator.CODEC);
    }

    private HellWorldgen() {
    }
}
