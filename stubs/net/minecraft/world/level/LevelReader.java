// Stand-in for Minecraft's LevelReader: reads over a level's blocks, heights, light and collisions.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface LevelReader extends BlockGetter {
    RegistryAccess registryAccess();

    DimensionType dimensionType();

    ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create);

    default ChunkAccess getChunk(int x, int z) {
        return getChunk(x, z, ChunkStatus.FULL, true);
    }

    /**
     * Always 0 here, so sky light is never dimmed for night or weather as in Minecraft.
     */
    default boolean isClientSide() {
        return false;
    }

    default int getSkyDarken() {
        return 0;
    }

    @Override
    default int getHeight() {
        return dimensionType().height();
    }

    @Override
    default int getMinBuildHeight() {
        return dimensionType().minY();
    }

    /**
     * Every chunk counts as present here, and hasChunksAt below likewise, whereas Minecraft checks
     * which chunks are loaded.
     */
    default boolean hasChunk(int x, int z) {
        return true;
    }

    default boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    default boolean hasChunksAt(BlockPos a, BlockPos b) {
        return true;
    }

    // Height of the column: one above the highest block the heightmap type counts.
    default int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            if (type.isOpaque().test(getBlockState(pos.set(x, y, z)))) return y + 1;
        }
        return getMinBuildHeight();
    }

    default boolean canSeeSky(BlockPos pos) {
        if (!dimensionType().hasSkyLight()) return false;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int y = pos.getY() + 1; y < getMaxBuildHeight(); y++) {
            if (!getBlockState(at.set(pos.getX(), y, pos.getZ())).isAir()) return false;
        }
        return true;
    }

    // Block light: the brightest emitter within 15 blocks less its Manhattan distance; sky light: 15
    // where the sky is visible.
    default int getBrightness(LightLayer layer, BlockPos pos) {
        // Minecraft reads light from its light engine, where light spreads and blocks dim it; this
        // scan ignores blocks in between, and canSeeSky treats any non-air block above as a roof.
        if (layer == LightLayer.SKY) return canSeeSky(pos) ? 15 : 0;
        int best = 0;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dx = -14; dx <= 14; dx++) {
            for (int dy = -14; dy <= 14; dy++) {
                int rest = 14 - Math.abs(dx) - Math.abs(dy);
                if (rest < 0) continue;
                for (int dz = -rest; dz <= rest; dz++) {
                    int distance = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
                    if (15 - distance <= best) continue;
                    int y = pos.getY() + dy;
                    if (y < getMinBuildHeight() || y >= getMaxBuildHeight()) continue;
                    at.set(pos.getX() + dx, y, pos.getZ() + dz);
                    if (!hasChunkAt(at)) continue;
                    int emission = getBlockState(at).getLightEmission();
                    if (emission - distance > best) best = emission - distance;
                }
            }
        }
        return best;
    }

    default int getRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(getBrightness(LightLayer.SKY, pos) - skyDarken, getBrightness(LightLayer.BLOCK, pos));
    }

    default int getMaxLocalRawBrightness(BlockPos pos) {
        return getMaxLocalRawBrightness(pos, getSkyDarken());
    }

    default int getMaxLocalRawBrightness(BlockPos pos, int skyDarken) {
        return getRawBrightness(pos, skyDarken);
    }

    default boolean containsAnyLiquid(AABB box) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++)
                    if (!getBlockState(at.set(x, y, z)).getFluidState().isEmpty()) return true;
        return false;
    }

    default Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(box.minX) - 1; x < Math.ceil(box.maxX) + 1; x++)
            for (int y = (int) Math.floor(box.minY) - 1; y < Math.ceil(box.maxY) + 1; y++)
                for (int z = (int) Math.floor(box.minZ) - 1; z < Math.ceil(box.maxZ) + 1; z++) {
                    BlockState state = getBlockState(at.set(x, y, z));
                    if (state.isAir()) continue;
                    VoxelShape shape = state.getCollisionShape(this, at).move(x, y, z);
                    for (AABB part : shape.toAabbs()) {
                        if (part.intersects(box)) {
                            out.add(shape);
                            break;
                        }
                    }
                }
        return out;
    }

    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    default boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    /**
     * Only block shapes count here and the entity is ignored; Minecraft also checks other
     * entities' hard boxes and the world border.
     */
    default boolean noCollision(Entity entity, AABB box) {
        return !getBlockCollisions(entity, box).iterator().hasNext();
    }

    /**
     * Always true here; Minecraft checks that no other entity blocks this one.
     */
    default boolean isUnobstructed(Entity entity) {
        return true;
    }
}
