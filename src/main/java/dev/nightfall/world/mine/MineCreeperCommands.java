/*
 * Builds the gamemaster-only "creeper" command subtree, which inspects and controls the creeper
 * encounter in the mine dimension. Every branch looks up the mine level and acts through
 * MineCreeperEncounter. Most branches then report status: whether ghosts are enabled, how many
 * actors are tracked and the cooldown in seconds. tree() only builds the node; registering it is
 * left to the caller.
 */
package dev.nightfall.world.mine;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.nightfall.Nightfall;
import dev.nightfall.monster.creeperghost.CreeperGhost;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;

public final class MineCreeperCommands {
    /**
     * Returns 0 without sending anything when the server has no mine level. cooldown / 20 turns
     * ticks into whole seconds, so 150 ticks shows as 7.
     */
    private static int status(CommandSourceStack source) {
        ServerLevel level = source.getServer().getLevel(MineDimension.KEY);
        if (level == null) return 0;
        MineCreeperEncounter data = MineCreeperEncounter.get(level);
        source.sendSuccess(() -> net.minecraft.network.chat.Component.translatable(
                "mine.nightfall.creeper_status", data.enabled, data.actors.size(), data.cooldown / 20), false);
        return 1;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        // The permission check covers the whole subtree, and a bare "creeper" behaves like
        // "creeper status".
        return Commands.literal("creeper").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(context -> status(context.getSource()))
                .then(Commands.literal("status").executes(context -> status(context.getSource())))
                .then(Commands.literal("enabled").then(Commands.argument("enabled", BoolArgumentType.bool()).executes(context -> {
                    ServerLevel level = context.getSource().getServer().getLevel(MineDimension.KEY);
                    MineCreeperEncounter data = MineCreeperEncounter.get(level);
                    data.enabled = BoolArgumentType.getBool(context, "enabled");
                    data.setDirty();
                    // Turning ghosts off also discards live ghosts and resets the cooldown.
                    if (!data.enabled) MineCreeperEncounter.clear(level);
                    return status(context.getSource());
                })))
                .then(Commands.literal("spawn").executes(context -> {
                    // Skips the cooldown but still goes through place, which checks the run,
                    // stage, difficulty and cap; returns 1 on success, 0 otherwise.
                    boolean ok = MineCreeperEncounter.spawn(context.getSource().getServer().getLevel(MineDimension.KEY));
                    context.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.translatable(
                            "mine.nightfall.start_result", ok), false);
                    return ok ? 1 : 0;
                }))
                .then(Commands.literal("clear").executes(context -> {
                    MineCreeperEncounter.clear(context.getSource().getServer().getLevel(MineDimension.KEY));
                    return status(context.getSource());
                }))
                .then(Commands.literal("moss").then(Commands.argument("stage", IntegerArgumentType.integer(1, 3))
                        .executes(context -> {
                            ServerLevel level = context.getSource().getServer().getLevel(MineDimension.KEY);
                            // The argument restricts stage to 1–3. It is applied to every creeper
                            // ghost in the mine level, whether tracked or not.
                            for (CreeperGhost ghost : level.getEntities(Nightfall.CREEPER_GHOST.get(), entity -> true)) {
                                ghost.setMossStage(IntegerArgumentType.getInteger(context, "stage"));
                            }
                            return status(context.getSource());
                        })));
    }

    private MineCreeperCommands() {}
}
