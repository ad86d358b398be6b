/*
 * Builds the operator-only "dungeon" command tree and the status report it prints. Every command
 * reads or changes the saved `MineRun` of the mine dimension or the stage kept in `MineProgress`.
 * Each setter marks the run dirty and then calls `status`, so the operator sees the new values at
 * once. Most commands look up the mine level from the server and return 0 when it is not loaded.
 * "start" instead uses the caller's own level and refuses unless the caller is standing in the
 * mine.
 */
package dev.nightfall.world.mine;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.nightfall.Nightfall;
import dev.nightfall.StageUnlockCommands;
import dev.nightfall.world.snow.dream.DreamJumpScare;
import dev.nightfall.world.snow.dream.DreamScareKind;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Dungeon status and command tree. */
public final class MineDungeonCommands {
    /**
     * Sends four translated lines: stage with unlocked stage and objective, the dark-damage flag,
     * phase and counters, then pacing. Pacing shows `encounterTicks / 20` as whole seconds using
     * integer division, so 1250 ticks prints 62. Nothing is sent when the mine level is not
     * loaded.
     */
    public static void status(CommandSourceStack source) {
        ServerLevel level = source.getServer().getLevel(MineDimension.KEY);
        if (level == null) return;
        MineRun run = MineRun.get(level);
        source.sendSuccess(() -> Component.translatable("mine.nightfall.stage", run.stage,
                MineProgress.get(source.getServer()).unlocked(), run.objective()), false);
        source.sendSuccess(() -> Component.translatable("mine.nightfall.dark_damage", run.darkDamage), false);
        source.sendSuccess(() -> Component.translatable("mine.nightfall.status", run.phase, run.count, run.objective(),
                run.players.size(), run.mob == null ? "-" : run.mob.toString()), false);
        source.sendSuccess(() -> Component.translatable("mine.nightfall.pacing", run.encounter, run.encounterTicks / 20,
                run.warmup, run.active, run.rest, MineEncounter.speed(run)), false);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> unlocked() {
        // The setter always stores the new stage. Tier stones are resupplied only if the mine
        // level is loaded and no run is in progress; during a run, only the stored stage changes.
        return StageUnlockCommands.tree(5, source -> MineProgress.get(source.getServer()).unlocked(),
                (source, stage) -> {
                    MineProgress.get(source.getServer()).set(stage);
                    ServerLevel level = source.getServer().getLevel(MineDimension.KEY);
                    if (level != null && !MineRun.get(level).running()) MineRun.supplyTierStones(level);
                });
    }

    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        // The permission check sits on the root, so every subcommand below, including the unlock
        // and creeper subtrees, needs gamemaster level.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("dungeon")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(unlocked())
                .then(MineCreeperCommands.tree())
                .then(Commands.literal("jumpscare").executes(context -> {
                    // `getPlayerOrException` makes this fail when run from the console, because
                    // the preview needs a player to show the centipede scare to.
                    DreamJumpScare.preview(context.getSource().getPlayerOrException(), DreamScareKind.CENTIPEDE);
                    return 1;
                }))
                .then(Commands.literal("bonus")
                        .executes(context -> {
                            ServerLevel level = context.getSource().getServer().getLevel(MineDimension.KEY);
                            if (level == null) return 0;
                            // Bonus positions are stored as packed longs, so they are decoded with
                            // `BlockPos::of` for display, alongside the iron and gold counts.
                            MineBonusOres bonus = MineBonusOres.get(level);
                            context.getSource().sendSuccess(() -> Component.translatable("mine.nightfall.bonus_status",
                                    bonus.iron.size(), bonus.gold.size(),
                                    bonus.iron.stream().map(BlockPos::of).toList(),
                                    bonus.gold.stream().map(BlockPos::of).toList()), false);
                            return 1;
                        })
                        .then(Commands.literal("sight").executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            // Returns 0 and reveals nothing unless the caller currently has an
                            // active ore power.
                            if (!MineOrePowers.active(player)) return 0;
                            MineOrePowers.reveal(player);
                            return 1;
                        })))
                .then(Commands.literal("status").executes(context -> {
                    status(context.getSource());
                    return 1;
                }))
                .then(Commands.literal("map")
                        .executes(context -> {
                            CommandSourceStack source = context.getSource();
                            ServerLevel level = source.getServer().getLevel(MineDimension.KEY);
                            if (level == null) return 0;
                            // The first value reports whether the map's cell array has exactly
                            // `MineMap.LENGTH` entries, followed by the map size twice and the
                            // run's architecture version.
                            source.sendSuccess(() -> Component.translatable("mine.nightfall.map.status",
                                            MineMap.get(level).cells().length == MineMap.LENGTH, MineMap.SIZE, MineMap.SIZE,
                                            MineRun.get(level).architectureVersion),
                                    false);
                            return 1;
                        }))
                .then(Commands.literal("obstacles")
                        .executes(context -> {
                            CommandSourceStack source = context.getSource();
                            ServerLevel level = source.getServer().getLevel(MineDimension.KEY);
                            if (level == null) return 0;
                            source.sendSuccess(() -> Component.translatable("mine.nightfall.obstacles",
                                    MinePlayerBlocks.get(level).size(), 1),
                                    false);
                            // Lists at most 8 centipedes, each with its current obstacle target
                            // (or "-") and its break progress against `BREAK_TICKS`.
                            level.getEntities(Nightfall.CENTIPEDE.get(), centipede -> true).stream()
                                    .limit(8).forEach(centipede -> {
                                        var breaking = centipede.obstacleBreaking();
                                        source.sendSuccess(() -> Component.translatable("mine.nightfall.breaking",
                                                centipede.getId(),
                                                breaking.target() == null ? "-" : breaking.target().toShortString(),
                                                breaking.progress(), MineObstacleBreaking.BREAK_TICKS), false);
                                    });
                            return 1;
                        }))
                .then(Commands.literal("start").executes(context -> {
                    CommandSourceStack source = context.getSource();
                    // This uses the caller's level rather than the server lookup, so "start" works
                    // only when issued from inside the mine.
                    ServerLevel level = source.getLevel();
                    if (!MineDimension.isMine(level)) return 0;
                    boolean ok = MineRun.start(level);
                    source.sendSuccess(() -> Component.translatable("mine.nightfall.start_result", ok), false);
                    // The command result mirrors `MineRun.start`: 1 when the run started, 0
                    // otherwise, and the message reports the same boolean.
                    return ok ? 1 : 0;
                }));
        // Registers three setters that share one handler; the captured key picks the field.
        // "warmup" accepts 0 to 600 while "active" and "rest" accept 1 to 600, so only warmup can
        // be skipped entirely.
        for (String key : new String[]{"warmup", "active", "rest"}) {
            root.then(Commands.literal(key).then(Commands.argument("seconds", IntegerArgumentType.integer(key.equals("warmup") ? 0 : 1, 600))
                    .executes(context -> {
                        ServerLevel level = context.getSource().getServer().getLevel(MineDimension.KEY);
                        if (level == null) return 0;
                        MineRun run = MineRun.get(level);
                        int value = IntegerArgumentType.getInteger(context, "seconds");
                        switch (key) {
                            case "warmup" -> run.warmup = value;
                            case "active" -> run.active = value;
                            case "rest" -> run.rest = value;
                            default -> {
                            }
                        }
                        // Marks the saved data dirty so the changed timing is written out with the
                        // level.
                        run.setDirty();
                        status(context.getSource());
                        return 1;
                    })));
        }
        root.then(Commands.literal("speed")
                .then(Commands.argument("multiplier", DoubleArgumentType.doubleArg(0.05, 1.0)).executes(context -> {
                    ServerLevel level = context.getSource().getServer().getLevel(MineDimension.KEY);
                    if (level == null) return 0;
                    MineRun run = MineRun.get(level);
                    run.speed = DoubleArgumentType.getDouble(context, "multiplier");
                    run.setDirty();
                    status(context.getSource());
                    return 1;
                })));
        root.then(Commands.literal("dark_damage")
                .executes(context -> {
                    // With no argument this only prints status; the boolean variant sets the flag.
                    status(context.getSource());
                    return 1;
                })
                .then(Commands.argument("enabled", BoolArgumentType.bool()).executes(context -> {
                    ServerLevel level = context.getSource().getServer().getLevel(MineDimension.KEY);
                    if (level == null) return 0;
                    MineRun run = MineRun.get(level);
                    run.darkDamage = BoolArgumentType.getBool(context, "enabled");
                    run.setDirty();
                    status(context.getSource());
                    return 1;
                })));
        return root;
    }
}
