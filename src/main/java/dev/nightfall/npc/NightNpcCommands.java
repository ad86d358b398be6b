/*
 * Builds the /night command tree used to spawn, inspect and tune the NPC. Tuning subcommands write
 * into the saved NightNpcState and mark it dirty, while favor and intro go through its setters.
 * Spawn variants hand off to NightNpcDirector and report failure, and the expression and say
 * branches act on the nearest NightNpc within a 32-block box around the command source.
 */
package dev.nightfall.npc;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.nightfall.Nightfall;

import java.util.Comparator;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;

public final class NightNpcCommands {
    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        // The permission check sits on the root, so it covers every subcommand added below.
        var root = Commands.literal("night")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("spawn").executes(context -> {
          var source = context.getSource();
          var position = source.getPosition();
          var entity = Nightfall.NIGHT_NPC.get().create(source.getLevel());
          // Places the new entity at the source position, facing the source's yaw with zero pitch.
          entity.moveTo(position.x, position.y, position.z, source.getRotation().y, 0.0F);
          source.getLevel().addFreshEntity(entity);
          source.sendSuccess(() -> Component.translatable("npc.nightfall.spawned"), false);
          return 1;
        }));
        root.then(Commands.literal("status").executes(context -> {
      var state = NightNpcState.get(context.getSource().getServer());
      context.getSource().sendSuccess(() -> Component.translatable(
        "npc.nightfall.status",
        state.active == null ? "—" : state.active.toString(),
        state.favor,
        state.gifts.size(),
        state.enabled,
        state.rollSeconds,
        state.chance(),
        state.idleSeconds,
        state.followFavor), false);
      return 1;
    }));
        root.then(Commands.literal("clear").executes(context -> {
      NightNpcDirector.dismiss(context.getSource().getServer());
      return 1;
    }));
        root.then(Commands.literal("enabled").then(Commands.argument("value", BoolArgumentType.bool()).executes(context -> {
      var state = NightNpcState.get(context.getSource().getServer());
      state.enabled = BoolArgumentType.getBool(context, "value");
      state.setDirty();
      return 1;
    })));
        root.then(Commands.literal("favor").then(Commands.argument("value", IntegerArgumentType.integer(0, 100)).executes(context -> {
      NightNpcState.get(context.getSource().getServer()).favor(IntegerArgumentType.getInteger(context, "value"));
      return 1;
    })));
        // Accepts steps 0 through INTRO_LENGTH inclusive; getPlayerOrException makes this fail
        // when run from a non-player source.
        root.then(Commands.literal("intro").then(Commands.argument("step", IntegerArgumentType.integer(0, NightNpcState.INTRO_LENGTH)).executes(context -> {
            NightNpcState.get(context.getSource().getServer())
                    .intro(context.getSource().getPlayerOrException().getUUID(), IntegerArgumentType.getInteger(context, "step"));
            return 1;
        })));

        // Three integer settings share one builder: follow takes 0..100, the same range as favor,
        // and interval and lifetime take 10..3600.
        for (var name : new String[]{"interval", "lifetime", "follow"}) {
            root.then(Commands.literal(name)
                    .then(Commands.argument("value", IntegerArgumentType.integer(name.equals("follow") ? 0 : 10, name.equals("follow") ? 100 : 3600))
                            .executes(context -> {
          var state = NightNpcState.get(context.getSource().getServer());
          var amount = IntegerArgumentType.getInteger(context, "value");
          // The switch runs on the name captured for this iteration, so each literal writes only
          // its own field.
          switch (name) {
            case "interval" -> state.rollSeconds = amount;
            case "lifetime" -> state.idleSeconds = amount;
            case "follow" -> state.followFavor = amount;
          }
          state.setDirty();
          return 1;
        })));
        }
        // Probability settings, each limited to 0.0..1.0.
        for (var name : new String[]{"chance", "sleepChance", "repeatSleepChance"}) {
            root.then(Commands.literal(name)
                    .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.0, 1.0))
                            .executes(context -> {
          var state = NightNpcState.get(context.getSource().getServer());
          var amount = DoubleArgumentType.getDouble(context, "value");
          switch (name) {
            case "chance" -> state.spawnChance = amount;
            case "sleepChance" -> state.sleepChance = amount;
            case "repeatSleepChance" -> state.repeatSleepChance = amount;
          }
          state.setDirty();
          return 1;
        })));
        }

        // Any name other than home or bed falls to the default, which is underground.
        for (var name : new String[]{"underground", "home", "bed"}) {
            root.then(Commands.literal(name).executes(context -> {
        var player = context.getSource().getPlayerOrException();
        var result = switch (name) {
          case "home" -> NightNpcDirector.spawnHome(player);
          case "bed" -> NightNpcDirector.spawnBed(player);
          default -> NightNpcDirector.spawnUnderground(player);
        };
        if (!result) {
          context.getSource().sendFailure(Component.translatable("npc.nightfall.no_spawn"));
        }
        // Returns 0 on failure so the command reports no success.
        return result ? 1 : 0;
      }));
        }

        var face = Commands.literal("expression");
        var say = Commands.literal("say");
        // Adds one literal per Expression under both expression and say, lowercased with
        // Locale.ROOT so the names do not change with the server's locale.
        for (var expression : NightNpc.Expression.values()) {
            var name = expression.name().toLowerCase(Locale.ROOT);
            face.then(Commands.literal(name).executes(context -> {
        var npc = nearest(context.getSource());
        if (npc == null) {
          return 0;
        }
        npc.expression(expression);
        return 1;
      }));
            say.then(Commands.literal(name).then(Commands.argument("text", StringArgumentType.greedyString()).executes(context -> {
        var npc = nearest(context.getSource());
        if (npc == null) {
          return 0;
        }
        // Goes through the non-story speak, so the text becomes a synched subtitle rather than a
        // chat line; it needs a player source.
        npc.speak(context.getSource().getPlayerOrException(), expression, Component.literal(StringArgumentType.getString(context, "text")));
        return 1;
      })));
        }

        return root.then(face).then(say);
    }

    private static NightNpc nearest(CommandSourceStack source) {
        var position = source.getPosition();
        // Searches a cube 32 blocks out in every direction and keeps the entity with the smallest
        // squared distance, so a match in a corner can be farther than 32 blocks.
        var npc = source.getLevel().getEntitiesOfClass(NightNpc.class, new AABB(position, position).inflate(32.0)).stream()
                .min(Comparator.comparingDouble(entity -> entity.position().distanceToSqr(position))).orElse(null);
        if (npc == null) {
            // The failure message is sent here, so callers only need to return 0 on null.
            source.sendFailure(Component.translatable("npc.nightfall.missing"));
        }
        return npc;
    }

    private NightNpcCommands() {
    }
}
