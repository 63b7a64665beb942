/*
 * Client submission of a full article with up to three images. Fields are written and read in one
 * fixed order, and the handler queues the submission to the news service only when a player sent
 * it. Image bytes are copied on construction, and decode limits image count and size before the
 * data reaches the service.
 */
package com.quavedor.network.packet;

import com.quavedor.network.NewsService;
import com.quavedor.network.QuaveDorNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record SubmitArticleC2S(String title, String subtitle, String body, String category, String tags, String location,
                               boolean breakingNews, String anonymousSourceNote, List<byte[]> images) {
    /**
     * Decode rejects any count outside 0 to 3 with an IllegalArgumentException.
     */
    private static final int MAX_IMAGES = 3;
    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes per image, so three images can carry up to 12 MiB.
     */
    private static final int MAX_IMAGE_BYTES = 4 * 1024 * 1024;

    public SubmitArticleC2S {
        // Each array is copied into an unmodifiable list, so later changes to the caller's arrays
        // do not reach the packet; a null list or null image throws NullPointerException.
        images = images.stream().map(image -> Arrays.copyOf(image, image.length)).toList();
    }

    public static void encode(SubmitArticleC2S packet, FriendlyByteBuf buffer) {
        buffer.writeUtf(packet.title, 256);
        buffer.writeUtf(packet.subtitle, 512);
        buffer.writeUtf(packet.body, 50_000);
        buffer.writeUtf(packet.category, 64);
        buffer.writeUtf(packet.tags, 512);
        buffer.writeUtf(packet.location, 256);
        buffer.writeBoolean(packet.breakingNews);
        buffer.writeUtf(packet.anonymousSourceNote, 512);
        // The count comes before the images so decode knows how many arrays to read.
        buffer.writeVarInt(packet.images.size());
        packet.images.forEach(buffer::writeByteArray);
    }

    public static SubmitArticleC2S decode(FriendlyByteBuf buffer) {
        String title = buffer.readUtf(256);
        String subtitle = buffer.readUtf(512);
        String body = buffer.readUtf(50_000);
        String category = buffer.readUtf(64);
        String tags = buffer.readUtf(512);
        String location = buffer.readUtf(256);
        boolean breaking = buffer.readBoolean();
        String anonymous = buffer.readUtf(512);
        // The count is checked before the list is allocated, so a huge varint cannot size it.
        int imageCount = buffer.readVarInt();
        if (imageCount < 0 || imageCount > MAX_IMAGES)
            throw new IllegalArgumentException("Invalid QuaveDor upload image count: " + imageCount);
        List<byte[]> images = new ArrayList<>(imageCount);
        for (int i = 0; i < imageCount; i++) images.add(buffer.readByteArray(MAX_IMAGE_BYTES));
        return new SubmitArticleC2S(title, subtitle, body, category, tags, location, breaking, anonymous, images);
    }

    public static void handle(SubmitArticleC2S packet, Supplier<QuaveDorNetwork.Context> contextSupplier) {
        QuaveDorNetwork.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        if (player != null) context.enqueueWork(() -> NewsService.submit(player, packet.title, packet.subtitle, packet.body,
                packet.category, packet.tags, packet.location, packet.breakingNews, packet.anonymousSourceNote, packet.images));
        context.setPacketHandled(true);
    }
}
