// Stand-in for Minecraft's WoodlandMansionPieces: the grid type and piece type; the mansion is a plain layout of the entrance and four rooms (not the host's grid).
package net.minecraft.world.level.levelgen.structure.structures;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class WoodlandMansionPieces {
    /**
     * The host's layout (grids, walls, corridors, roof) is not rebuilt. In the layout's own frame (turned by rotation
     * about pos): the entrance floor at x 0..15, z 0..15; two first-floor rooms behind it (x -9..-2) and two
     * second-floor rooms over its back half (x 0..7, eight blocks up), each room with a door piece before its doorway.
     */
    public static void generateMansion(StructureTemplateManager templates, BlockPos pos, Rotation rotation,
            List<WoodlandMansionPiece> pieces, RandomSource random) {
        pieces.add(new WoodlandMansionPiece(templates, "entrance", pos, rotation));
        for (int i = 0; i < 4; i++) {
            int x = i < 2 ? -9 : 0, y = i < 2 ? 0 : 8, z = i % 2 * 8;
            String room = (i < 2 ? "1x1_a" : "1x1_b") + (1 + random.nextInt(5));
            pieces.add(new WoodlandMansionPiece(templates, room, at(pos, rotation, x, y, z), rotation));
            pieces.add(new WoodlandMansionPiece(templates, "indoors_door_" + (1 + i % 2), at(pos, rotation, x + 8, y, z), rotation));
        }
    }

    private static BlockPos at(BlockPos pos, Rotation rotation, int x, int y, int z) {
        return pos.offset(StructureTemplate.transform(new BlockPos(x, y, z), Mirror.NONE, rotation, BlockPos.ZERO));
    }

    /**
     * Rotation and mirror are not saved here, whereas Minecraft's mansion piece writes them as Rot
     * and Mi.
     */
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
