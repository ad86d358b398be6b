/*
 * Builds an "enabled" subcommand that reads or writes one monster's on/off config flag. An id
 * string picks the flag, the label shown in replies and, for entity monsters, the entity type to
 * remove; anything other than "rearghost", "moss" or "centipede" falls through to darkness. Giving
 * no argument reports the current flag. Giving a value saves the flag, then visits every server
 * level: moss always has its schedule reset and, when turned off, its moss cleared, while the
 * other monsters, when turned off, have each matching entity discarded. The total removed is
 * reported to the caller and broadcast to ops.
 */
package dev.nightfall.debug;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.nightfall.NightConfig;
import dev.nightfall.Nightfall;
import dev.nightfall.i18n.Text;
import dev.nightfall.monster.moss.MossDirector;
import dev.nightfall.monster.moss.MossService;

import java.util.ArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class MonsterToggleCommands {
    private MonsterToggleCommands() {}

    /**
     * true maps to "moss" and false to "darkness", so only those two monsters are reachable
     * through this overload.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> enabled(boolean moss) {
        return enabled(moss ? "moss" : "darkness");
    }

    /**
     * Any unmatched id behaves as darkness, e.g. "foo" toggles DARKNESS_ACTIVE and discards
     * darkness entities.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> enabled(String id) {
        boolean moss = id.equals("moss");
        boolean centipede = id.equals("centipede");
        boolean rearghost = id.equals("rearghost");
        ModConfigSpec.BooleanValue config = rearghost
                ? NightConfig.REARGHOST_ACTIVE
                : moss ? NightConfig.MOSS_ACTIVE
                : centipede ? NightConfig.CENTIPEDE_ACTIVE : NightConfig.DARKNESS_ACTIVE;
        String name = rearghost
                ? Text.key("text.nightfall.monster_toggle_commands.008")
                : moss ? Text.key("text.nightfall.monster_toggle_commands.009")
                : centipede ? Text.key("text.nightfall.monster_toggle_commands.010")
                : Text.key("text.nightfall.monster_toggle_commands.011");
        return Commands.literal("enabled")
                .executes(context -> {
                    // false keeps the read-only report to the caller instead of broadcasting it to
                    // other ops.
                    context.getSource().sendSuccess(
                            () -> Text.component(name + Text.key("text.nightfall.monster_toggle_commands.012") + config.get()),
                            false);
                    return 1;
                })
                .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(context -> {
                            boolean value = BoolArgumentType.getBool(context, "value");
                            // Setting alone changes the live value; save writes it to the config
                            // file so it survives a restart.
                            config.set(value);
                            config.save();
                            int cleared = 0;
                            for (ServerLevel level : context.getSource().getServer().getAllLevels()) {
                                if (moss) {
                                    // The moss schedule is reset whether moss is being enabled or
                                    // disabled.
                                    MossDirector.resetSchedule(level);
                                    if (!value) cleared += MossService.clear(level);
                                } else if (!value) {
                                    // Matches are collected first and discarded after the loop,
                                    // which keeps removal out of the iteration over
                                    // level.getAllEntities().
                                    ArrayList<Entity> targets = new ArrayList<>();
                                    for (Entity entity : level.getAllEntities()) {
                                        if (entity.getType() == (rearghost
                                                ? Nightfall.REARGHOST.get()
                                                : centipede ? Nightfall.CENTIPEDE.get() : Nightfall.DARKNESS.get())) {
                                            targets.add(entity);
                                        }
                                    }
                                    targets.forEach(Entity::discard);
                                    cleared += targets.size();
                                }
                            }
                            // Copied into an effectively final local because the lambda below
                            // cannot capture the reassigned cleared.
                            int count = cleared;
                            context.getSource().sendSuccess(
                                    () -> Text.component(name + Text.key("text.nightfall.monster_toggle_commands.012")
                                            + value + Text.key("text.nightfall.monster_toggle_commands.013")
                                            + (value
                                            ? Text.key("text.nightfall.monster_toggle_commands.014")
                                            : Text.key("text.nightfall.monster_toggle_commands.015") + count)),
                                    true);
                            return 1;
                        }));
    }
}
