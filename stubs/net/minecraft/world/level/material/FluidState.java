// Stand-in for Minecraft's FluidState: the fluid a block holds (empty for all but liquid blocks).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class FluidState {
    private final Fluid type;
    private final boolean empty;

    FluidState(Fluid type, boolean empty) {
        this.type = type;
        this.empty = empty;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean isSource() {
        return !empty;
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.hasTag(tag.location().toString());
    }
}
