/*
 * Splits one serialized ArticleDetail into fixed-size byte chunks sharing a random transfer id,
 * and carries each chunk as its own packet. chunks encodes the article into a temporary buffer and
 * slices it, encode and decode move one chunk with bounds checks, and handle passes each chunk to
 * ClientPacketHandlers.receiveArticleChunk on the client.
 */
package com.quavedor.network.packet;

import com.quavedor.client.ClientPacketHandlers;
import com.quavedor.network.ArticleDetail;
import com.quavedor.network.QuaveDorNetwork;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;

/** One bounded chunk of a serialized article, tagged with a shared transfer id. */
public record ArticleDetailS2C(UUID transferId, long articleId, int chunkIndex, int chunkCount, byte[] payload) {
    /**
     * 24 KiB, that is 24576 bytes per chunk; decode rejects any larger payload.
     */
    public static final int MAX_CHUNK_BYTES = 24 * 1024;
    /**
     * Caps a transfer at 1024 chunks, about 24 MiB of serialized article.
     */
    private static final int MAX_CHUNKS = 1024;

    public static List<ArticleDetailS2C> chunks(ArticleDetail article) {
        // Unpooled heap buffer, released in the finally block even when encoding throws.
        FriendlyByteBuf full = new FriendlyByteBuf(Unpooled.buffer());
        try {
            article.encode(full);
            // getBytes copies the readable bytes without moving the reader index.
            byte[] bytes = new byte[full.readableBytes()];
            full.getBytes(full.readerIndex(), bytes);
            // Ceiling division with a floor of one: 50000 bytes gives (50000+24575)/24576 = 3
            // chunks, while an empty encoding still yields one chunk with an empty payload.
            int chunkCount = Math.max(1, (bytes.length + MAX_CHUNK_BYTES - 1) / MAX_CHUNK_BYTES);
            if (chunkCount > MAX_CHUNKS) throw new IllegalArgumentException("QuaveDor article exceeds the maximum transfer size.");
            // One random id per call groups the chunks of this send.
            UUID transferId = UUID.randomUUID();
            List<ArticleDetailS2C> chunks = new ArrayList<>(chunkCount);
            for (int i = 0; i < chunkCount; i++) {
                int start = i * MAX_CHUNK_BYTES;
                // Only the last chunk can be shorter; in the example above it holds 50000 −
                // 2·24576 = 848 bytes.
                int end = Math.min(bytes.length, start + MAX_CHUNK_BYTES);
                chunks.add(new ArticleDetailS2C(transferId, article.id(), i, chunkCount, Arrays.copyOfRange(bytes, start, end)));
            }
            return chunks;
        } finally {
            full.release();
        }
    }

    public static void encode(ArticleDetailS2C p, FriendlyByteBuf b) {
        b.writeUUID(p.transferId);
        b.writeVarLong(p.articleId);
        b.writeVarInt(p.chunkIndex);
        b.writeVarInt(p.chunkCount);
        b.writeByteArray(p.payload);
    }

    public static ArticleDetailS2C decode(FriendlyByteBuf b) {
        UUID transferId = b.readUUID();
        long articleId = b.readVarLong();
        int chunkIndex = b.readVarInt();
        int chunkCount = b.readVarInt();
        // Rejects counts outside 1..1024 and indexes outside 0..chunkCount−1 before reading the
        // byte array.
        if (chunkCount < 1 || chunkCount > MAX_CHUNKS || chunkIndex < 0 || chunkIndex >= chunkCount) {
            throw new IllegalArgumentException("Invalid QuaveDor article transfer chunk.");
        }
        return new ArticleDetailS2C(transferId, articleId, chunkIndex, chunkCount, b.readByteArray(MAX_CHUNK_BYTES));
    }

    public static void handle(ArticleDetailS2C p, Supplier<QuaveDorNetwork.Context> ctx) {
        QuaveDorNetwork.Context context = ctx.get();
        context.enqueueClientWork(() -> ClientPacketHandlers.receiveArticleChunk(p));
        context.setPacketHandled(true);
    }
}
