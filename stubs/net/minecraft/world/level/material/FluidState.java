// Stand-in for Minecraft's FluidState: the fluid a block holds (empty for all but liquid blocks).
package net.minecraft.world.level.material;

public class FluidState {
    private final boolean empty;

    FluidState(Fluid type, boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }
}
