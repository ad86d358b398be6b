// Stand-in for Minecraft's Enemy: plain state for the members this mod calls.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
