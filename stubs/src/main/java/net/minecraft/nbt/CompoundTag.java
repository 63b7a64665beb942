package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Minecraft's CompoundTag: named tags. A missing or mistyped key reads as zero, an
 * empty string, an empty list or an empty compound, as in Minecraft.
 */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public void put(String key, Tag tag) { tags.put(key, tag); }
    public void putLong(String key, long value) { tags.put(key, LongTag.valueOf(value)); }
    public void putBoolean(String key, boolean value) { tags.put(key, new ValueTag(TAG_BYTE, (byte) (value ? 1 : 0))); }
    public void putString(String key, String value) { tags.put(key, new ValueTag(TAG_STRING, value)); }
    public void putByteArray(String key, byte[] value) { tags.put(key, new ValueTag(TAG_BYTE_ARRAY, value.clone())); }
    /**
     * This stub stores a UUID as a string, where Minecraft stores it as an array of four ints.
     */
    public void putUUID(String key, UUID value) { putString(key, value.toString()); }

    public long getLong(String key) { return tags.get(key) instanceof LongTag tag ? tag.getAsLong() : 0L; }
    public boolean getBoolean(String key) { return value(key, TAG_BYTE) instanceof Byte value && value != 0; }
    public String getString(String key) { return value(key, TAG_STRING) instanceof String value ? value : ""; }
    public byte[] getByteArray(String key) { return value(key, TAG_BYTE_ARRAY) instanceof byte[] value ? value.clone() : new byte[0]; }
    public UUID getUUID(String key) { return UUID.fromString(getString(key)); }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag(); }

    /** The list under key, or an empty list when its entries are not of the given type. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag list && list.stream().allMatch(tag -> tag.getId() == type)) return list;
        return new ListTag();
    }

    private Object value(String key, byte type) {
        return tags.get(key) instanceof ValueTag tag && tag.id() == type ? tag.value() : null;
    }

    @Override
    public byte getId() { return TAG_COMPOUND; }

    @Override
    public void write(DataOutput output) throws IOException {
        // This writes a count and then key, type and value for each entry; Minecraft's NBT writes
        // type, key and value per entry and ends with an end tag, so the bytes differ.
        output.writeInt(tags.size());
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeUTF(entry.getKey());
            output.writeByte(entry.getValue().getId());
            entry.getValue().write(output);
        }
    }

    static CompoundTag read(DataInput input) throws IOException {
        CompoundTag tag = new CompoundTag();
        int size = input.readInt();
        for (int i = 0; i < size; i++) {
            String key = input.readUTF();
            tag.tags.put(key, Tag.read(input.readByte(), input));
        }
        return tag;
    }
}
