// Stand-in for Brigadier's CommandSyntaxException: a failed parse, bound or requirement, with its message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        // Unlike Brigadier, no stack trace is recorded and getMessage adds no input context.
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    public static CommandSyntaxException of(String message, StringReader reader) {
        return new CommandSyntaxException(message, reader.getString(), reader.getCursor());
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
