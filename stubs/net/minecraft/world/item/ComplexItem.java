// Stand-in for Minecraft's ComplexItem: base of items with per-stack world data (maps).
package net.minecraft.world.item;

public class ComplexItem extends Item {
    public ComplexItem(Properties properties) {
        super(properties);
    }
}
