/*
 * Builds a "language test" command that only game masters can use. It sends three translatable
 * chat messages so the translations can be checked in game: one with two nested translated
 * components as arguments, one with numeric arguments and one with none.
 */
package dev.nightfall.i18n;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Language test command. {@code language test} sends sample translated
 * messages, including nested components and numeric placeholders.
 */
public final class LanguageCommands {

    /**
     * Returns an unregistered builder, so the caller has to attach it to a command dispatcher.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        return Commands.literal("language")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("test").executes(context -> {
                    CommandSourceStack source = context.getSource();
                    // The false flag means this feedback is not broadcast to other operators.
                    source.sendSuccess(() -> Component.translatable(
                            "message.nightfall.language_test",
                            Component.translatable("entity.nightfall.centipede"),
                            Component.translatable("item.nightfall.black_coal")), false);
                    // The integers 2 and 1 fill the key's format placeholders in that order.
                    source.sendSuccess(() -> Component.translatable(
                            "message.nightfall.stage_locked", 2, 1), false);
                    source.sendSuccess(() -> Component.translatable(
                            "flower.nightfall.thought.001"), false);
                    // Returning 1 reports a single success to Brigadier.
                    return 1;
                }));
    }

    private LanguageCommands() {
    }
}
