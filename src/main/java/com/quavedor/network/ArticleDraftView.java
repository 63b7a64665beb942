/*
 * Carries a saved article draft between server and client. from copies a stored ArticleDraft and
 * empty supplies a blank one. encode and decode move the text fields, the breaking flag, the image
 * list and the save time in one fixed order.
 */
package com.quavedor.network;

import com.quavedor.data.ArticleDraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public record ArticleDraftView(String title, String subtitle, String body, String category, String tags,
                               String location, boolean breakingNews, List<byte[]> images, long savedAt) {
    private static final int MAX_IMAGE_BYTES = 4 * 1024 * 1024;

    /**
     * Each image array is copied and the list made unmodifiable, so later changes to the caller's
     * arrays do not reach the record.
     */
    public ArticleDraftView {
        images = images.stream().map(bytes -> Arrays.copyOf(bytes, bytes.length)).toList();
    }

    /**
     * The category goes out as its enum constant name, whereas ArticleDetail and ArticleSummary
     * send the display name.
     */
    public static ArticleDraftView from(ArticleDraft draft) {
        return new ArticleDraftView(draft.title(), draft.subtitle(), draft.body(), draft.category().name(),
                draft.tags(), draft.location(), draft.breakingNews(), draft.images(), draft.savedAt());
    }

    /**
     * Blank draft with category LOCAL, no images and savedAt 0.
     */
    public static ArticleDraftView empty() {
        return new ArticleDraftView("", "", "", "LOCAL", "", "", false, List.of(), 0L);
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeUtf(title, 256);
        buffer.writeUtf(subtitle, 512);
        buffer.writeUtf(body, 50_000);
        buffer.writeUtf(category, 64);
        buffer.writeUtf(tags, 512);
        buffer.writeUtf(location, 256);
        buffer.writeBoolean(breakingNews);
        buffer.writeVarInt(images.size());
        images.forEach(buffer::writeByteArray);
        buffer.writeVarLong(savedAt);
    }

    public static ArticleDraftView decode(FriendlyByteBuf buffer) {
        String title = buffer.readUtf(256);
        String subtitle = buffer.readUtf(512);
        String body = buffer.readUtf(50_000);
        String category = buffer.readUtf(64);
        String tags = buffer.readUtf(512);
        String location = buffer.readUtf(256);
        boolean breakingNews = buffer.readBoolean();
        int count = buffer.readVarInt();
        // Rejects a negative count or more than three images before allocating. Each image is then
        // limited to 4,194,304 bytes.
        if (count < 0 || count > 3) {
            throw new IllegalArgumentException("Invalid QuaveDor draft image count: " + count);
        }
        List<byte[]> images = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            images.add(buffer.readByteArray(MAX_IMAGE_BYTES));
        }
        // savedAt is written after the images, so it must be read last, here.
        return new ArticleDraftView(title, subtitle, body, category, tags, location,
                breakingNews, images, buffer.readVarLong());
    }
}
