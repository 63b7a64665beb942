package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Replacement for brigadier's ArgumentType: parses its value from the rest of the input and
 * returns how many characters it used.
 */
public interface ArgumentType<T> {
    Parsed<T> parse(String remaining) throws CommandSyntaxException;

    record Parsed<T>(T value, int length) {
    }

    /** The next space-separated word of the input. */
    static String word(String remaining) {
        int end = remaining.indexOf(' ');
        return end < 0 ? remaining : remaining.substring(0, end);
    }
}
