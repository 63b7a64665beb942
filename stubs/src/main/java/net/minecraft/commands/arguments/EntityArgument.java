package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Minecraft's EntityArgument: a player's name, found among the online players. */
public final class EntityArgument implements ArgumentType<String> {
    public static EntityArgument player() { return new EntityArgument(); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        ServerPlayer player = context.getSource().getServer().getPlayerList().getPlayerByName(playerName);
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }

    @Override
    public Parsed<String> parse(String remaining) throws CommandSyntaxException {
        // Only a plain name is read here; Minecraft's also accepts selectors such as @p, and
        // UUIDs.
        String word = ArgumentType.word(remaining);
        if (word.isEmpty()) throw new CommandSyntaxException("Expected a player name");
        return new Parsed<>(word, word.length());
    }
}
