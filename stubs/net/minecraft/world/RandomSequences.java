// Stand-in for Minecraft's RandomSequences: a level's named random sequences (none are kept here).
package net.minecraft.world;

public class RandomSequences {
}
