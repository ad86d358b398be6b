// Stand-in for Minecraft's PositionTracker: plain state for the members this mod calls.
package net.minecraft.world.entity.ai.behavior;

/**
 * No members here, unlike Minecraft's, which declares position and visibility methods.
 */
public interface PositionTracker {
}
