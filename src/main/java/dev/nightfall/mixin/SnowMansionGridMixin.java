/*
 * Changes woodland mansion layout while SnowMansion.compact() is true. The depth argument of each
 * recursiveCorridor call in the MansionGrid constructor is cut down, and setupThirdFloor is
 * skipped so the mansion keeps two floors. When compact() is false, both hooks pass the vanilla
 * values through.
 */
package dev.nightfall.mixin;

import dev.nightfall.world.snow.SnowMansion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Shortens the corridor branches and drops the third floor for compact mansions. */
@Mixin(targets = "net.minecraft.world.level.levelgen.structure.structures.WoodlandMansionPieces$MansionGrid")
public abstract class SnowMansionGridMixin {

    /**
     * require = 4 makes the mixin fail to apply unless all four corridor calls are matched, and
     * index 4 selects their final int argument.
     */
    @ModifyArg(method = "<init>",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/levelgen/structure/"
                    + "structures/WoodlandMansionPieces$MansionGrid;recursiveCorridor("
                    + "Lnet/minecraft/world/level/levelgen/structure/structures/"
                    + "WoodlandMansionPieces$SimpleGrid;IILnet/minecraft/core/Direction;I)V"),
            index = 4, require = 4)
    private int nightfall$shortBranches(int depth) {
        // Example: a depth of 6 becomes 1 and any other depth, such as 3, becomes 0.
        return SnowMansion.compact() ? (depth == 6 ? 1 : 0) : depth;
    }

    /** Compact mansions have no third floor. */
    @Inject(method = "setupThirdFloor", at = @At("HEAD"), cancellable = true)
    private void nightfall$twoFloors(CallbackInfo ci) {
        if (SnowMansion.compact()) ci.cancel();
    }
}
