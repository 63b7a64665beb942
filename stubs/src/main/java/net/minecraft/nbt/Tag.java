package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Stand-in for Minecraft's NBT Tag. Tags write themselves as their type id followed by their
 * value, which is enough for saved data to reach a file and come back.
 */
public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_LONG = 4;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    byte getId();

    void write(DataOutput output) throws IOException;

    static Tag read(byte id, DataInput input) throws IOException {
        return switch (id) {
            case TAG_BYTE -> new ValueTag(id, input.readByte());
            case TAG_LONG -> LongTag.valueOf(input.readLong());
            case TAG_BYTE_ARRAY -> {
                byte[] bytes = new byte[input.readInt()];
                input.readFully(bytes);
                yield new ValueTag(id, bytes);
            }
            case TAG_STRING -> new ValueTag(id, input.readUTF());
            case TAG_LIST -> ListTag.read(input);
            case TAG_COMPOUND -> CompoundTag.read(input);
            default -> throw new IOException("Unknown tag type " + id);
        };
    }
}
