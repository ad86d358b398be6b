/*
 * Builds the operator-only /snow command tree. It combines subtrees from DreamCommands and
 * RoomEditorCommands with entering, transition status and cancelling, leaving, and a status line.
 * Each executor returns 1 on success and 0 when it refuses.
 */
package dev.nightfall.world.snow;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.nightfall.i18n.Text;
import dev.nightfall.world.snow.dream.DreamCommands;
import dev.nightfall.world.snow.editor.RoomEditorCommands;
import dev.nightfall.world.transition.SnowEntryTransition;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Operator commands for the snow dimension. */
public final class SnowCommands {
    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        // LEVEL_GAMEMASTERS is the vanilla permission level 2. The requirement on this root node
        // gates every subcommand below it.
        return Commands.literal("snow").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(DreamCommands.unlocked()).then(RoomEditorCommands.tree()).then(DreamCommands.tree())
                .then(Commands.literal("enter").executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // A player already in the snow dimension is refused with a message, and the
                    // command returns 0 without making a request.
                    if (SnowWorldgen.isSnow(player.level())) {
                        player.sendSystemMessage(Component.translatable("text.nightfall.snow_commands.146"));
                        return 0;
                    }
                    SnowSessions.requestDebug(player);
                    return 1;
                }))
                .then(Commands.literal("transition")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            context.getSource().sendSuccess(() -> SnowEntryTransition.status(player), false);
                            return 1;
                        })
                        .then(Commands.literal("cancel")
                                .executes(context -> SnowEntryTransition.cancel(
                                        context.getSource().getPlayerOrException()))))
                .then(Commands.literal("leave").executes(context -> {
                    // The true argument is passed through to SnowSessions.leave. A false result is
                    // shown to the sender as a failure, and the command returns 0.
                    boolean ok = SnowSessions.leave(context.getSource().getPlayerOrException(), true);
                    if (!ok) context.getSource().sendFailure(Component.translatable("text.nightfall.snow_sessions.151"));
                    return ok ? 1 : 0;
                }))
                .then(Commands.literal("status").executes(context -> {
                    // getLevel returns null when the snow level is not loaded. The player count
                    // then shows 0 instead of failing.
                    var level = context.getSource().getServer().getLevel(SnowWorldgen.KEY);
                    context.getSource().sendSuccess(() -> Text.component(
                            Text.key("text.nightfall.snow_commands.147")
                                    + (level == null ? 0 : level.players().size())
                                    + Text.key("text.nightfall.snow_commands.148") + SnowSessions.generation()
                                    + Text.key("text.nightfall.snow_commands.149")), false);
                    return 1;
                }));
    }
}
