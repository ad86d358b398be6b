/*
 * Overrides light emission on torch and lantern blocks. While DreamTorchLight reports the level as
 * active, their light is halved and rounded up.
 */
package dev.nightfall.mixin;

import dev.nightfall.world.snow.dream.DreamTorchLight;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseTorchBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

/** Halves torch and lantern light emission while the dream torch light is active. */
@Mixin({BaseTorchBlock.class, LanternBlock.class})
public abstract class DreamTorchEmissionMixin {
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        int original = state.getLightEmission();
        // Adding 1 before dividing rounds up: 14 gives 7, 15 gives 8 and 1 stays 1, so a lit
        // source never drops to 0.
        return DreamTorchLight.active(level) ? (original + 1) / 2 : original;
    }
}
