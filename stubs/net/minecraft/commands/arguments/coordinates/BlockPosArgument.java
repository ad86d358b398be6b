// Stand-in for Minecraft's BlockPosArgument: "x y z" with absolute or ~relative parts.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    private BlockPosArgument() {
    }

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
    }

    /**
     * Minecraft also rejects unloaded or out-of-world positions here, but this stub only resolves
     * the position.
     */
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return getBlockPos(context, name);
    }

    /**
     * Minecraft also parses ^ local coordinates, while this stub reads only ~ and plain numbers.
     */
    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        WorldCoordinate x = WorldCoordinate.parseInt(reader);
        WorldCoordinate y = next(reader, start);
        WorldCoordinate z = next(reader, start);
        return new WorldCoordinates(x, y, z);
    }

    private static WorldCoordinate next(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw CommandSyntaxException.of("Incomplete (expected 3 coordinates)", reader);
        }
        reader.skip();
        return WorldCoordinate.parseInt(reader);
    }
}
