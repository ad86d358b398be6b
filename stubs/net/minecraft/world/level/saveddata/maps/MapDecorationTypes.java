// Stand-in for Minecraft's MapDecorationTypes: the marker kinds the mod names.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class MapDecorationTypes {
    public static final Holder<MapDecorationType> PLAYER = Holder.direct(
            new MapDecorationType(ResourceLocation.withDefaultNamespace("player"), false, -1, false, true));

    private MapDecorationTypes() {}
}
