/*
 * Builds the Brigadier node for the moss subcommands and returns it for a caller to attach under a
 * parent command. Each executor reads its arguments and then changes either the global NightConfig
 * values or the MossData of the executing source's level. Answers go through reply, which returns
 * 1, while refused branches send a failure and return 0. After interval or spawning changes are
 * saved, MossDirector.resetSchedule runs on every level so that due ticks are recomputed from the
 * new settings.
 */
package dev.nightfall.monster.moss;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.nightfall.NightConfig;
import dev.nightfall.Nightfall;
import dev.nightfall.debug.MonsterToggleCommands;
import dev.nightfall.i18n.Text;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** {@code moss} subcommands. */
public final class MossCommands {
    private MossCommands() {}

    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        return Commands.literal("moss")
            .then(MonsterToggleCommands.enabled(true))
            .then(Commands.literal("interval").then(Commands.argument("seconds", IntegerArgumentType.integer(1, 3600))
                .executes(c -> {
                    // Brigadier has already refused values outside 1..3600. The director
                    // multiplies the value by 20, so 60 seconds becomes a gap of 1200 ticks
                    // between a player's attempts.
                    int seconds = IntegerArgumentType.getInteger(c, "seconds");
                    NightConfig.MOSS_INTERVAL.set(seconds);
                    NightConfig.MOSS_INTERVAL.save();
                    // Each level's schedule is cleared because due ticks already handed out were
                    // computed with the old interval and would otherwise still apply.
                    for (ServerLevel level : c.getSource().getServer().getAllLevels()) MossDirector.resetSchedule(level);
                    return reply(c.getSource(), Text.key("text.nightfall.moss_commands.432") + seconds + Text.key("text.nightfall.moss_commands.433"));
                })))
            .then(Commands.literal("spawning").then(Commands.argument("enabled", BoolArgumentType.bool())
                .executes(c -> {
                    boolean enabled = BoolArgumentType.getBool(c, "enabled");
                    NightConfig.MOSS_ENABLED.set(enabled);
                    NightConfig.MOSS_ENABLED.save();
                    // The schedule is cleared here too, so that when spawning is turned back on
                    // players start from fresh staggered due ticks.
                    for (ServerLevel level : c.getSource().getServer().getAllLevels()) MossDirector.resetSchedule(level);
                    return reply(c.getSource(), Text.key("text.nightfall.moss_commands.434") + enabled + Text.key("text.nightfall.moss_commands.435"));
                })))
            .then(Commands.literal("wand").executes(c -> {
                // getPlayerOrException throws a command exception when the source is not a player,
                // such as the console, so only players can receive the wand.
                ServerPlayer player = c.getSource().getPlayerOrException();
                if (!player.isCreative()) {
                    c.getSource().sendFailure(Component.translatable("text.nightfall.moss_commands.436"));
                    return 0;
                }
                ItemStack stack = new ItemStack(Nightfall.MOSS_WAND.get());
                // When the inventory cannot take the stack, it is dropped into the world at the
                // player rather than discarded.
                if (!player.getInventory().add(stack)) player.drop(stack, false);
                return reply(c.getSource(), Text.key("text.nightfall.moss_commands.437"));
            }))
            .then(Commands.literal("clear").executes(c ->
                reply(c.getSource(), Text.key("text.nightfall.moss_commands.438") + MossService.clear(c.getSource().getLevel()))))
            .then(Commands.literal("pause").then(Commands.argument("enabled", BoolArgumentType.bool())
                .executes(c -> {
                    // Pause lives in the per-level MossData and not in the config, so it affects
                    // only the level the command runs in. setDirty makes the change persist on the
                    // next save.
                    MossData data = MossData.get(c.getSource().getLevel());
                    data.paused = BoolArgumentType.getBool(c, "enabled");
                    data.setDirty();
                    return reply(c.getSource(), Text.key("text.nightfall.moss_commands.439") + data.paused + Text.key("text.nightfall.moss_commands.440"));
                })))
            .then(Commands.literal("status").executes(c -> {
                // The count compares this level's entries with the 2048 cap, while the active,
                // enabled and interval values are global config.
                MossData data = MossData.get(c.getSource().getLevel());
                return reply(c.getSource(), Text.key("text.nightfall.moss_commands.441") + data.size() + "/" + MossData.MAX_ENTRIES
                    + Text.key("text.nightfall.moss_commands.442") + data.paused + Text.key("text.nightfall.centipede_commands.350") + NightConfig.MOSS_ACTIVE.get()
                    + Text.key("text.nightfall.moss_commands.443") + NightConfig.MOSS_ENABLED.get() + Text.key("text.nightfall.night_commands.027") + NightConfig.MOSS_INTERVAL.get()
                    + Text.key("text.nightfall.moss_commands.444"));
            }))
            .then(Commands.literal("inspect").then(Commands.argument("pos", BlockPosArgument.blockPos())
                .executes(c -> {
                    ServerLevel level = c.getSource().getLevel();
                    BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
                    // A position with no entry reports stage 0, remaining 0 and automatic false.
                    // Protection and the rejection reason are still looked up, so inspect also
                    // works on clean blocks.
                    MossData.Entry entry = MossData.get(level).entries.get(pos);
                    return reply(c.getSource(), Text.key("text.nightfall.night_commands.044") + pos.toShortString() + Text.key("text.nightfall.moss_commands.445") + (entry == null ? 0 : entry.stage)
                        + Text.key("text.nightfall.moss_commands.446") + (entry == null ? 0 : entry.remaining) + Text.key("text.nightfall.moss_commands.447") + (entry != null && entry.automatic)
                        + Text.key("text.nightfall.moss_commands.448") + MossData.get(level).protectedAt(pos, level.getGameTime()) + Text.key("text.nightfall.moss_commands.449") + MossService.rejection(level, pos));
                })))
            .then(Commands.literal("stage").then(Commands.argument("pos", BlockPosArgument.blockPos())
                .then(Commands.argument("stage", IntegerArgumentType.integer(0, 3)).executes(c -> {
                    ServerLevel level = c.getSource().getLevel();
                    BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
                    int stage = IntegerArgumentType.getInteger(c, "stage");
                    // Only a target of stage 0 skips the rejection check, so the command can clear
                    // moss even from a position that rejection would now refuse.
                    if (stage > 0) {
                        String rejection = MossService.rejection(level, pos);
                        if (!rejection.equals("OK")) {
                            c.getSource().sendFailure(Text.component(rejection));
                            return 0;
                        }
                    }
                    // The position is always reset first and then advanced once per requested
                    // stage. For example, asking for stage 2 gives a remove followed by two
                    // advance calls, whatever stage the position held before.
                    MossService.remove(level, pos);
                    for (int i = 0; i < stage; i++) MossService.advance(level, pos);
                    return reply(c.getSource(), Text.key("text.nightfall.moss_commands.450") + stage + " @ " + pos.toShortString());
                }))));
    }

    /**
     * Every success message is sent as feedback that is not broadcast to other operators. The 1
     * returned is the Brigadier success count, set against the 0 of the failure branches.
     */
    private static int reply(CommandSourceStack source, String text) {
        source.sendSuccess(() -> Text.component(text), false);
        return 1;
    }
}
