// Stand-in for Minecraft's WoodlandMansionPieces: the grid type and piece type; the mansion is its entrance piece only (no layout).
package net.minecraft.world.level.levelgen.structure.structures;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class WoodlandMansionPieces {
    public static void generateMansion(StructureTemplateManager templates, BlockPos pos, Rotation rotation,
            List<WoodlandMansionPiece> pieces, RandomSource random) {
        // The host's layout (walls, corridors, rooms from its grids) is not rebuilt: only the entrance it starts from.
        pieces.add(new WoodlandMansionPiece(templates, "entrance", pos, rotation));
    }

    public static class WoodlandMansionPiece extends TemplateStructurePiece {
        public WoodlandMansionPiece(StructureTemplateManager templates, String templateName, BlockPos pos, Rotation rotation) {
            super("woodland_mansion_piece", 0, templates,
                    ResourceLocation.withDefaultNamespace("woodland_mansion/" + templateName), templateName,
                    new StructurePlaceSettings().setRotation(rotation), pos);
        }
    }

    public static class SimpleGrid {
        public final int[][] grid;
        public final int width;
        public final int height;
        private final int valueIfOutside;

        public SimpleGrid(int width, int height, int valueIfOutside) {
            this.width = width;
            this.height = height;
            this.valueIfOutside = valueIfOutside;
            this.grid = new int[width][height];
        }

        public void set(int x, int z, int value) {
            if (x >= 0 && x < width && z >= 0 && z < height) grid[x][z] = value;
        }

        public int get(int x, int z) {
            return x >= 0 && x < width && z >= 0 && z < height ? grid[x][z] : valueIfOutside;
        }
    }
}
