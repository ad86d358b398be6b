// Stand-in for Minecraft's PositionSource: where a listener is.
package net.minecraft.world.level.gameevent;

public interface PositionSource {
}
