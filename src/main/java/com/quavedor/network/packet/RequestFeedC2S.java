/*
 * Client request for one page of the feed, filtered by a mode and a search query; the handler
 * queues the page reply when the sender is a player, passing false as the final flag.
 */
package com.quavedor.network.packet;

import com.quavedor.network.NewsService;
import com.quavedor.network.QuaveDorNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record RequestFeedC2S(String mode, int page, String query) {
    /**
     * Negative pages are clamped to 0 on both write and read, so page -3 is sent and received as
     * 0; mode is capped at 32 characters and query at 128.
     */
    public static void encode(RequestFeedC2S packet, FriendlyByteBuf buffer) { buffer.writeUtf(packet.mode, 32); buffer.writeVarInt(Math.max(0, packet.page)); buffer.writeUtf(packet.query, 128); }
    public static RequestFeedC2S decode(FriendlyByteBuf buffer) { return new RequestFeedC2S(buffer.readUtf(32), Math.max(0, buffer.readVarInt()), buffer.readUtf(128)); }
    /**
     * The service takes query before page, unlike the record's field order.
     */
    public static void handle(RequestFeedC2S packet, Supplier<QuaveDorNetwork.Context> contextSupplier) { QuaveDorNetwork.Context context = contextSupplier.get(); ServerPlayer player = context.getSender(); if (player != null) context.enqueueWork(() -> NewsService.sendPage(player, packet.mode, packet.query, packet.page, false)); context.setPacketHandled(true); }
}
