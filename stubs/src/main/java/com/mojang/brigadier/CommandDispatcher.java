/*
 * Tries literals first, then only the first permitted argument child, and throws that child's
 * parse error at once; brigadier instead tries every argument sibling and keeps the best parse.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for brigadier's CommandDispatcher: registered command trees, and execute, which
 * walks the input word by word down the tree and runs the command of the node it ends on. Literal
 * words are tried before arguments, and a node whose requirement refuses the source is skipped.
 */
public class CommandDispatcher<S> {
    private final List<CommandNode<S>> roots = new ArrayList<>();

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        roots.add(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = walk(roots, input, source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> walk(List<CommandNode<S>> children, String remaining, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        for (CommandNode<S> child : children) {
            if (child.type() == null && child.requirement().test(source)
                    && (remaining.equals(child.name()) || remaining.startsWith(child.name() + " "))) {
                return next(child, remaining.substring(child.name().length()), source, arguments);
            }
        }
        for (CommandNode<S> child : children) {
            if (child.type() != null && child.requirement().test(source)) {
                ArgumentType.Parsed<?> parsed = child.type().parse(remaining);
                arguments.put(child.name(), parsed.value());
                String rest = remaining.substring(parsed.length());
                if (!rest.isEmpty() && !rest.startsWith(" ")) throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                return next(child, rest, source, arguments);
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + remaining);
    }

    private Command<S> next(CommandNode<S> node, String rest, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        if (rest.isEmpty() || rest.equals(" ")) {
            if (node.command() == null) throw new CommandSyntaxException("Unknown or incomplete command");
            return node.command();
        }
        return walk(node.children(), rest.substring(1), source, arguments);
    }
}
