/*
 * Each file holds a bare tag after its type byte, uncompressed, whereas Minecraft gzip-compresses
 * saved data.
 */
package net.minecraft.world.level.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Stand-in for Minecraft's DimensionDataStorage: keeps each SavedData it made, reads it back from
 * NAME.dat in the world's data folder, and writes the dirty ones there on save.
 */
public class DimensionDataStorage {
    /**
     * Data is read and saved with an empty registry lookup, not the server's registries as in
     * Minecraft.
     */
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() { };
    private final Path folder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, key -> {
            Path file = folder.resolve(key + ".dat");
            if (!Files.exists(file)) return factory.constructor().get();
            try (DataInputStream input = new DataInputStream(Files.newInputStream(file))) {
                return factory.deserializer().apply((CompoundTag) Tag.read(input.readByte(), input), REGISTRIES);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        });
    }

    public void save() {
        try {
            Files.createDirectories(folder);
            for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
                if (!entry.getValue().isDirty()) continue;
                CompoundTag tag = entry.getValue().save(new CompoundTag(), REGISTRIES);
                try (DataOutputStream output = new DataOutputStream(Files.newOutputStream(folder.resolve(entry.getKey() + ".dat")))) {
                    output.writeByte(tag.getId());
                    tag.write(output);
                }
                entry.getValue().setDirty(false);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
