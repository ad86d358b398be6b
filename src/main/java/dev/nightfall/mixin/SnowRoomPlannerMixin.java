package dev.nightfall.mixin;

import dev.nightfall.world.snow.SnowMansion;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.structures.WoodlandMansionPieces;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the snow mansion replace each floor's room plan and choose the entrance.
 */
@Mixin(targets = "net.minecraft.world.level.levelgen.structure.structures.WoodlandMansionPieces$MansionPiecePlacer")
public abstract class SnowRoomPlannerMixin {

    /**
     * Counts floors within one createMansion call; reset at its head so each mansion starts at
     * floor 0.
     */
    @Unique private int nightfall$floor;
    @Unique private WoodlandMansionPieces.SimpleGrid nightfall$roomIds;

    @Inject(method = "createMansion", at = @At("HEAD"))
    private void nightfall$begin(CallbackInfo ci) {
        nightfall$floor = 0;
        // Cleared so a grid from an earlier mansion is never passed to planFloor.
        nightfall$roomIds = null;
    }

    /** Remembers the third grid stored in {@code createMansion} for the floor plan. */
    @ModifyVariable(method = "createMansion", at = @At("STORE"), ordinal = 2)
    private WoodlandMansionPieces.SimpleGrid nightfall$roomIds(WoodlandMansionPieces.SimpleGrid ids) {
        // Must be captured before the fourth grid is stored, since planFloor reads it.
        this.nightfall$roomIds = ids;
        return ids;
    }

    /** Replaces the fourth grid stored with the plan for the current floor. */
    @ModifyVariable(method = "createMansion", at = @At("STORE"), ordinal = 3)
    private WoodlandMansionPieces.SimpleGrid nightfall$plan(WoodlandMansionPieces.SimpleGrid grid) {
        // Post-increment hands floors 0, 1, 2 to successive stores, one per floor processed.
        return SnowMansion.planFloor(grid, nightfall$roomIds, nightfall$floor++);
    }

    /** Lets the snow mansion pick from the entrance choices. */
    @Redirect(method = "createMansion", require = 1,
            at = @At(value = "INVOKE", target = "Ljava/util/List;get(I)Ljava/lang/Object;"))
    private Object nightfall$entrance(List<?> choices, int index) {
        // Every List.get call in createMansion goes through here, and require = 1 fails loading if
        // none is found.
        return SnowMansion.entrance(choices, index);
    }
}
