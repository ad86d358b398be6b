// Stand-in for Minecraft's SpawnGroupData: plain state for the members this mod calls.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
