// Stand-in for Minecraft's WritableLevelData: level data whose spawn can be set.
package net.minecraft.world.level.storage;

public interface WritableLevelData extends LevelData {
}
