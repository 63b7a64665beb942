package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

/**
 * Stand-in for Minecraft's dedicated server: one overworld whose saved data lives in a world
 * folder, and the list of joined players. Ticking advances the game clock only; no real world.
 */
public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer(Path worldFolder) {
        this.overworld = new ServerLevel(this, worldFolder);
    }

    public ServerLevel overworld() { return overworld; }
    public PlayerList getPlayerList() { return playerList; }

    public void tick() {
        overworld.tick();
    }

    /** Writes the world's saved data and game time to its folder, as the server does when it stops. */
    public void stop() {
        overworld.save();
    }
}
