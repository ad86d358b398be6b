// Stand-in for Minecraft's CustomSpawner: a spawner ticked by a server level (none here).
package net.minecraft.world.level;

/**
 * No tick method, unlike Minecraft's.
 */
public interface CustomSpawner {
}
