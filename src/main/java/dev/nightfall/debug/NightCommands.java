/*
 * Registers the /nightfall command tree, limited to gamemaster permission, which combines subtrees
 * built by other classes with inline debug and admin commands. The status and config branches read
 * and write NightConfig values, and each write is saved immediately. The time branch sets the
 * clock of every level and removes night monsters wherever the new time is not night. The darkness
 * branch checks spawn rules at a position or for the calling player, forces spawns, and lists,
 * freezes, clears or batch-spawns darkness entities. Most replies are built by concatenating
 * Text.key results with values and go only to the caller.
 */
package dev.nightfall.debug;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.nightfall.NightConfig;
import dev.nightfall.Nightfall;
import dev.nightfall.audio.NightMusicSettings;
import dev.nightfall.event.RandomEvents;
import dev.nightfall.i18n.LanguageCommands;
import dev.nightfall.i18n.Text;
import dev.nightfall.monster.centipede.CentipedeCommands;
import dev.nightfall.monster.darkness.DarknessEntity;
import dev.nightfall.monster.moss.MossCommands;
import dev.nightfall.monster.moss.MossService;
import dev.nightfall.monster.rearghost.RearGhostCommands;
import dev.nightfall.npc.NightNpcCommands;
import dev.nightfall.pollution.SlotPollutionCommands;
import dev.nightfall.story.StoryCommands;
import dev.nightfall.world.NightDirector;
import dev.nightfall.world.NightRules;
import dev.nightfall.world.hell.HellCommands;
import dev.nightfall.world.mine.MineCommands;
import dev.nightfall.world.snow.SnowCommands;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class NightCommands {
    private NightCommands() {}

    /**
     * Sends a non-broadcast success message and returns 1, so executes lambdas can return the call
     * directly as the command's result.
     */
    private static int reply(CommandSourceStack source, String message) {
        source.sendSuccess(() -> Text.component(message), false);
        return 1;
    }

    public static void register(RegisterCommandsEvent event) {
        // The permission check sits on the root literal, so every subcommand below inherits it.
        event.getDispatcher().register(Commands.literal("nightfall")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(NightNpcCommands.tree())
                .then(LanguageCommands.tree())
        .then(StoryCommands.tree())
        .then(RearGhostCommands.tree())
                .then(MineCommands.tree())
                .then(HellCommands.tree())
                .then(SnowCommands.tree())
                .then(MossCommands.tree())
                .then(RandomEvents.tree())
                .then(NightMusicSettings.tree())
                .then(SlotPollutionCommands.tree())
                .then(CentipedeCommands.tree())
                .then(Commands.literal("help").executes(context -> reply(context.getSource(),
                        Text.key("text.nightfall.night_commands.016"))))
                .then(Commands.literal("status").executes(context -> {
                    // floorMod keeps the time of day in 0..23999 even for a negative clock, e.g. a
                    // day time of 50000 shows as 2000. The count is shown against CAP as
                    // "count/cap".
                    CommandSourceStack source = context.getSource();
                    ServerLevel level = source.getLevel();
                    return reply(source,
                            Text.key("text.nightfall.night_commands.017") + level.dimension().location()
                                    + Text.key("text.nightfall.night_commands.018") + Math.floorMod(level.getDayTime(), 24000)
                                    + Text.key("text.nightfall.night_commands.019") + NightRules.isNight(level)
                                    + Text.key("text.nightfall.night_commands.020") + level.getDifficulty()
                                    + Text.key("text.nightfall.night_commands.021") + NightRules.count(level)
                                    + "/" + NightConfig.CAP.get() + Text.key("text.nightfall.night_commands.022") + NightConfig.DARKNESS_ACTIVE.get()
                                    + Text.key("text.nightfall.night_commands.023") + NightConfig.MOSS_ACTIVE.get()
                                    + Text.key("text.nightfall.night_commands.024") + NightConfig.CENTIPEDE_ACTIVE.get()
                                    + Text.key("text.nightfall.night_commands.025") + NightConfig.ENABLED.get()
                                    + Text.key("text.nightfall.night_commands.026") + NightConfig.RADIUS.get()
                                    + Text.key("text.nightfall.night_commands.027") + NightConfig.INTERVAL.get()
                                    + Text.key("text.nightfall.night_commands.028") + NightConfig.ATTEMPTS.get());
                }))
                .then(Commands.literal("time")
                        .then(Commands.literal("day").executes(context -> setTime(context.getSource(), 1000L)))
                        .then(Commands.literal("night").executes(context -> setTime(context.getSource(), 18000L))))
                .then(Commands.literal("spawning")
                        .then(Commands.argument("enabled", BoolArgumentType.bool()).executes(context -> {
                            // Only the ENABLED flag changes here; the per-monster ACTIVE flags are
                            // left as they are.
                            boolean enabled = BoolArgumentType.getBool(context, "enabled");
                            NightConfig.ENABLED.set(enabled);
                            NightConfig.ENABLED.save();
                            return reply(context.getSource(),
                                    Text.key("text.nightfall.night_commands.029") + enabled
                                            + Text.key("text.nightfall.night_commands.030"));
                        })))
                .then(Commands.literal("config")
                        .then(setting("radius", NightConfig.RADIUS, 8, 128))
                        .then(setting("cap", NightConfig.CAP, 1, 256))
                        .then(setting("interval", NightConfig.INTERVAL, 1, 1200))
                        .then(setting("attempts", NightConfig.ATTEMPTS, 1, 64)))
                .then(Commands.literal("darkness")
                        .then(MonsterToggleCommands.enabled(false))
                        .then(Commands.literal("prioritycheck").executes(context -> {
                            // getPlayerOrException makes these player commands fail when run from
                            // the console or a command block without a player.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            // A fresh RandomSource seeded with 0 gives every check the same random
                            // sequence, so repeated checks on an unchanged world give the same
                            // reason.
                            String reason = NightRules.priorityRejection(
                                    player, NightRules.count(player.serverLevel()), RandomSource.create(0L));
                            return reply(context.getSource(),
                                    Text.key("text.nightfall.night_commands.031") + reason
                                            + Text.key("text.nightfall.night_commands.032"));
                        }))
                        .then(Commands.literal("priority").executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            // Unlike prioritycheck, this actually attempts the spawn through
                            // NightDirector and reports only success or failure.
                            boolean spawned = NightDirector.tryPriority(player, NightRules.count(player.serverLevel()));
                            return reply(context.getSource(),
                                    spawned ? Text.key("text.nightfall.night_commands.033")
                                            : Text.key("text.nightfall.night_commands.034"));
                        }))
                        .then(Commands.literal("list").executes(context -> {
                            // Lists darkness entities in the caller's level only, not in every
                            // dimension.
                            CommandSourceStack source = context.getSource();
                            List<? extends DarknessEntity> entities = source.getLevel().getEntities(
                                    Nightfall.DARKNESS.get(), entity -> true);
                            reply(source, Text.key("text.nightfall.night_commands.035")
                                    + entities.size() + Text.key("text.nightfall.night_commands.036"));
                            // The total is printed in full, but at most 32 entity lines are sent
                            // so a large count does not flood chat. Each line shows UUID, block
                            // position, health, whether AI is on, and the current target's name or
                            // a placeholder key.
                            entities.stream().limit(32).forEach(entity -> reply(source,
                                    entity.getUUID() + " @ " + entity.blockPosition().toShortString()
                                            + " HP=" + entity.getHealth()
                                            + " AI=" + !entity.isNoAi()
                                            + Text.key("text.nightfall.night_commands.037")
                                            + (entity.getTarget() == null
                                            ? Text.key("text.nightfall.night_commands.038")
                                            : entity.getTarget().getName().getString())));
                            return 1;
                        }))
                        .then(Commands.literal("ai")
                                .then(Commands.argument("enabled", BoolArgumentType.bool()).executes(context -> {
                                    // The same enabled flag applies to every darkness entity in
                                    // the caller's level; the reply reports how many were changed.
                                    List<? extends DarknessEntity> entities = context.getSource().getLevel().getEntities(
                                            Nightfall.DARKNESS.get(), entity -> true);
                                    boolean enabled = BoolArgumentType.getBool(context, "enabled");
                                    entities.forEach(entity -> {
                                        // NoAi is the inverse of enabled, so "ai false" freezes
                                        // the entities.
                                        entity.setNoAi(!enabled);
                                        // When disabling, the target and current path are also
                                        // dropped, so a frozen entity holds no target or path.
                                        if (!enabled) {
                                            entity.setTarget(null);
                                            entity.getNavigation().stop();
                                        }
                                    });
                                    return reply(context.getSource(),
                                            Text.key("text.nightfall.night_commands.039") + entities.size()
                                                    + Text.key("text.nightfall.night_commands.040") + enabled);
                                })))
                        .then(Commands.literal("clear").executes(context -> reply(context.getSource(),
                                Text.key("text.nightfall.night_commands.041")
                                        + NightDirector.clearDarkness(context.getSource().getLevel()))))
                        .then(Commands.literal("wave").executes(context -> reply(context.getSource(),
                                Text.key("text.nightfall.night_commands.042")
                                        + NightDirector.attemptBatch(context.getSource().getLevel()))))
                        .then(Commands.literal("spawn").then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(context -> spawn(context.getSource(),
                                        BlockPosArgument.getBlockPos(context, "pos"), false))))
                        .then(Commands.literal("try").then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(context -> spawn(context.getSource(),
                                        BlockPosArgument.getBlockPos(context, "pos"), true))))
                        .then(Commands.literal("check").then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(context -> {
                                    CommandSourceStack source = context.getSource();
                                    ServerLevel level = source.getLevel();
                                    BlockPos pos = BlockPosArgument.getBlockPos(context, "pos");
                                    // Unloaded positions are rejected first, because the rule and
                                    // light queries below need a loaded chunk.
                                    if (!level.hasChunkAt(pos)) return reply(source,
                                            Text.key("text.nightfall.night_commands.043"));
                                    // Runs the rejection check as a natural spawn with a fixed
                                    // seed, then shows block light, sky light and combined raw
                                    // brightness so the reason can be compared with the lighting
                                    // at that spot.
                                    String reason = NightRules.rejection(
                                            level, pos, NightRules.count(level), true, RandomSource.create(0L));
                                    return reply(source,
                                            Text.key("text.nightfall.night_commands.044") + pos.toShortString()
                                                    + Text.key("text.nightfall.night_commands.045")
                                                    + level.getBrightness(LightLayer.BLOCK, pos)
                                                    + Text.key("text.nightfall.night_commands.046")
                                                    + level.getBrightness(LightLayer.SKY, pos)
                                                    + Text.key("text.nightfall.night_commands.047")
                                                    + level.getMaxLocalRawBrightness(pos)
                                                    + Text.key("text.nightfall.night_commands.048") + reason
                                                    + Text.key("text.nightfall.night_commands.049"));
                                })))));
    }

    /**
     * Builds "<name> <value>" for an integer config value. The bounds belong to the argument type,
     * so Brigadier rejects out-of-range input before executes runs, e.g. "cap 300" fails against
     * the 1..256 range and the config is never touched.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> setting(
            String name, ModConfigSpec.IntValue config, int min, int max) {
        return Commands.literal(name)
                .then(Commands.argument("value", IntegerArgumentType.integer(min, max)).executes(context -> {
                    int value = IntegerArgumentType.getInteger(context, "value");
                    config.set(value);
                    config.save();
                    return reply(context.getSource(),
                            name + "=" + value + Text.key("text.nightfall.night_commands.050"));
                }));
    }

    /**
     * Called with 1000 for "day" and 18000 for "night". Every level gets the same day time, and
     * any level that NightRules then judges not to be night has its darkness and moss cleared
     * immediately instead of waiting for them to expire.
     */
    private static int setTime(CommandSourceStack source, long time) {
        for (ServerLevel level : source.getServer().getAllLevels()) {
            level.setDayTime(time);
            if (!NightRules.isNight(level)) {
                NightDirector.clear(level);
                MossService.clear(level);
            }
        }
        return reply(source, Text.key("text.nightfall.night_commands.051") + time);
    }

    /**
     * natural is false for "spawn" and true for "try", and it is passed both to the rule check and
     * to the spawn itself. The rejection string must be exactly "OK" to proceed; any other string
     * is shown as the failure and 0 is returned. A passing check can still fail inside
     * NightDirector.spawn, which gives a separate failure message.
     */
    private static int spawn(CommandSourceStack source, BlockPos pos, boolean natural) {
        ServerLevel level = source.getLevel();
        String reason = NightRules.rejection(level, pos, NightRules.count(level), natural);
        if (!reason.equals("OK")) {
            source.sendFailure(Text.component(reason));
            return 0;
        }
        if (!NightDirector.spawn(level, pos, natural)) {
            source.sendFailure(Component.translatable("text.nightfall.night_commands.052"));
            return 0;
        }
        return reply(source, Text.key("text.nightfall.night_commands.053") + pos.toShortString()
                + (natural ? Text.key("text.nightfall.night_commands.054") : Text.key("text.nightfall.night_commands.055")));
    }
}
