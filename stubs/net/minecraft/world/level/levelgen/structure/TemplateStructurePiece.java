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
        // The box covers the template as placed: its far corner turned by the settings' rotation and mirror.
        BlockPos far = StructureTemplate.calculateRelativePosition(placeSettings,
                new BlockPos(Math.max(0, size.getX() - 1), Math.max(0, size.getY() - 1), Math.max(0, size.getZ() - 1)));
        BlockPos near = StructureTemplate.calculateRelativePosition(placeSettings, BlockPos.ZERO);
        this.boundingBox = new BoundingBox(templatePosition.getX() + Math.min(near.getX(), far.getX()), templatePosition.getY(),
                templatePosition.getZ() + Math.min(near.getZ(), far.getZ()), templatePosition.getX() + Math.max(near.getX(), far.getX()),
                templatePosition.getY() + far.getY(), templatePosition.getZ() + Math.max(near.getZ(), far.getZ()));
    }

    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext context,
            net.minecraft.nbt.CompoundTag tag) {
        tag.putInt("TPX", templatePosition.getX());
        tag.putInt("TPY", templatePosition.getY());
        tag.putInt("TPZ", templatePosition.getZ());
        tag.putString("Template", templateName);
    }

    public StructureTemplate template() {
        return template;
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        // Only places the template; Minecraft's piece also passes each data-mode structure block
        // to handleDataMarker and turns jigsaw blocks into their final state.
        template.placeInWorld(level, templatePosition, pivot, placeSettings.setBoundingBox(box), random, 2);
    }
}
