/*
 * Builds the gamemaster-level pollution command tree; each subcommand acts on the executing
 * player, except enabled, which toggles the feature for the whole server. A bare or status call
 * reports the blocked count, the active flag and slot labels. Add and remove take an optional
 * layer count from 1 to 27, defaulting to 1. Clear resets the player, and every subcommand
 * forwards its work to SlotPollution.
 */
package dev.nightfall.pollution;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.nightfall.NightConfig;
import dev.nightfall.i18n.Text;

import java.util.ArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

public final class SlotPollutionCommands {

    /**
     * Returns an unregistered builder that the caller must add to a dispatcher;
     * getPlayerOrException makes every subcommand but enabled fail when the source is not a
     * player.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        return Commands.literal("pollution")
                .requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(c -> status(c.getSource()))
                .then(Commands.literal("status").executes(c -> status(c.getSource())))
                .then(Commands.literal("add")
                        .executes(c -> change(c.getSource(), 1, true))
                        .then(Commands.argument("layers", IntegerArgumentType.integer(1, SlotPollution.CAPACITY))
                                .executes(c -> change(c.getSource(), IntegerArgumentType.getInteger(c, "layers"), true))))
                .then(Commands.literal("remove")
                        .executes(c -> change(c.getSource(), 1, false))
                        .then(Commands.argument("layers", IntegerArgumentType.integer(1, SlotPollution.CAPACITY))
                                .executes(c -> change(c.getSource(), IntegerArgumentType.getInteger(c, "layers"), false))))
                .then(Commands.literal("clear").executes(c -> {
                    SlotPollution.clear(c.getSource().getPlayerOrException());
                    return status(c.getSource());
                }))
                .then(Commands.literal("enabled").then(Commands.argument("value", BoolArgumentType.bool()).executes(c -> {
                    // Sets the flag first, then reads it back for the message, so the reply shows
                    // the value just saved.
                    SlotPollution.enabled(c.getSource().getServer(), BoolArgumentType.getBool(c, "value"));
                    c.getSource().sendSuccess(() -> Text.component(Text.key("text.nightfall.slot_pollution_commands.077" )+ NightConfig.SLOT_POLLUTION_ACTIVE.get()), true);
                    return 1;
                })));
    }

    /**
     * Returns the number of layers actually changed as the command result, so 0 means nothing
     * changed; the message also shows the new total out of 27.
     */
    private static int change(CommandSourceStack s, int n, boolean add) throws CommandSyntaxException {
        ServerPlayer p = s.getPlayerOrException();
        int changed = add ? SlotPollution.add(p, n) : SlotPollution.remove(p, n);
        s.sendSuccess(() -> Text.component((add ? Text.key("text.nightfall.slot_pollution_commands.078" ) : Text.key("text.nightfall.slot_pollution_commands.079" )) + changed + Text.key("text.nightfall.slot_pollution_commands.080" ) + SlotPollution.count(p) + "/27"), false);
        return changed;
    }

    private static int status(CommandSourceStack s) throws CommandSyntaxException {
        ServerPlayer p = s.getPlayerOrException();
        var labels = new ArrayList<String>();
        // Labels are 1-based main inventory positions: slot 9 becomes 1 and slot 35 becomes 27.
        for (int index = 9; index < 36; index++) if (SlotPollution.blocked(p, index)) labels.add(Text.key("text.nightfall.slot_pollution_commands.081" ) + (index - 8));
        s.sendSuccess(() -> Text.component(Text.key("text.nightfall.slot_pollution_commands.083" ) + SlotPollution.count(p) + Text.key("text.nightfall.slot_pollution_commands.084" ) + NightConfig.SLOT_POLLUTION_ACTIVE.get() + "；" + String.join("、", labels)), false);
        return 1;
    }
}
