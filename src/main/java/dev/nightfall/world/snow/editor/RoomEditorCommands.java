/*
 * Builds the /editor command tree for gamemaster-level sources and routes each subcommand into
 * RoomEditor, RoomLibrary or RoomEditorMenu. Player-bound subcommands go through run, which
 * resolves the calling player and turns any RuntimeException into a failure message with result 0,
 * so a refused check aborts the rest of that lambda. The enabled and status branches read the
 * source directly and skip run, so they also work from a console. Room arguments suggest names
 * from RoomLibrary.catalog, and each load-style branch keeps the same order: builder check, load,
 * then RoomEditor.inside.
 */
package dev.nightfall.world.snow.editor;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.nightfall.i18n.Text;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

public final class RoomEditorCommands {
    /**
     * Returns 1 when the action finishes and 0 when it throws; getPlayerOrException throws a
     * CommandSyntaxException for non-player sources, which Brigadier reports itself, so actions
     * never receive a null player.
     */
    private static int run(CommandSourceStack s, Consumer<ServerPlayer> action) throws CommandSyntaxException {
        ServerPlayer p = s.getPlayerOrException();
        try {
            action.accept(p);
            return 1;
        } catch (RuntimeException ex) {
            // The message is the prefix key followed by the exception's message; a null message
            // would be appended as the text null.
            s.sendFailure(Text.component(Text.key("text.nightfall.room_editor_commands.263") + ex.getMessage()));
            return 0;
        }
    }

    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        // Commands.LEVEL_GAMEMASTERS is permission level 2, and the check on the root guards every
        // child node; the bare /editor opens the menu on the unfiltered first page.
        return Commands.literal("editor").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(c -> run(c.getSource(), p -> RoomEditorMenu.open(p, "all", 0)))
                .then(Commands.literal("enter").executes(c -> run(c.getSource(), RoomEditor::enter)))
                .then(Commands.literal("leave").executes(c -> run(c.getSource(), RoomEditor::leave)))
                .then(Commands.literal("inside").executes(c -> run(c.getSource(), RoomEditor::inside)))
                .then(Commands.literal("undo").executes(c -> run(c.getSource(), RoomEditor::undo)))
                .then(Commands.literal("load").then(Commands.argument("room", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(RoomLibrary.catalog, b))
                        .executes(c -> run(c.getSource(), p -> {
                            // requireBuilder comes first so that, if it throws, run reports the
                            // failure and neither load nor inside is reached.
                            RoomEditor.requireBuilder(p);
                            RoomEditor.load(p.getServer(), StringArgumentType.getString(c, "room"), null, false);
                            RoomEditor.inside(p);
                        }))))
                .then(Commands.literal("original").executes(c -> run(c.getSource(), p -> {
                    RoomEditor.requireBuilder(p);
                    // Reloads whatever room RoomLibrary records as current, with the final flag
                    // set to true instead of the false used by the load branch.
                    RoomEditor.load(p.getServer(), RoomLibrary.get(p.getServer()).current, null, true);
                    RoomEditor.inside(p);
                })))
                .then(Commands.literal("save").then(Commands.argument("name", StringArgumentType.word())
                        .executes(c -> run(c.getSource(), p -> {
                            // save returns the id it stored under, which is echoed back to the
                            // player.
                            var id = RoomEditor.save(p, StringArgumentType.getString(c, "name"));
                            p.sendSystemMessage(Text.component(Text.key("text.nightfall.room_editor_commands.264") + id));
                        }))))
                .then(Commands.literal("rooms").executes(c -> run(c.getSource(), p -> RoomEditorMenu.roomToggles(p, 0))))
                .then(Commands.literal("enabled").then(Commands.argument("room", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(RoomLibrary.catalog, b))
                        .executes(c -> {
                            var base = StringArgumentType.getString(c, "room");
                            // Read-only query: membership in the banned set picks which of the two
                            // status keys follows the room name; the name is not checked against
                            // the catalog here.
                            c.getSource().sendSuccess(() -> Text.component(base + "：" + (RoomLibrary.get(c.getSource().getServer()).banned.contains(base) ? Text.key("text.nightfall.room_editor_commands.265") : Text.key("text.nightfall.room_editor_commands.266"))), false);
                            return 1;
                        })
                        .then(Commands.argument("value", BoolArgumentType.bool())
                                .executes(c -> {
                                    var base = StringArgumentType.getString(c, "room");
                                    var enabled = BoolArgumentType.getBool(c, "value");
                                    // Only IllegalArgumentException from RoomLibrary.enabled
                                    // becomes a failure with result 0; other runtime exceptions
                                    // are not caught here.
                                    try {
                                        RoomLibrary.enabled(c.getSource().getServer(), base, enabled);
                                    } catch (IllegalArgumentException ex) {
                                        c.getSource().sendFailure(Text.component(ex.getMessage()));
                                        return 0;
                                    }
                                    // The broadcast flag is true, so the change is also announced
                                    // to other operators, unlike the read-only query above.
                                    c.getSource().sendSuccess(() -> Text.component(base + (enabled ? Text.key("text.nightfall.room_editor_commands.267") : Text.key("text.nightfall.room_editor_commands.268")) + Text.key("text.nightfall.room_editor_commands.269")), true);
                                    return 1;
                                }))))

                .then(Commands.literal("variants").executes(c -> run(c.getSource(), RoomEditorMenu::variants)))
                .then(Commands.literal("validate").executes(c -> run(c.getSource(), p -> {
                    RoomEditor.requireBuilder(p);
                    // Only the count of problem positions is reported, next to the room size; the
                    // positions themselves are not listed.
                    List<BlockPos> errors = RoomEditor.validate(p.getServer());
                    p.sendSystemMessage(Text.component(Text.key("text.nightfall.room_editor_commands.270") + RoomEditor.size(p.getServer()).toShortString() + Text.key("text.nightfall.room_editor_commands.271") + errors.size() + Text.key("text.nightfall.room_editor_commands.272")));
                })))
                .then(Commands.literal("status").executes(c -> {
                    var s = c.getSource();
                    var d = RoomLibrary.get(s.getServer());
                    // Reports the current room, catalog size, banned count and saved entry count
                    // in one message, and needs no player.
                    s.sendSuccess(() -> Text.component(Text.key("text.nightfall.room_editor_commands.273") + d.current + Text.key("text.nightfall.room_editor_commands.274") + RoomLibrary.catalog.size() + Text.key("text.nightfall.room_editor_commands.275") + d.banned.size() + Text.key("text.nightfall.room_editor_commands.276") + d.entries.size() + Text.key("text.nightfall.room_editor_commands.277")), false);
                    return 1;
                }));
    }
}
