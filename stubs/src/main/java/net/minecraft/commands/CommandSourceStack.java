package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Minecraft's CommandSourceStack: who runs a command (a player, or the console at the
 * highest level) and where its feedback goes (the player's chat, or the console's lines).
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final List<String> console;

    private CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, List<String> console) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.console = console;
    }

    public static CommandSourceStack player(ServerPlayer player, int permissionLevel) {
        return new CommandSourceStack(player.getServer(), player, permissionLevel, null);
    }

    public static CommandSourceStack console(MinecraftServer server, List<String> output) {
        return new CommandSourceStack(server, null, 4, output);
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return server.overworld(); }
    public ServerPlayer getPlayer() { return player; }
    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** With broadcast on, the other online operators see the message too, marked with its source. */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        Component text = message.get();
        feedback(text);
        if (!broadcast) return;
        String name = player == null ? "Server" : player.getGameProfile().name();
        // Minecraft sends this only to operators, in gray italics, and only when the
        // sendCommandFeedback rule is on; this stub sends it to any other player with level 2, in
        // plain gray.
        server.getPlayerList().getPlayers().stream()
                .filter(other -> other != player && other.hasPermissions(2))
                .forEach(other -> other.sendSystemMessage(Component.literal("[" + name + ": " + text.getString() + "]")
                        .withStyle(ChatFormatting.GRAY)));
    }

    public void sendFailure(Component message) {
        // Flattening to plain text drops the message's own styles and click events, where
        // Minecraft keeps the component itself.
        feedback(Component.literal(message.getString()).withStyle(ChatFormatting.RED));
    }

    private void feedback(Component text) {
        if (player != null) player.sendSystemMessage(text);
        else console.add(text.getString());
    }
}
