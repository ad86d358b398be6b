/*
 * Mixin accessor that reads the private worldBorder field of a DelegateBorderChangeListener, the
 * border it copies every change onto, so linked borders can be traced.
 */
package dev.nightfall.mixin;

import net.minecraft.world.level.border.BorderChangeListener;
import net.minecraft.world.level.border.WorldBorder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the border a {@code DelegateBorderChangeListener} forwards to. */
@Mixin(BorderChangeListener.DelegateBorderChangeListener.class)
public interface SnowBorderDelegateAccess {

    @Accessor("worldBorder")
    WorldBorder nightfall$target();
}
