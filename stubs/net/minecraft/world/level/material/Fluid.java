// Stand-in for Minecraft's Fluid: a fluid type with the fluid tags it belongs to.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState;

    public Fluid(boolean empty, String... tags) {
        this.defaultState = new FluidState(this, empty);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }
}
