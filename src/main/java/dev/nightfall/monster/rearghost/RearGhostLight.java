package dev.nightfall.monster.rearghost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

/** Light readings around the host that decide whether the rear ghost is cleared. */
public final class RearGhostLight {
    /** Light level at or above which exposure counts towards clearing her. */
    public static final int CURE_LEVEL = 14;

    private RearGhostLight() {
    }

    /** Light at the host's block position. */
    public static int feet(Player player) {
        // Raw brightness takes the brighter of sky and block light, ignoring time of day
        // darkening.
        return player.level().getMaxLocalRawBrightness(player.blockPosition());
    }

    /** Light at the host's eye height. */
    public static int head(Player player) {
        // The eye reading can differ from the feet, for example when crouching under a light.
        return player.level().getMaxLocalRawBrightness(
                BlockPos.containing(player.getEyePosition()));
    }

    /** The brighter of the feet and eye readings. */
    public static int exposure(Player player) {
        return Math.max(feet(player), head(player));
    }
}
