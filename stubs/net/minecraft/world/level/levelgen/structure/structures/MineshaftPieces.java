// Stand-in for Minecraft's MineshaftPieces: a corridor keeps its box and flags and clears its own box when post-processed.
package net.minecraft.world.level.levelgen.structure.structures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class MineshaftPieces {
    abstract static class MineShaftPiece extends StructurePiece {
        protected MineshaftStructure.Type type;

        MineShaftPiece(String id, int genDepth, MineshaftStructure.Type type, BoundingBox box) {
            super(id, genDepth, box);
            this.type = type;
        }

        MineShaftPiece(String id, CompoundTag tag) {
            super(id, tag);
            this.type = MineshaftStructure.Type.byId(tag.getInt("MST"));
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            tag.putInt("MST", type.ordinal());
        }
    }

    public static class MineShaftCorridor extends MineShaftPiece {
        private final boolean hasRails;
        private final boolean spiderCorridor;
        private boolean hasPlacedSpider;
        private final int numSections;

        public MineShaftCorridor(CompoundTag tag) {
            super("mineshaft_corridor", tag);
            this.hasRails = tag.getBoolean("hr");
            this.spiderCorridor = tag.getBoolean("sc");
            this.hasPlacedSpider = tag.getBoolean("hps");
            this.numSections = tag.getInt("Num");
        }

        public MineShaftCorridor(int genDepth, RandomSource random, BoundingBox box, Direction direction,
                MineshaftStructure.Type type) {
            super("mineshaft_corridor", genDepth, type, box);
            setOrientation(direction);
            this.hasRails = random.nextInt(3) == 0;
            this.spiderCorridor = !hasRails && random.nextInt(23) == 0;
            this.numSections = getOrientation().getAxis() == Direction.Axis.Z ? box.getZSpan() / 5 : box.getXSpan() / 5;
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            super.addAdditionalSaveData(context, tag);
            tag.putBoolean("hr", hasRails);
            tag.putBoolean("sc", spiderCorridor);
            tag.putBoolean("hps", hasPlacedSpider);
            tag.putInt("Num", numSections);
        }

        // Clears the corridor's own box with cave air through placeBlock; no supports, rails or loot.
        @Override
        public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
            boolean alongZ = getOrientation() == null || getOrientation().getAxis() == Direction.Axis.Z;
            int width = alongZ ? boundingBox.getXSpan() : boundingBox.getZSpan();
            int length = alongZ ? boundingBox.getZSpan() : boundingBox.getXSpan();
            for (int x = 0; x < width; x++)
                for (int y = 0; y < boundingBox.getYSpan(); y++)
                    for (int z = 0; z < length; z++)
                        placeBlock(level, Blocks.CAVE_AIR.defaultBlockState(), x, y, z, box);
        }
    }
}
