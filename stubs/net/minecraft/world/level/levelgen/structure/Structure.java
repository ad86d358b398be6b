// Stand-in for Minecraft's Structure: a registered structure kind (placement rules are not modelled).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.levelgen.GenerationStep;

public class Structure {
    public GenerationStep.Decoration step() {
        return GenerationStep.Decoration.SURFACE_STRUCTURES;
    }
}
