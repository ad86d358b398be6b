// Stand-in for Minecraft's Structure: a registered structure kind (placement rules are not modelled).
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
