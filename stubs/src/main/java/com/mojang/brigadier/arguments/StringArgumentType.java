package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/** Replacement for brigadier's StringArgumentType: the greedy form takes the rest of the input. */
public final class StringArgumentType implements ArgumentType<String> {
    public static StringArgumentType greedyString() { return new StringArgumentType(); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override
    public Parsed<String> parse(String remaining) { return new Parsed<>(remaining, remaining.length()); }
}
