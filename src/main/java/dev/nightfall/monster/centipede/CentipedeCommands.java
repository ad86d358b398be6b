/*
 * Builds the Brigadier subtree under the centipede literal, joining toggles and sound commands
 * from other classes with handlers defined inline. The debug and spawning handlers write
 * NightConfig values and save them right away, so the change outlasts a restart. The ai handler
 * only changes the centipedes loaded in the sender's level right now. The spawn handler checks
 * config, night and story gates in that order, resolves a face through SurfaceCrawler, then
 * creates, marks and attaches the entity before it is added. Status and debug read
 * CentipedePopulation and CentipedeSpawning but never change them.
 */
package dev.nightfall.monster.centipede;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.nightfall.NightConfig;
import dev.nightfall.Nightfall;
import dev.nightfall.debug.MonsterToggleCommands;
import dev.nightfall.i18n.Text;
import dev.nightfall.story.StoryPolicy;
import dev.nightfall.world.NightRules;
import dev.nightfall.world.mine.MineDimension;

import java.util.ArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/** The centipede command tree: toggles, debug output, spawning, clearing and status. */
public final class CentipedeCommands {
	private CentipedeCommands() {}

	/**
	 * Of the handlers defined here, each returns 1 on success; spawn returns 0 when refused, and
	 * clear returns how many entities it removed.
	 */
	public static LiteralArgumentBuilder<CommandSourceStack> tree() {
		return Commands.literal("centipede")
				.then(MonsterToggleCommands.enabled("centipede"))
				.then(CentipedeSoundCommands.tree())
				.then(Commands.literal("model").executes(c -> modelStatus(c.getSource())))
				.then(Commands.literal("debug")
						.executes(c -> {
							// With no argument, debug only reports the current config value and
							// leaves it unchanged.
							c.getSource().sendSuccess(() -> Text.component(Text.key("text.nightfall.centipede_commands.338") + NightConfig.CENTIPEDE_DEBUG.get()), false);
							return 1;
						})
						.then(Commands.argument("enabled", BoolArgumentType.bool()).executes(c -> {
							var enabled = BoolArgumentType.getBool(c, "enabled");
							NightConfig.CENTIPEDE_DEBUG.set(enabled);
							// Saving right after set writes the new value to the config file, not
							// just to memory.
							NightConfig.CENTIPEDE_DEBUG.save();
							c.getSource().sendSuccess(() -> Text.component(Text.key("text.nightfall.centipede_commands.338") + enabled + Text.key("text.nightfall.centipede_commands.339")), false);
							// Turning debug on also prints one diagnostic snapshot to the sender
							// at once.
							if (enabled) CentipedeDebug.snapshot(c.getSource());
							return 1;
						})))
				.then(Commands.literal("spawn").then(Commands.argument("support", BlockPosArgument.blockPos()).then(Commands.argument("face", StringArgumentType.word())
						.suggests((c, b) -> SharedSuggestionProvider.suggest(new String[] {"up", "down", "north", "south", "east", "west"}, b)).executes(c -> {
							var source = c.getSource();
							var level = source.getLevel();
							// The face word is free text, so a name outside the six suggestions,
							// such as sideways, comes back null here and is refused on the next
							// line.
							var face = Direction.byName(StringArgumentType.getString(c, "face"));
							// A bad face, an inactive mechanic and daytime all give the same
							// failure message.
							if (face == null || !NightConfig.CENTIPEDE_ACTIVE.get() || !NightRules.isNight(level)) {
								source.sendFailure(Component.translatable("text.nightfall.centipede_commands.340"));
								return 0;
							}
							if (!StoryPolicy.centipede(level)) {
								source.sendFailure(Component.translatable("story.nightfall.mine_only"));
								return 0;
							}
							// Resolve may move the face deeper off the support block, and it
							// returns null when no depth is valid.
							var resolved = SurfaceCrawler.resolve(level, new SurfaceCrawler.Face(BlockPosArgument.getBlockPos(c, "support"), face));
							if (resolved == null) {
								source.sendFailure(Component.translatable("text.nightfall.centipede_commands.341"));
								return 0;
							}
							var spawned = Nightfall.CENTIPEDE.get().create(level);
							// The entity is marked and attached before addFreshEntity, so it
							// enters the world already on its surface; if adding fails, the
							// handler returns 0 with no message.
							spawned.markCommandSpawned();
							spawned.attach(resolved);
							if (!level.addFreshEntity(spawned)) return 0;
							source.sendSuccess(() -> Text.component(Text.key("text.nightfall.centipede_commands.342") + face.getName() + Text.key("text.nightfall.centipede_commands.343")), false);
							return 1;
						}))))
				.then(Commands.literal("spawning").then(Commands.argument("enabled", BoolArgumentType.bool()).executes(c -> {
					var enabled = BoolArgumentType.getBool(c, "enabled");
					NightConfig.CENTIPEDE_SPAWNING.set(enabled);
					NightConfig.CENTIPEDE_SPAWNING.save();
					c.getSource().sendSuccess(() -> Text.component(Text.key("text.nightfall.centipede_commands.344") + enabled), false);
					return 1;
				})))
				.then(Commands.literal("clear").executes(c -> {
					var removed = new ArrayList<CentipedeEntity>();
					// Centipedes are gathered first and discarded afterwards, so no entity is
					// removed while the level's entity iteration is still running.
					for (var entity : c.getSource().getLevel().getAllEntities()) if (entity instanceof CentipedeEntity centipede) removed.add(centipede);
					removed.forEach(Entity::discard);
					c.getSource().sendSuccess(() -> Text.component(Text.key("text.nightfall.centipede_commands.345") + removed.size()), false);
					return removed.size();
				}))
				.then(Commands.literal("ai").then(Commands.argument("enabled", BoolArgumentType.bool()).executes(c -> {
					var enabled = BoolArgumentType.getBool(c, "enabled");
					// The setting reaches only centipedes loaded now in the sender's level and is
					// not saved to config, so later spawns ignore it.
					for (var entity : c.getSource().getLevel().getAllEntities()) if (entity instanceof CentipedeEntity centipede) centipede.setNoAi(!enabled);
					c.getSource().sendSuccess(() -> Text.component(Text.key("text.nightfall.centipede_commands.346") + enabled), false);
					return 1;
				})))
				.then(Commands.literal("status").executes(c -> {
					modelStatus(c.getSource());
					if (MineDimension.isMine(c.getSource().getLevel())) c.getSource().sendSuccess(() -> Component.translatable("text.nightfall.centipede_commands.347"), false);
					var loaded = 0;
					for (var entity : c.getSource().getLevel().getAllEntities()) if (entity instanceof CentipedeEntity) loaded++;
					// Slot occupancy is judged against the overworld's game time, whatever level
					// the sender is in.
					var slotOccupied = CentipedePopulation.get(c.getSource().getLevel()).occupied(c.getSource().getServer().overworld().getGameTime());
					var summary = Text.key("text.nightfall.centipede_commands.348") + loaded + Text.key("text.nightfall.centipede_commands.349") + slotOccupied + Text.key("text.nightfall.centipede_commands.350") + NightConfig.CENTIPEDE_ACTIVE.get() + Text.key("text.nightfall.night_commands.025") + NightConfig.CENTIPEDE_SPAWNING.get() + Text.key("text.nightfall.centipede_commands.351");
					c.getSource().sendSuccess(() -> Text.component(summary), false);
					c.getSource().sendSuccess(() -> Text.component(Text.key("text.nightfall.centipede_commands.352") + CentipedeSpawning.lastAttempt(c.getSource().getLevel())), false);
					var shown = 0;
					for (var entity : c.getSource().getLevel().getAllEntities()) {
						// The counter goes up only for centipedes, so with nine loaded the ninth
						// sees shown equal to 8 and is skipped, capping the list at eight lines.
						if (entity instanceof CentipedeEntity centipede && shown++ < 8) {
							c.getSource().sendSuccess(() -> Text.component(centipede.getId() + " @ " + centipede.blockPosition().toShortString() + " " + centipede.navigationStatus()), false);
						}
					}
					return 1;
				}));
	}

	/**
	 * Sends the same fixed text for both model and status and always returns 1.
	 */
	private static int modelStatus(CommandSourceStack source) {
		source.sendSuccess(() -> Text.component(Text.key("text.nightfall.centipede_commands.353") + Text.key("text.nightfall.centipede_commands.354")), false);
		return 1;
	}
}
