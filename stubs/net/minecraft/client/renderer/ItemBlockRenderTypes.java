// Stand-in for Minecraft's ItemBlockRenderTypes: remembers each block's chosen render layer.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;

public class ItemBlockRenderTypes {
    private static final Map<Block, RenderType> TYPE_BY_BLOCK = new HashMap<>();

    @Deprecated
    public static void setRenderLayer(Block block, RenderType type) {
        TYPE_BY_BLOCK.put(block, type);
    }

    public static RenderType getRenderLayer(Block block) {
        return TYPE_BY_BLOCK.get(block);
    }
}
