// Stand-in for Minecraft's Fluid: a fluid type with the fluid tags it belongs to.
package net.minecraft.world.level.material;

import java.util.Set;

public class Fluid {
    private final Set<String> tags;
    private final FluidState defaultState;

    public Fluid(boolean empty, String... tags) {
        this.tags = Set.of(tags);
        this.defaultState = new FluidState(this, empty);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    boolean hasTag(String tag) {
        return tags.contains(tag);
    }
}
