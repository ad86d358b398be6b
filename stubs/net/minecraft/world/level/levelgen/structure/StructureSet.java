// Stand-in for Minecraft's StructureSet: structures placed together by one rule.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.core.Holder;

public record StructureSet(List<Holder<Structure>> structures) {
}
