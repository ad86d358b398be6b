// Stand-in for Minecraft's DimensionType: a dimension's fixed time, sky light and vertical range.
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;

public record DimensionType(OptionalLong fixedTime, boolean hasSkyLight, boolean hasCeiling, int minY, int height,
        int logicalHeight, float ambientLight) {
    public static final DimensionType OVERWORLD = new DimensionType(OptionalLong.empty(), true, false, -64, 384, 384, 0.0F);

    public boolean hasFixedTime() {
        return fixedTime.isPresent();
    }
}
