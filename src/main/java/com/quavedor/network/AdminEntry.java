/*
 * Carries one generic admin row between server and client as a flat record, written by encode and
 * read back by decode field for field.
 */
package com.quavedor.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record AdminEntry(String type, UUID playerId, long articleId, String primary, String secondary, String detail,
                         long createdAt, int count) {
    public void encode(FriendlyByteBuf buffer) {
        // Decode must read in this same order with the same length caps (16, 256, 256 and 512
        // characters), or every later field is misread.
        buffer.writeUtf(type, 16);
        buffer.writeUUID(playerId);
        buffer.writeVarLong(articleId);
        buffer.writeUtf(primary, 256);
        buffer.writeUtf(secondary, 256);
        buffer.writeUtf(detail, 512);
        buffer.writeVarLong(createdAt);
        buffer.writeVarInt(count);
    }

    public static AdminEntry decode(FriendlyByteBuf buffer) {
        return new AdminEntry(buffer.readUtf(16), buffer.readUUID(), buffer.readVarLong(),
                buffer.readUtf(256), buffer.readUtf(256), buffer.readUtf(512), buffer.readVarLong(), buffer.readVarInt());
    }
}
