package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Stand-in for Minecraft's ServerLevel: its server, its saved-data storage and a game clock that
 * advances one tick each time the server ticks and goes on from the time saved with the world.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Path timeFile;
    private long gameTime;

    public ServerLevel(MinecraftServer server, Path worldFolder) {
        this.server = server;
        this.dataStorage = new DimensionDataStorage(worldFolder.resolve("data"));
        this.timeFile = worldFolder.resolve("gametime");
        try {
            if (Files.exists(timeFile)) gameTime = Long.parseLong(Files.readString(timeFile).trim());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    @Override
    public boolean isClientSide() { return false; }
    public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public long getGameTime() { return gameTime; }

    public void tick() {
        gameTime++;
    }

    /** Writes the saved data and the game time to the world folder. */
    public void save() {
        dataStorage.save();
        try {
            Files.writeString(timeFile, Long.toString(gameTime));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
