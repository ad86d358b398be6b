// Stand-in for Minecraft's Difficulty: the four difficulty levels.
package net.minecraft.world;

/**
 * Ids and keys are ignored; Minecraft keeps them for getId and getKey.
 */
public enum Difficulty {
    PEACEFUL(0, "peaceful"),
    EASY(1, "easy"),
    NORMAL(2, "normal"),
    HARD(3, "hard");

    Difficulty(int id, String key) {
    }
}
