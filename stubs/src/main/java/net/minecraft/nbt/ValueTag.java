package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Part of the NBT stand-in: a byte, byte array or string value with its type id. */
record ValueTag(byte id, Object value) implements Tag {
    @Override
    public byte getId() { return id; }

    @Override
    public void write(DataOutput output) throws IOException {
        switch (id) {
            case TAG_BYTE -> output.writeByte((Byte) value);
            case TAG_BYTE_ARRAY -> {
                byte[] bytes = (byte[]) value;
                output.writeInt(bytes.length);
                output.write(bytes);
            }
            default -> output.writeUTF((String) value);
        }
    }
}
