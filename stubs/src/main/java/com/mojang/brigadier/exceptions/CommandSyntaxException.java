package com.mojang.brigadier.exceptions;

/** Replacement for brigadier's CommandSyntaxException: input the command tree cannot run. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
