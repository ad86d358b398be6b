/*
 * Builds the gamemaster-only ender command tree for inspecting and tuning the Ender Ghost
 * encounter saved in MineEnderEncounter for the mine level. Subcommands edit that saved data, mark
 * it dirty and mostly finish by printing the status report. spawn and clear pass straight to
 * MineEnderEncounter, while moss acts on the live actor entity.
 */
package dev.nightfall.world.mine;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.nightfall.monster.enderghost.EnderGhost;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class MineEnderCommands {
    /**
     * Returns 0 without any output when the mine level does not exist.
     */
    private static int status(CommandSourceStack source) {
        ServerLevel mine = source.getServer().getLevel(MineDimension.KEY);
        if (mine == null) return 0; MineEnderEncounter encounter = MineEnderEncounter.get(mine);
        Entity entity = encounter.actor == null ? null : mine.getEntity(encounter.actor);
        // Timers are printed in seconds (ticks divided by 20); a missing or unloaded actor shows
        // as "-" with a phase of -1.
        source.sendSuccess(() -> Component.translatable("mine.nightfall.ender_status", encounter.enabled,
            encounter.actor == null ? "-" : encounter.actor.toString(), entity == null ? "-" : entity.blockPosition().toShortString(),
            entity instanceof EnderGhost ghost ? ghost.phase() : -1, encounter.cooldown / 20,
            encounter.idleTicks / 20, encounter.chaseTicks / 20, encounter.respawnTicks / 20), false);
        return 1;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        // Running the bare root or status prints the same report.
        var root = Commands.literal("ender").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .executes(c -> status(c.getSource())).then(Commands.literal("status").executes(c -> status(c.getSource())))
            .then(Commands.literal("enabled").then(Commands.argument("enabled", BoolArgumentType.bool()).executes(c -> {
            ServerLevel mine = c.getSource().getServer().getLevel(MineDimension.KEY);
            MineEnderEncounter encounter = MineEnderEncounter.get(mine); encounter.enabled = BoolArgumentType.getBool(c, "enabled");
            // Disabling also removes every Ender Ghost and clears the actor, so the toggle takes
            // effect at once.
            encounter.setDirty(); if (!encounter.enabled) MineEnderEncounter.clear(mine); return status(c.getSource()); })))
            .then(Commands.literal("spawn").executes(c -> { ServerLevel mine = c.getSource().getServer().getLevel(MineDimension.KEY);
                boolean accepted = MineEnderEncounter.spawn(mine); c.getSource().sendSuccess(() ->
                    Component.translatable("mine.nightfall.start_result", accepted), false); return accepted ? 1 : 0; }))
            .then(Commands.literal("clear").executes(c -> { MineEnderEncounter.clear(c.getSource().getServer().getLevel(MineDimension.KEY));
                return status(c.getSource()); }));
        // The three timer commands share one handler; the captured loop name picks which field it
        // sets.
        for (String name : new String[] { "idle", "chase", "respawn" }) root.then(Commands.literal(name).then(Commands.argument("seconds", IntegerArgumentType.integer(1, 600)).executes(c -> {
            MineEnderEncounter encounter = MineEnderEncounter.get(c.getSource().getServer().getLevel(MineDimension.KEY));
            // Seconds become ticks, e.g. 45 seconds gives 900 ticks; the 1 to 600 range stays
            // inside the 20 to 12000 ticks that loading accepts.
            int ticks = IntegerArgumentType.getInteger(c, "seconds") * 20; switch (name) { case "idle" -> encounter.idleTicks = ticks; case "chase" -> encounter.chaseTicks = ticks; case "respawn" -> encounter.respawnTicks = ticks; }
            encounter.setDirty(); return status(c.getSource()); })));
        root.then(Commands.literal("moss").then(Commands.argument("stage", IntegerArgumentType.integer(1, 3)).executes(c -> {
            ServerLevel mine = c.getSource().getServer().getLevel(MineDimension.KEY);
            var actor = MineEnderEncounter.get(mine).actor;
            // Returns 0 when no actor is recorded or it is not currently loaded as an Ender Ghost.
            if (actor == null || !(mine.getEntity(actor) instanceof EnderGhost ghost)) return 0;
            int stage = IntegerArgumentType.getInteger(c, "stage"); ghost.setMossStage(stage);
            c.getSource().sendSuccess(() -> Component.translatable("mine.nightfall.ender_moss", stage), false); return 1; })));
        return root;
    }

    private MineEnderCommands() {}
}
