/*
 * Mixin accessor that returns the private list of BorderChangeListener objects a WorldBorder
 * notifies when its size or centre changes.
 */
package dev.nightfall.mixin;

import java.util.List;

import net.minecraft.world.level.border.BorderChangeListener;
import net.minecraft.world.level.border.WorldBorder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the world border's listener list. */
@Mixin(WorldBorder.class)
public interface SnowBorderAccess {

    @Accessor("listeners")
    List<BorderChangeListener> nightfall$listeners();
}
