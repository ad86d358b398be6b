package dev.nightfall.reward;

import dev.nightfall.npc.NightNpcArrivals;
import dev.nightfall.story.StoryTravel;
import dev.nightfall.world.SpecialVisitEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

/// Server-side effects triggered by reward items.
public final class RewardActions {

    /// Moves the overworld clock forward to the next nightfall (tick 13000 of a
    /// day). Fails outside the overworld.
    public static boolean night(ServerPlayer player) {
        // Only the overworld clock is changed, so other dimensions refuse.
        if (!player.level().dimension().equals(Level.OVERWORLD)) {
            return false;
        }
        ServerLevel overworld = player.serverLevel();
        long time = overworld.getDayTime();
        long days = Math.floorDiv(time, 24000L);
        // Jumps to tick 13000 of the current day, or of the next day once that point has passed;
        // for example, time 30000 becomes 37000, and 40000 becomes 61000.
        overworld.setDayTime(days * 24000L + 13000L
                + (Math.floorMod(time, 24000L) >= 13000L ? 24000L : 0L));
        overworld.updateSkyBrightness();
        return true;
    }

    /// Teleports the player to their respawn position, consuming one item unless
    /// in creative. Refuses when the destination hosts a special visit or the
    /// story does not let the player leave; the item is returned in that case.
    public static boolean returnHome(ServerPlayer player, ItemStack stack) {
        var home = player.findRespawnPositionAndUseSpawnBlock(true, DimensionTransition.DO_NOTHING);
        // Checked before the item is taken so a refused trip uses nothing.
        if (SpecialVisitEntities.applies(home.newLevel())) {
            return false;
        }

        boolean consume = !player.getAbilities().instabuild;
        if (consume) {
            stack.shrink(1);
        }
        // Refusal restores the item shrunk above, in the same way it was taken.
        if (StoryTravel.special(player.level()) && !StoryTravel.escape(player)) {
            if (consume) {
                stack.grow(1);
            }
            return false;
        }

        // Dismounting and closing menus first keeps the teleport from leaving a vehicle or open
        // container behind.
        player.stopRiding();
        player.closeContainer();
        player.teleportTo(home.newLevel(), home.pos().x, home.pos().y, home.pos().z,
                home.yRot(), home.xRot());
        player.setDeltaMovement(Vec3.ZERO);
        // Clears accumulated fall distance so the player takes no fall damage on arrival.
        player.fallDistance = 0;
        NightNpcArrivals.request(player);
        return true;
    }

    private RewardActions() {
    }
}
