/*
 * Decides whether a rear ghost may attach to a player, and creates one when allowed. `rejection`
 * is the ordered gate and returns a translation key or the literal "OK". `spawn` uses that gate,
 * so a natural or command spawn never creates a second ghost for an owner that `find` already
 * sees. `tick` runs only in the mine dimension, once every 20 game ticks, and gives each eligible
 * player a random roll per pass.
 */
package dev.nightfall.monster.rearghost;

import dev.nightfall.NightConfig;
import dev.nightfall.Nightfall;
import dev.nightfall.i18n.Text;
import dev.nightfall.story.StoryPolicy;
import dev.nightfall.world.NightRules;
import dev.nightfall.world.mine.MineDimension;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;

public final class RearGhostDirector {

    private RearGhostDirector() {
    }

    /**
     * Scans the ghosts in the player's level that are not removed and returns the first one whose
     * owner UUID matches. It returns null on the client side or when none matches.
     */
    public static RearGhostEntity find(Player player) {
        if (!(player.level() instanceof ServerLevel level)) return null;
        for (RearGhostEntity ghost : level.getEntities(Nightfall.REARGHOST.get(), entity -> !entity.isRemoved())) {
            if (player.getUUID().equals(ghost.ownerId())) return ghost;
        }
        return null;
    }

    /**
     * The checks run in a fixed order, and the first failure's key is returned.
     * `requireNaturalRoll` adds the checks a natural spawn needs: no creative mode, the spawning
     * toggle on, the `doMobSpawning` gamerule, and darkness at the player's block.
     */
    public static String rejection(Player player, boolean requireNaturalRoll) {
        if (!StoryPolicy.rearghost(player)) return Text.key("story.nightfall.rearghost_mine_only");
        if (!NightConfig.REARGHOST_ACTIVE.get() || !NightRules.isNight(player.level())) {
            return Text.key("text.nightfall.rear_ghost_director.482");
        }
        if (player.isOnFire()) return Text.key("text.nightfall.rear_ghost_director.483");
        if (!player.isAlive() || player.isSpectator()) return Text.key("text.nightfall.rear_ghost_director.484");
        if (player.level().getDifficulty() == Difficulty.PEACEFUL) return Text.key("text.nightfall.night_rules.088");
        if (!RearGhostView.canAttach(player)) return Text.key("text.nightfall.rear_ghost_director.485");
        if (find(player) != null) return Text.key("text.nightfall.rear_ghost_director.486");
        if (requireNaturalRoll) {
            if (player.isCreative()
                    || !NightConfig.REARGHOST_SPAWNING.get()
                    || !player.level().getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) {
                return Text.key("text.nightfall.rear_ghost_director.487");
            }
            // `isDarkEnoughToSpawn` takes the player's random source, so repeated calls at the
            // same spot can disagree.
            if (!Monster.isDarkEnoughToSpawn((ServerLevel) player.level(), player.blockPosition(), player.getRandom())) {
                return Text.key("text.nightfall.rear_ghost_director.488");
            }
        }
        return "OK";
    }

    public static boolean spawn(Player player, boolean requireNaturalRoll) {
        if (!rejection(player, requireNaturalRoll).equals("OK")) return false;
        // The ghost is attached to its owner before it is added to the world. The return value
        // reports whether the level accepted the entity.
        RearGhostEntity ghost = Nightfall.REARGHOST.get().create(player.level());
        ghost.attach(player);
        return player.level().addFreshEntity(ghost);
    }

    public static void tick(ServerLevel level) {
        if (!MineDimension.isMine(level) || level.getGameTime() % 20L != 0L) return;
        if (!NightConfig.REARGHOST_ACTIVE.get() || !NightConfig.REARGHOST_SPAWNING.get()
                || !NightRules.isNight(level)) return;
        for (ServerPlayer player : level.players()) {
            if (player.isCreative() || player.isSpectator()) continue;
            // Each eligible player rolls once per pass. For example, a chance of 0.05 gives about
            // a 5% chance per player per second, and `spawn(player, true)` still applies the full
            // natural checks, including the existing-ghost check.
            if (level.random.nextDouble() < NightConfig.REARGHOST_CHANCE.get()) {
                spawn(player, true);
            }
        }
    }
}
