// Stand-in for Minecraft's Commands: node builders, permission levels and the server's dispatcher.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Registers the vanilla commands the host offers: give, kill, tp, setblock, fill, gamemode and summon. */
    public Commands() {
        // This stub reads one greedy string as an item id plus an optional count, for a single
        // player; Minecraft's give takes an item argument, a separate count of at least 1 and
        // several targets.
        dispatcher.register(literal("give").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("targets", EntityArgument.player()).then(argument("item", StringArgumentType.greedyString())
                        .executes(c -> {
                            String[] words = StringArgumentType.getString(c, "item").split(" ");
                            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[0]));
                            if (item == Items.AIR) throw new CommandSyntaxException("Unknown item '" + words[0] + "'");
                            ItemStack stack = new ItemStack(item, words.length > 1 ? Integer.parseInt(words[1]) : 1);
                            ServerPlayer player = EntityArgument.getPlayer(c, "targets");
                            if (!player.getInventory().add(stack)) player.drop(stack, false);
                            c.getSource().sendSuccess(() -> Component.literal("Gave " + words[0] + " to " + player.getName().getString()), true);
                            return 1;
                        }))));
        // This stub takes no targets and always kills the running player; Minecraft's kill also
        // accepts targets and works for sources that are not players.
        dispatcher.register(literal("kill").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS)).executes(c -> {
            ServerPlayer player = c.getSource().getPlayerOrException();
            player.kill();
            c.getSource().sendSuccess(() -> Component.literal("Killed " + player.getName().getString()), true);
            return 1;
        }));
        dispatcher.register(literal("tp").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("location", BlockPosArgument.blockPos()).executes(c -> {
                    BlockPos pos = BlockPosArgument.getBlockPos(c, "location");
                    ServerPlayer player = c.getSource().getPlayerOrException();
                    player.teleportTo(c.getSource().getLevel(), pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player.getYRot(), player.getXRot());
                    c.getSource().sendSuccess(() -> Component.literal("Teleported to " + pos.toShortString()), true);
                    return 1;
                })));
        // This stub routes setblock through fill, so it accepts only a bare block id and counts an
        // unchanged block; Minecraft's setblock parses block states and fails when the block is
        // already there.
        dispatcher.register(literal("setblock").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("pos", BlockPosArgument.blockPos()).then(argument("block", StringArgumentType.greedyString())
                        .executes(c -> fill(c.getSource(), BlockPosArgument.getBlockPos(c, "pos"), BlockPosArgument.getBlockPos(c, "pos"),
                                StringArgumentType.getString(c, "block"))))));
        dispatcher.register(literal("fill").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("from", BlockPosArgument.blockPos()).then(argument("to", BlockPosArgument.blockPos())
                        .then(argument("block", StringArgumentType.greedyString()).executes(c -> fill(c.getSource(),
                                BlockPosArgument.getBlockPos(c, "from"), BlockPosArgument.getBlockPos(c, "to"),
                                StringArgumentType.getString(c, "block")))))));
        dispatcher.register(literal("gamemode").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("gamemode", StringArgumentType.word()).executes(c -> {
                    net.minecraft.world.level.GameType mode = net.minecraft.world.level.GameType.byName(StringArgumentType.getString(c, "gamemode"));
                    ServerPlayer player = c.getSource().getPlayerOrException();
                    player.setGameMode(mode);
                    c.getSource().sendSuccess(() -> Component.literal("Set own game mode to " + mode.getName()), true);
                    return 1;
                })));
        dispatcher.register(literal("summon").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("entity", StringArgumentType.word())
                        .executes(c -> summon(c.getSource(), StringArgumentType.getString(c, "entity"), c.getSource().getPosition()))
                        .then(argument("pos", BlockPosArgument.blockPos()).executes(c -> summon(c.getSource(),
                                StringArgumentType.getString(c, "entity"), net.minecraft.world.phys.Vec3.atBottomCenterOf(BlockPosArgument.getBlockPos(c, "pos")))))));
    }

    private static int summon(CommandSourceStack source, String id, net.minecraft.world.phys.Vec3 at) throws CommandSyntaxException {
        ResourceLocation name = ResourceLocation.tryParse(id);
        if (name == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(name)) throw new CommandSyntaxException("Unknown entity '" + id + "'");
        net.minecraft.world.entity.Entity entity = BuiltInRegistries.ENTITY_TYPE.get(name).create(source.getLevel());
        if (entity == null) throw new CommandSyntaxException("Unable to summon entity");
        entity.moveTo(at.x, at.y, at.z, 0.0F, 0.0F);
        if (entity instanceof net.minecraft.world.entity.Mob mob) mob.finalizeSpawn(source.getLevel(),
                source.getLevel().getCurrentDifficultyAt(BlockPos.containing(at)), net.minecraft.world.entity.MobSpawnType.COMMAND, null);
        if (!source.getLevel().addFreshEntity(entity)) throw new CommandSyntaxException("Unable to summon entity");
        source.sendSuccess(() -> Component.literal("Summoned new " + name), true);
        return 1;
    }

    private static int fill(CommandSourceStack source, BlockPos from, BlockPos to, String id) throws CommandSyntaxException {
        ResourceLocation name = ResourceLocation.parse(id.trim());
        if (!BuiltInRegistries.BLOCK.containsKey(name)) throw new CommandSyntaxException("Unknown block '" + id + "'");
        BlockState state = BuiltInRegistries.BLOCK.get(name).defaultBlockState();
        int count = 0;
        // This stub sets and counts every position, with no volume limit; Minecraft's fill rejects
        // areas that are too large, counts only blocks that changed and fails when none did.
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            source.getLevel().setBlock(pos, state, 3);
            count++;
        }
        int changed = count;
        source.sendSuccess(() -> Component.literal("Changed " + changed + " blocks"), true);
        return count;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        performCommand(source, command.startsWith("/") ? command.substring(1) : command);
    }

    public int performCommand(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }
}
