/*
 * Builds a gamemaster-only "unlocked" command node from a caller's read and write functions. With
 * no argument it reports the stage that read returns; with a stage argument it calls write and
 * then reports by reading the value back.
 */
package dev.nightfall;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.ObjIntConsumer;
import java.util.function.ToIntFunction;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** Shared shape of the "unlocked" stage command: reports the current stage, or sets it and reports. */
public final class StageUnlockCommands {
    public static LiteralArgumentBuilder<CommandSourceStack> tree(int maximum,
            ToIntFunction<CommandSourceStack> read, ObjIntConsumer<CommandSourceStack> write) {
        return Commands.literal("unlocked").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(c -> report(c.getSource(), read))
                .then(Commands.argument("stage", IntegerArgumentType.integer(1, maximum))
                        .executes(c -> {
                            write.accept(c.getSource(), IntegerArgumentType.getInteger(c, "stage"));
                            // The report reads back through read rather than echoing the argument,
                            // so the message shows whatever read returns after the write.
                            return report(c.getSource(), read);
                        }));
    }

    private static int report(CommandSourceStack source, ToIntFunction<CommandSourceStack> read) {
        source.sendSuccess(() -> Component.translatable("command.nightfall.unlocked",
                read.applyAsInt(source)), false);
        // Returns 1 as the command result for both the bare and the argument form.
        return 1;
    }

    private StageUnlockCommands() {}
}
