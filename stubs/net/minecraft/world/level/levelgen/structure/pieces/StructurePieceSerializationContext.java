// Stand-in for Minecraft's StructurePieceSerializationContext: what saving a piece needs.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * This stub has only two components; Minecraft's record also carries the resource manager, which
 * fromLevel takes from the server.
 */
public record StructurePieceSerializationContext(RegistryAccess registryAccess, StructureTemplateManager structureTemplateManager) {
    public static StructurePieceSerializationContext fromLevel(ServerLevel level) {
        return new StructurePieceSerializationContext(level.registryAccess(), level.getServer().getStructureManager());
    }
}
