// Stand-in for Minecraft's WorldCoordinate: one absolute or ~relative axis value.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public record WorldCoordinate(boolean relative, double value) {
    public double get(double origin) {
        return relative ? origin + value : value;
    }

    /**
     * A leading ^ falls through to readInt here, unlike Minecraft, which reports mixed coordinate
     * types.
     */
    public static WorldCoordinate parseInt(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead()) {
            throw CommandSyntaxException.of("Expected a block position", reader);
        }
        if (reader.peek() == '~') {
            reader.skip();
            double offset = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0;
            return new WorldCoordinate(true, offset);
        }
        return new WorldCoordinate(false, reader.readInt());
    }
}
