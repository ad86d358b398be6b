/*
 * Decides on the server whether a player should hear night music and pushes that decision to the
 * client as a NightMusicPayload. A player is eligible only when the config flag is on and
 * StoryTravel.special holds for their level. In the mine dimension they are also ineligible while
 * a MineRun is running, and in the snow dimension while a DreamState is running. Syncs happen on
 * login, on dimension change, every 20 player ticks, and for every online player after the enabled
 * command changes the flag. The music command also reports status and sends the caller one
 * test-flagged sync.
 */
package dev.nightfall.audio;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.nightfall.NightConfig;
import dev.nightfall.i18n.Text;
import dev.nightfall.story.StoryTravel;
import dev.nightfall.world.NightRules;
import dev.nightfall.world.mine.MineDimension;
import dev.nightfall.world.mine.MineRun;
import dev.nightfall.world.snow.SnowWorldgen;
import dev.nightfall.world.snow.dream.DreamState;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server-side eligibility, client sync and commands for night music. */
@EventBusSubscriber(modid = "nightfall")
public final class NightMusicSettings {
    public static boolean eligible(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        if (!NightConfig.NIGHT_MUSIC_ACTIVE.get() || !StoryTravel.special(level)) return false;
        // The mine check comes before the snow check, so a level reported as mine never reaches
        // the snow branch.
        if (MineDimension.isMine(level)) return !MineRun.get(level).running();
        if (SnowWorldgen.isSnow(level)) return !DreamState.get(level).running();
        return true;
    }

    @SubscribeEvent
    public static void changed(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player, false);
    }

    public static void sync(ServerPlayer player, boolean test) {
        PacketDistributor.sendToPlayer(player,
                new NightMusicPayload(eligible(player), test));
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player, false);
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // Resending every 20 ticks, one second at the normal tick rate, lets changes to rules or
        // run state reach the client without a dedicated event.
        if (event.getEntity() instanceof ServerPlayer player && player.tickCount % 20 == 0) {
            sync(player, false);
        }
    }

    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        return Commands.literal("music")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(c -> status(c.getSource()))
                .then(Commands.literal("status").executes(c -> status(c.getSource())))
                .then(Commands.literal("test").executes(c -> {
                    // Throws for non-player sources such as the console, which fails the command
                    // before anything is sent.
                    ServerPlayer player = c.getSource().getPlayerOrException();
                    sync(player, true);
                    c.getSource().sendSuccess(() -> Component.translatable("text.nightfall.night_music_settings.000"), false);
                    return 1;
                }))
                .then(Commands.literal("enabled")
                        .then(Commands.argument("value", BoolArgumentType.bool())
                                .executes(c -> {
                                    NightConfig.NIGHT_MUSIC_ACTIVE.set(
                                            BoolArgumentType.getBool(c, "value"));
                                    // save persists the new value, and the loop below resyncs
                                    // every online player so clients react at once instead of
                                    // waiting for the periodic sync.
                                    NightConfig.NIGHT_MUSIC_ACTIVE.save();
                                    c.getSource().getServer().getPlayerList().getPlayers()
                                            .forEach(player -> sync(player, false));
                                    return status(c.getSource());
                                })));
    }

    private static int status(CommandSourceStack source) {
        // Joins translated fragments with the raw config boolean and the current
        // NightRules.isNight result into one message.
        source.sendSuccess(() -> Text.component(Text.key("text.nightfall.night_music_settings.001")
                + NightConfig.NIGHT_MUSIC_ACTIVE.get()
                + Text.key("text.nightfall.night_music_settings.002") + NightRules.isNight(source.getLevel()) + Text.key("text.nightfall.night_music_settings.003")), false);
        return 1;
    }
}
