// Stand-in for Minecraft's PoiManager: points of interest kept per position.
package net.minecraft.world.entity.ai.village.poi;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class PoiManager {
    private final Map<BlockPos, Holder<PoiType>> records = new HashMap<>();

    public void add(BlockPos pos, Holder<PoiType> type) { records.put(pos.immutable(), type); }

    public void remove(BlockPos pos) { records.remove(pos); }
}
