// Stand-in for Minecraft's StructureStart: a structure's pieces, started in one chunk.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, new PiecesContainer(List.of()));
    private final PiecesContainer pieceContainer;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieceContainer) {
        this.pieceContainer = pieceContainer;
    }

    public BoundingBox getBoundingBox() {
        return pieceContainer.calculateBoundingBox();
    }

    public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox box, ChunkPos chunkPos) {
        List<StructurePiece> pieces = pieceContainer.pieces();
        if (pieces.isEmpty()) return;
        // Takes the center height; Minecraft's pivot uses the first piece's lowest Y, and
        // Minecraft also runs the structure's afterPlace step after the pieces.
        net.minecraft.core.BlockPos pivot = pieces.get(0).getBoundingBox().getCenter();
        for (StructurePiece piece : pieces) {
            if (piece.getBoundingBox().intersects(box)) {
                piece.postProcess(level, structureManager, generator, random, box, chunkPos, pivot);
            }
        }
    }

    public boolean isValid() {
        return !pieceContainer.isEmpty();
    }

    public List<StructurePiece> getPieces() {
        return pieceContainer.pieces();
    }
}
