// Stand-in for Brigadier's command failure: a message, and the line and position where it was found when known.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    /** The line the failure was found in, or null. */
    public String getInput() {
        return input;
    }

    /** Where in the line, or -1. */
    public int getCursor() {
        return cursor;
    }
}
