// Stand-in for Minecraft's StructureManager: finds structure starts kept by a level's chunks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final LevelAccessor level;
    private final boolean generateStructures;

    public StructureManager(LevelAccessor level, boolean generateStructures) {
        this.level = level;
        this.generateStructures = generateStructures;
    }

    public boolean shouldGenerateStructures() {
        return generateStructures;
    }

    public List<StructureStart> startsForStructure(SectionPos pos, Structure structure) {
        return startsForStructure(pos.chunk(), s -> s == structure);
    }

    // Valid starts, from any chunk made so far, whose box reaches into the given chunk.
    public List<StructureStart> startsForStructure(ChunkPos pos, Predicate<Structure> filter) {
        List<StructureStart> out = new ArrayList<>();
        BoundingBox column = new BoundingBox(pos.getMinBlockX(), Integer.MIN_VALUE / 2, pos.getMinBlockZ(),
                pos.getMaxBlockX(), Integer.MAX_VALUE / 2, pos.getMaxBlockZ());
        List<ChunkAccess> chunks = new ArrayList<>();
        // Scans every loaded chunk's own starts, or one chunk's starts outside a Level; Minecraft
        // follows the structure references stored in the given chunk.
        if (level instanceof Level l) {
            for (LevelChunk c : l.getChunkSource().loadedChunks()) chunks.add(c);
        } else {
            chunks.add(level.getChunk(pos.x, pos.z));
        }
        for (ChunkAccess chunk : chunks) {
            chunk.getAllStarts().forEach((structure, start) -> {
                if (filter.test(structure) && start.isValid() && start.getBoundingBox().intersects(column)) out.add(start);
            });
        }
        return out;
    }
}
