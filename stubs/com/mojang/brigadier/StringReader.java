// Stand-in for Brigadier's StringReader: a cursor over a typed command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public String readUnquotedString() {
        int start = cursor;
        // Reads any character up to a space, whereas Brigadier stops at the first character
        // outside 0-9, A-Z, a-z, _, -, . and +.
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    public String readString() throws CommandSyntaxException {
        if (canRead() && (peek() == '"' || peek() == '\'')) {
            char quote = peek();
            int start = ++cursor;
            // There are no backslash escapes, so the string ends at the next matching quote,
            // unlike Brigadier, where a backslash can escape a quote.
            int end = string.indexOf(quote, start);
            if (end < 0) {
                throw CommandSyntaxException.of("Unclosed quoted string", this);
            }
            cursor = end + 1;
            return string.substring(start, end);
        }
        return readUnquotedString();
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String token = readUnquotedString();
        try {
            return Integer.parseInt(token);
        } catch (NumberFormatException e) {
            cursor = start;
            throw CommandSyntaxException.of(token.isEmpty() ? "Expected integer" : "Invalid integer '" + token + "'", this);
        }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String token = readUnquotedString();
        try {
            if (token.isEmpty() || !token.matches("[-+]?[0-9.]+")) {
                throw new NumberFormatException();
            }
            return Double.parseDouble(token);
        } catch (NumberFormatException e) {
            cursor = start;
            throw CommandSyntaxException.of(token.isEmpty() ? "Expected double" : "Invalid double '" + token + "'", this);
        }
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String token = readUnquotedString();
        if (token.equals("true")) {
            return true;
        }
        if (token.equals("false")) {
            return false;
        }
        cursor = start;
        throw CommandSyntaxException.of(token.isEmpty() ? "Expected bool" : "Invalid bool, expected true or false but found '" + token + "'", this);
    }
}
