/*
 * Builds a "sound" command subtree that shows and changes the centipede sound settings. The bare
 * node, and "enabled" or "volume" without a value, only print the status. Given a value, those two
 * set the config entry, save it, and then print the status. "debug" prints the status, then one
 * line for each of up to eight centipedes in the source's level, then a closing message.
 */
package dev.nightfall.monster.centipede;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.nightfall.NightConfig;
import dev.nightfall.i18n.Text;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public final class CentipedeSoundCommands {
    /**
     * Returns an unbuilt literal node, so it can be attached beneath another command.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        return Commands.literal("sound")
                .executes(c -> status(c.getSource()))
                .then(Commands.literal("enabled")
                        .executes(c -> status(c.getSource()))
                        .then(Commands.argument("value", BoolArgumentType.bool())
                                .executes(c -> {
                                    NightConfig.CENTIPEDE_SOUND_ENABLED.set(BoolArgumentType.getBool(c, "value"));
                                    NightConfig.CENTIPEDE_SOUND_ENABLED.save();
                                    // status reads the entry back, so the reply shows the value as
                                    // it is now held.
                                    return status(c.getSource());
                                })))
                .then(Commands.literal("volume")
                        .executes(c -> status(c.getSource()))
                        .then(Commands.argument("value", DoubleArgumentType.doubleArg(0, 2))
                                .executes(c -> {
                                    NightConfig.CENTIPEDE_SOUND_VOLUME.set(DoubleArgumentType.getDouble(c, "value"));
                                    NightConfig.CENTIPEDE_SOUND_VOLUME.save();
                                    return status(c.getSource());
                                })))
                .then(Commands.literal("debug")
                        .executes(c -> {
                            // The status return value is dropped; debug always reports 1.
                            status(c.getSource());
                            int count = 0;
                            for (Entity e : c.getSource().getLevel().getAllEntities()) {
                                // count++ is evaluated only for centipedes because of the
                                // short-circuit. With ten centipedes the count reaches 10, but
                                // only those seen at counts 0 to 7 are printed. The loop still
                                // walks every entity.
                                if (e instanceof CentipedeEntity centipede && count++ < 8) {
                                    // getId is the runtime numeric entity id, not the UUID.
                                    c.getSource().sendSuccess(() -> Text.component("#" + e.getId()
                                            + Text.key("text.nightfall.centipede_sound_commands.405") + centipede.isLocomotionEnabled()
                                            + " AI=" + !centipede.isNoAi()
                                            + Text.key("text.nightfall.centipede_sound_commands.406") + centipede.audioVolume()
                                            + " " + centipede.navigationStatus()), false);
                                }
                            }
                            c.getSource().sendSuccess(() -> Component.translatable("text.nightfall.centipede_sound_commands.407"), false);
                            return 1;
                        }));
    }

    /**
     * Returns 1 so command handlers can return its result directly as their success count.
     */
    private static int status(CommandSourceStack source) {
        source.sendSuccess(() -> Text.component(Text.key("text.nightfall.centipede_sound_commands.408")
                + NightConfig.CENTIPEDE_SOUND_ENABLED.get()
                + Text.key("text.nightfall.centipede_sound_commands.409")
                + NightConfig.CENTIPEDE_SOUND_VOLUME.get()
                + Text.key("text.nightfall.centipede_sound_commands.410")), false);
        return 1;
    }

    private CentipedeSoundCommands() {
    }
}
