package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

/** Stand-in for Minecraft's ListTag: an ordered list of tags, written with their type ids. */
public class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public byte getId() { return TAG_LIST; }

    @Override
    public void write(DataOutput output) throws IOException {
        // This writes a type byte for each element, where Minecraft's writes one list type before
        // the count.
        output.writeInt(size());
        for (Tag tag : this) {
            output.writeByte(tag.getId());
            tag.write(output);
        }
    }

    static ListTag read(DataInput input) throws IOException {
        ListTag list = new ListTag();
        int size = input.readInt();
        for (int i = 0; i < size; i++) list.add(Tag.read(input.readByte(), input));
        return list;
    }
}
