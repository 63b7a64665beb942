package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Stand-in for Minecraft's LongTag. */
public final class LongTag implements Tag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    /**
     * This always creates a new tag, where Minecraft's caches small values.
     */
    public static LongTag valueOf(long value) { return new LongTag(value); }

    public long getAsLong() { return value; }

    @Override
    public byte getId() { return TAG_LONG; }

    @Override
    public void write(DataOutput output) throws IOException { output.writeLong(value); }
}
