/*
 * Per-level switches for night features: darkness and moss are off in every level, while the
 * centipede and rear-ghost features are on only in the mine dimension.
 */
package dev.nightfall.story;

import dev.nightfall.world.mine.MineDimension;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class StoryPolicy {
    public static boolean darkness(Level level) { return false; }

    public static boolean moss(Level level) { return false; }

    public static boolean centipede(Level level) { return MineDimension.isMine(level); }

    public static boolean rearghost(Player player) { return MineDimension.isMine(player.level()); }

    private StoryPolicy() {}
}
