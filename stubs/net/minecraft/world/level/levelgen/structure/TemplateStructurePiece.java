// Stand-in for Minecraft's TemplateStructurePiece: a piece that places a structure template.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class TemplateStructurePiece extends StructurePiece {
    protected final String templateName;
    protected StructureTemplate template;
    protected StructurePlaceSettings placeSettings;
    protected BlockPos templatePosition;

    public TemplateStructurePiece(String type, int genDepth, StructureTemplateManager templates,
            net.minecraft.resources.ResourceLocation location, String templateName, StructurePlaceSettings placeSettings,
            BlockPos templatePosition) {
        super(type, genDepth, new BoundingBox(templatePosition));
        this.templateName = templateName;
        this.templatePosition = templatePosition;
        this.template = templates.getOrCreate(location);
        this.placeSettings = placeSettings;
        net.minecraft.core.Vec3i size = template.getSize();
        this.boundingBox = new BoundingBox(templatePosition.getX(), templatePosition.getY(), templatePosition.getZ(),
                templatePosition.getX() + Math.max(0, size.getX() - 1), templatePosition.getY() + Math.max(0, size.getY() - 1),
                templatePosition.getZ() + Math.max(0, size.getZ() - 1));
    }

    public StructureTemplate template() {
        return template;
    }

    public String templateName() {
        return templateName;
    }

    public BlockPos templatePosition() {
        return templatePosition;
    }

    public StructurePlaceSettings placeSettings() {
        return placeSettings;
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        template.placeInWorld(level, templatePosition, pivot, placeSettings.setBoundingBox(box), random, 2);
    }
}
