/*
 * Builds the gamemaster-only story command tree. It reads and edits per-player story data and the
 * story settings in the config. Most subcommands end by printing the status or settings summary.
 * Status always appends the settings line. Toggles for travel and events accept only disabling:
 * asking to enable fails with a message and changes nothing. Config setters write the new value
 * and save it at once. The mine_return subcommand always fails.
 */
package dev.nightfall.story;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.nightfall.NightConfig;
import dev.nightfall.audio.NightMusicSettings;
import dev.nightfall.world.mine.MineDimension;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class StoryCommands {
   public static int status(CommandSourceStack source, ServerPlayer p) {
      // Stays null, so the status line always shows the translated "none" in this slot.
      ResourceKey<Level> target = null;
      CompoundTag data = StoryProgress.data(p);
      source.sendSuccess(() -> Component.translatable("story.nightfall.status", p.getDisplayName(), StoryProgress.visitedHell(p), StoryProgress.visitedSnow(p),
            StoryProgress.usedNight(p), target == null ? Component.translatable("story.nightfall.none") : target.location().toString(), data.getInt("MineDawnTicks"), data.contains("MineKillTicks") ? data.getInt("MineKillTicks") : -1), false);
      settings(source);
      return 1;
   }

   private static int settings(CommandSourceStack source) {
      // The first two arguments are fixed false, followed by the interval in seconds and the
      // chance.
      source.sendSuccess(() -> Component.translatable("story.nightfall.settings", false, false, NightConfig.STORY_EVENT_INTERVAL.get(), NightConfig.STORY_EVENT_CHANCE.get()), false);
      return 1;
   }

   public static LiteralArgumentBuilder<CommandSourceStack> tree() {
      // Requires gamemaster permission level for the whole tree.
      LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("story").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS));
      // Without a player argument the executor is used, and a non-player source makes the command
      // fail.
      root.then(Commands.literal("status").executes(c -> status(c.getSource(), c.getSource().getPlayerOrException()))
            .then(Commands.argument("player", EntityArgument.player()).executes(c -> status(c.getSource(), EntityArgument.getPlayer(c, "player")))));
      // Builds visit_hell and visit_snow, which write the Hell or Snow flag respectively.
      for (String visit : new String[] {"hell", "snow"}) {
         root.then(Commands.literal("visit_" + visit).then(Commands.argument("player", EntityArgument.player()).then(Commands.argument("value", BoolArgumentType.bool()).executes(c -> {
            ServerPlayer p = EntityArgument.getPlayer(c, "player");
            StoryProgress.data(p).putBoolean(visit.equals("hell") ? "Hell" : "Snow", BoolArgumentType.getBool(c, "value"));
            // Clears the stored NextEvent, as the interval command also does, after the visit
            // flags change.
            StoryProgress.data(p).remove("NextEvent");
            // Music settings depend on the updated progress, so they are resent to the player.
            NightMusicSettings.sync(p, false);
            return status(c.getSource(), p);
         }))));
      }
      root.then(Commands.literal("reset_night").then(Commands.argument("player", EntityArgument.player()).executes(c -> {
         // Removes LastNight and TravelRetry for this player only.
         ServerPlayer p = EntityArgument.getPlayer(c, "player"); StoryProgress.data(p).remove("LastNight"); StoryProgress.data(p).remove("TravelRetry");
         return status(c.getSource(), p);
      })));
      root.then(Commands.literal("travel").then(Commands.argument("enabled", BoolArgumentType.bool()).executes(c -> {
         // Enabling is refused with return 0; only false reaches the config write.
         if (BoolArgumentType.getBool(c, "enabled")) {
            c.getSource().sendFailure(Component.translatable("story.nightfall.automatic_suspended"));
            return 0;
         }
         NightConfig.STORY_TRAVEL.set(false); NightConfig.STORY_TRAVEL.save();
         return settings(c.getSource());
      })));
      root.then(Commands.literal("events").then(Commands.argument("enabled", BoolArgumentType.bool()).executes(c -> {
         if (BoolArgumentType.getBool(c, "enabled")) {
            c.getSource().sendFailure(Component.translatable("story.nightfall.automatic_suspended"));
            return 0;
         }
         NightConfig.STORY_EVENTS.set(false); NightConfig.STORY_EVENTS.save();
         return settings(c.getSource());
      })));
      // The argument type limits the chance to 0–1 before it is stored.
      root.then(Commands.literal("event_chance").then(Commands.argument("value", DoubleArgumentType.doubleArg(0, 1)).executes(c -> {
         NightConfig.STORY_EVENT_CHANCE.set(DoubleArgumentType.getDouble(c, "value")); NightConfig.STORY_EVENT_CHANCE.save(); return settings(c.getSource());
      })));
      root.then(Commands.literal("event_interval").then(Commands.argument("seconds", IntegerArgumentType.integer(1, 3600)).executes(c -> {
         NightConfig.STORY_EVENT_INTERVAL.set(IntegerArgumentType.getInteger(c, "seconds"));
         NightConfig.STORY_EVENT_INTERVAL.save();
         // Only online players have NextEvent cleared; offline players keep theirs.
         for (ServerPlayer p : c.getSource().getServer().getPlayerList().getPlayers()) StoryProgress.data(p).remove("NextEvent");
         return settings(c.getSource());
      })));
      root.then(Commands.literal("mine_return").then(Commands.argument("player", EntityArgument.player()).then(Commands.argument("seconds", IntegerArgumentType.integer(0, 3600)).executes(c -> {
         // Outside the mine it reports one failure, and inside it reports another; both return 0
         // and change nothing.
         ServerPlayer p = EntityArgument.getPlayer(c, "player"); if (!MineDimension.isMine(p.level())) { c.getSource().sendFailure(Component.translatable("text.nightfall.mine_commands.143")); return 0; }
         c.getSource().sendFailure(Component.translatable("mine.nightfall.no_old_return"));
         return 0;
      }))));
      return root;
   }

   private StoryCommands() {}
}
