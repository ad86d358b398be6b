// Stand-in for Minecraft's Recipe: only the type a recipe belongs to.
package net.minecraft.world.item.crafting;

public interface Recipe<T extends RecipeInput> {
    RecipeType<?> getType();
}
