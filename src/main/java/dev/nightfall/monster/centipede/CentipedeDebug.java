/*
 * Prints read-only diagnostics to a command source and relays stage reports for a single
 * centipede. Snapshot first lists live centipedes across every loaded level and tells whether the
 * population slot's owner is among them. It then collects every condition that would block natural
 * spawning, and finally tests spawn conditions at the sender's own position. Report runs only
 * while the debug config is on, on the server; it logs the message and sends it to operators.
 */
package dev.nightfall.monster.centipede;

import com.mojang.logging.LogUtils;

import dev.nightfall.NightConfig;
import dev.nightfall.i18n.Text;
import dev.nightfall.story.StoryPolicy;
import dev.nightfall.world.NightRules;

import java.util.ArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.GameRules;

import org.slf4j.Logger;

public final class CentipedeDebug {
	private static final Logger LOGGER = LogUtils.getLogger();

	private CentipedeDebug() {}

	/** Read-only diagnostics; nothing is spawned to obtain the technical reason. */
	public static void snapshot(CommandSourceStack source) {
		var level = source.getLevel();
		var server = source.getServer();
		var slot = CentipedePopulation.get(level);
		var active = 0;
		var slotLoaded = false;
		// Every loaded level is scanned, not just the sender's, so the active count is
		// server-wide; slotLoaded turns true when any live centipede's UUID matches the slot
		// owner.
		for (var world : server.getAllLevels()) for (var entity : world.getAllEntities()) {
			if (entity instanceof CentipedeEntity centipede && !centipede.isRemoved()) {
				active++;
				slotLoaded |= entity.getUUID().equals(slot.owner());
				line(source, Text.key("text.nightfall.centipede_debug.357") + entity.getId() + " | " + world.dimension().location() + " | " + entity.blockPosition().toShortString() + " | " + (centipede.isCommandSpawned() ? Text.key("text.nightfall.centipede_debug.358") : Text.key("text.nightfall.centipede_debug.359")) + " | " + centipede.navigationStatus());
			}
		}
		var occupied = slot.occupied(server.overworld().getGameTime());
		// The slot counts as occupied but its owner is not loaded, so the last recorded location
		// is the only clue to where it is.
		if (occupied && !slotLoaded) line(source, Text.key("text.nightfall.centipede_debug.360") + slot.lastLocation());
		line(source, Text.key("text.nightfall.centipede_debug.361") + active + Text.key("text.nightfall.centipede_debug.362") + (occupied ? Text.key("text.nightfall.centipede_debug.363") : Text.key("text.nightfall.centipede_debug.364")) + Text.key("text.nightfall.centipede_debug.365"));
		// Every failing check is recorded, not only the first, so an empty list means none of
		// these blockers apply.
		var reasons = new ArrayList<String>();
		if (!StoryPolicy.centipede(level)) reasons.add(Text.key("story.nightfall.mine_only"));
		if (!NightConfig.CENTIPEDE_ACTIVE.get()) reasons.add(Text.key("text.nightfall.centipede_debug.366"));
		if (!NightConfig.CENTIPEDE_SPAWNING.get()) reasons.add(Text.key("text.nightfall.centipede_debug.367"));
		if (!NightRules.isNight(level)) reasons.add(Text.key("text.nightfall.centipede_debug.368"));
		if (level.getDifficulty() == Difficulty.PEACEFUL) reasons.add(Text.key("text.nightfall.night_rules.088"));
		if (!level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) reasons.add("doMobSpawning=false");
		// An occupied slot is listed as a blocker on its own, apart from the config and game-rule
		// checks.
		if (occupied) reasons.add(Text.key("text.nightfall.centipede_debug.369"));
		// This checks only the players in the sender's level, using the same eligibility rule as
		// the distance check further down.
		if (level.players().stream().noneMatch(NightRules::eligible)) reasons.add(Text.key("text.nightfall.centipede_debug.370"));
		line(source, reasons.isEmpty() ? Text.key("text.nightfall.centipede_debug.371") : Text.key("text.nightfall.centipede_debug.372") + String.join("；", reasons));
		line(source, Text.key("text.nightfall.centipede_commands.352") + CentipedeSpawning.lastAttempt(level));
		// The sender's block is treated as the air cell above a support block, facing up, the same
		// way the spawn command builds a floor face.
		var pos = BlockPos.containing(source.getPosition());
		if (level.hasChunkAt(pos)) {
			var face = SurfaceCrawler.resolve(level, new SurfaceCrawler.Face(pos.below(), Direction.UP));
			// A fixed seed makes the light check's random part repeat, so running the snapshot
			// again at the same spot gives the same answer.
			var lightAllowed = Monster.isDarkEnoughToSpawn(level, pos, RandomSource.create(0));
			// This is the squared distance to the nearest eligible player in this level, or
			// positive infinity when there is none, and it is given to
			// CentipedeSpawning.distanceAllowed.
			var nearestDistanceSqr = level.players().stream().filter(NightRules::eligible)
					.mapToDouble(candidate -> candidate.position().distanceToSqr(source.getPosition())).min().orElse(Double.POSITIVE_INFINITY);
			// The y below 20 flag is taken from the sender's exact position, not from the block
			// position.
			line(source, Text.key("text.nightfall.centipede_debug.373") + pos.toShortString() + Text.key("text.nightfall.centipede_debug.374") + (source.getPosition().y < 20) + Text.key("text.nightfall.centipede_debug.375") + lightAllowed + Text.key("text.nightfall.centipede_debug.376") + (face != null) + Text.key("text.nightfall.centipede_debug.377") + level.isPositionEntityTicking(pos) + Text.key("text.nightfall.centipede_debug.378") + CentipedeSpawning.distanceAllowed(nearestDistanceSqr));
		} else {
			// When the sender's chunk is not loaded, the position checks are skipped and one line
			// says so.
			line(source, Text.key("text.nightfall.centipede_debug.379"));
		}
		line(source, Text.key("text.nightfall.centipede_debug.380"));
	}

	private static void line(CommandSourceStack source, String text) {
		// Every snapshot line gets the same prefix key as report messages.
		source.sendSuccess(() -> Text.component(Text.key("text.nightfall.centipede_debug.381") + text), false);
	}

	public static void report(CentipedeEntity entity, String stage) {
		// Nothing happens while debug is off or on the client side.
		if (!NightConfig.CENTIPEDE_DEBUG.get() || !(entity.level() instanceof ServerLevel level)) return;
		var message = Text.key("text.nightfall.centipede_debug.381") + stage + " | #" + entity.getId() + " | " + level.dimension().location() + " | " + entity.blockPosition().toShortString() + " | " + (entity.isCommandSpawned() ? Text.key("text.nightfall.centipede_debug.358") : Text.key("text.nightfall.centipede_debug.359"));
		LOGGER.info(Text.log(message));
		var text = Text.component(message);
		// Only players with gamemaster permission level get the message; the log line above is
		// written either way.
		for (var player : level.getServer().getPlayerList().getPlayers()) if (player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) player.sendSystemMessage(text);
	}

}
