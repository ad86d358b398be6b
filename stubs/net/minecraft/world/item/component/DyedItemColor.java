// Stand-in for Minecraft's DyedItemColor: dye colour of leather-like items.
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb, boolean showInTooltip) {
}
