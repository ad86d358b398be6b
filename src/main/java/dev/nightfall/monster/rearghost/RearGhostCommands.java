/*
 * Builds the Brigadier subtree under "rearghost" for operating the rear ghost monster. Some
 * branches act on ghost entities in every server level: spawning them for a player, discarding
 * them, or listing them. Others write a `NightConfig` value and save it at once, or report light
 * and config readings to the sender. Player-relative branches use `getPlayerOrException`, so they
 * fail when run from a source that is not a player. Replies are built by joining translated text
 * with raw values.
 */
package dev.nightfall.monster.rearghost;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.nightfall.NightConfig;
import dev.nightfall.Nightfall;
import dev.nightfall.debug.MonsterToggleCommands;
import dev.nightfall.i18n.Text;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class RearGhostCommands {

    private RearGhostCommands() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        return Commands.literal("rearghost")
                .then(MonsterToggleCommands.enabled("rearghost"))
                .then(Commands.literal("spawn")
                        .executes(context -> spawn(context.getSource(), context.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> spawn(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("clear").executes(context -> {
                    // Discards every rear ghost in every loaded level and returns the count as the
                    // command result.
                    int removed = 0;
                    for (ServerLevel level : context.getSource().getServer().getAllLevels()) {
                        for (RearGhostEntity ghost : level.getEntities(Nightfall.REARGHOST.get(), entity -> true)) {
                            ghost.discard();
                            removed++;
                        }
                    }
                    // The counter is copied into an effectively final local so that the message
                    // lambda can capture it.
                    int result = removed;
                    context.getSource().sendSuccess(() -> Text.component(Text.key("text.nightfall.rear_ghost_commands.461") + result), false);
                    return result;
                }))
                .then(Commands.literal("age")
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 86_400))
                                .executes(context -> {
                                    // Only the ghost owned by the sender, in the sender's current
                                    // level, is affected.
                                    RearGhostEntity ghost = RearGhostDirector.find(context.getSource().getPlayerOrException());
                                    if (ghost == null) {
                                        context.getSource().sendFailure(Component.translatable("text.nightfall.rear_ghost_commands.462"));
                                        return 0;
                                    }
                                    ghost.setAge(IntegerArgumentType.getInteger(context, "seconds") * 20);
                                    context.getSource().sendSuccess(() -> Text.component(Text.key("text.nightfall.rear_ghost_commands.463")
                                            + ghost.age() / 20 + Text.key("text.nightfall.rear_ghost_commands.464")), false);
                                    return 1;
                                })))
                .then(Commands.literal("spawning")
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(context -> {
                                    // `save()` writes the value to the config file right after it
                                    // is set, and the reply echoes the value read back through
                                    // `get()`.
                                    NightConfig.REARGHOST_SPAWNING.set(BoolArgumentType.getBool(context, "enabled"));
                                    NightConfig.REARGHOST_SPAWNING.save();
                                    context.getSource().sendSuccess(() -> Text.component(Text.key("text.nightfall.rear_ghost_commands.465") + NightConfig.REARGHOST_SPAWNING.get()), false);
                                    return 1;
                                })))
                .then(Commands.literal("chance")
                        .then(Commands.argument("probability", DoubleArgumentType.doubleArg(0.0D, 1.0D))
                                .executes(context -> {
                                    NightConfig.REARGHOST_CHANCE.set(DoubleArgumentType.getDouble(context, "probability"));
                                    NightConfig.REARGHOST_CHANCE.save();
                                    context.getSource().sendSuccess(() -> Text.component(Text.key("text.nightfall.rear_ghost_commands.466") + NightConfig.REARGHOST_CHANCE.get()), false);
                                    return 1;
                                })))
                .then(Commands.literal("torchchance")
                        .then(Commands.argument("probability", DoubleArgumentType.doubleArg(0.0D, 1.0D))
                                .executes(context -> {
                                    // Follows the same set-save-echo pattern for the torch chance.
                                    NightConfig.REARGHOST_TORCH_CHANCE.set(DoubleArgumentType.getDouble(context, "probability"));
                                    NightConfig.REARGHOST_TORCH_CHANCE.save();
                                    context.getSource().sendSuccess(() -> Text.component(Text.key("text.nightfall.rear_ghost_commands.467") + NightConfig.REARGHOST_TORCH_CHANCE.get()), false);
                                    return 1;
                                })))
                .then(Commands.literal("light").executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    RearGhostEntity ghost = RearGhostDirector.find(player);
                    // Reports the sender's foot light, head light, the literal 14, exposure and
                    // the owned ghost's `brightTicks` out of 100. It shows 0 when the sender has
                    // no ghost.
                    context.getSource().sendSuccess(() -> Text.component(Text.key("text.nightfall.rear_ghost_commands.468") + RearGhostLight.feet(player) + Text.key("text.nightfall.rear_ghost_commands.469")
                            + RearGhostLight.head(player) + Text.key("text.nightfall.rear_ghost_commands.470") + "14" + Text.key("text.nightfall.rear_ghost_commands.471")
                            + RearGhostLight.exposure(player) + Text.key("text.nightfall.rear_ghost_commands.472")
                            + (ghost == null ? 0 : ghost.brightTicks()) + "/100tick"), false);
                    return 1;
                }))
                .then(Commands.literal("status").executes(context -> {
                    // Prints the four config values first, then one line per ghost in every level,
                    // giving its id, owner, age in seconds, head flag, bright ticks and block
                    // position.
                    context.getSource().sendSuccess(() -> Text.component(Text.key("text.nightfall.rear_ghost_commands.473") + NightConfig.REARGHOST_ACTIVE.get()
                            + Text.key("text.nightfall.rear_ghost_commands.474") + NightConfig.REARGHOST_SPAWNING.get()
                            + Text.key("text.nightfall.rear_ghost_commands.475") + NightConfig.REARGHOST_CHANCE.get()
                            + Text.key("text.nightfall.rear_ghost_commands.476") + NightConfig.REARGHOST_TORCH_CHANCE.get()), false);
                    for (ServerLevel level : context.getSource().getServer().getAllLevels()) {
                        for (RearGhostEntity ghost : level.getEntities(Nightfall.REARGHOST.get(), entity -> true)) {
                            context.getSource().sendSuccess(() -> Text.component("#" + ghost.getId()
                                    + Text.key("text.nightfall.rear_ghost_commands.477") + ghost.ownerId()
                                    + Text.key("text.nightfall.rear_ghost_commands.478") + ghost.age() / 20
                                    + Text.key("text.nightfall.rear_ghost_commands.479") + ghost.blackensOwnerHead()
                                    + Text.key("text.nightfall.rear_ghost_commands.480") + ghost.brightTicks() + "/100tick @ "
                                    + ghost.blockPosition().toShortString()), false);
                        }
                    }
                    return 1;
                }));
    }

    /**
     * Passes `requireNaturalRoll` = false, so the creative, spawning-toggle, gamerule and darkness
     * checks are skipped. On failure, the message comes from `rejection` run with the same flag.
     */
    private static int spawn(CommandSourceStack source, ServerPlayer player) {
        if (!RearGhostDirector.spawn(player, false)) {
            source.sendFailure(Text.component(RearGhostDirector.rejection(player, false)));
            return 0;
        }
        // The success reply names the target player by profile name.
        source.sendSuccess(() -> Text.component(Text.key("text.nightfall.rear_ghost_commands.481") + player.getGameProfile().getName()), false);
        return 1;
    }
}
