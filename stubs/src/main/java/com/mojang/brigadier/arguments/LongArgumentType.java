/*
 * Parses the next word as a long with only a lower bound, while brigadier also offers longArg(min,
 * max).
 */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Replacement for brigadier's LongArgumentType: a whole number no smaller than its minimum. */
public final class LongArgumentType implements ArgumentType<Long> {
    private final long minimum;

    private LongArgumentType(long minimum) {
        this.minimum = minimum;
    }

    public static LongArgumentType longArg(long min) { return new LongArgumentType(min); }

    public static long getLong(CommandContext<?> context, String name) { return context.getArgument(name, Long.class); }

    @Override
    public Parsed<Long> parse(String remaining) throws CommandSyntaxException {
        String word = ArgumentType.word(remaining);
        long value;
        try {
            value = Long.parseLong(word);
        } catch (NumberFormatException exception) {
            throw new CommandSyntaxException("Invalid long '" + word + "'");
        }
        if (value < minimum) throw new CommandSyntaxException("Long must not be less than " + minimum + ", found " + value);
        return new Parsed<>(value, word.length());
    }
}
