// Stand-in for Minecraft's Fluids: the empty fluid, water and lava.
package net.minecraft.world.level.material;

public class Fluids {
    public static final Fluid EMPTY = new Fluid(true);
    public static final Fluid WATER = new Fluid(false, "minecraft:water");
    public static final Fluid LAVA = new Fluid(false, "minecraft:lava");
}
