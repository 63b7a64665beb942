package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** Stand-in for Minecraft's ServerLevel: its server, its saved-data storage and a game clock that does not run. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, Path worldFolder) {
        this.server = server;
        this.dataStorage = new DimensionDataStorage(worldFolder.resolve("data"));
    }

    @Override
    public boolean isClientSide() { return false; }
    public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    /** The stand-in does not tick, so the clock stays at the start. */
    public long getGameTime() { return 0L; }
}
