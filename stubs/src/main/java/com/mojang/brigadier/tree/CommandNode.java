package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.List;
import java.util.function.Predicate;

/**
 * Replacement for brigadier's CommandNode: a literal word (type null) or a named argument, with
 * the command it runs, who may use it, and its children.
 */
public record CommandNode<S>(String name, ArgumentType<?> type, List<CommandNode<S>> children, Command<S> command,
        Predicate<S> requirement) {
    public CommandNode {
        children = List.copyOf(children);
    }
}
