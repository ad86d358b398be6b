// Stand-in for NeoForge's ModelDataManager: no block supplies model data, so every position has the empty data.
package net.neoforged.neoforge.client.model.data;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class ModelDataManager {
    public ModelDataManager(Level level) {
    }

    public ModelData getAt(BlockPos pos) {
        return ModelData.EMPTY;
    }
}
