package com.quavedor.network.packet;

import com.quavedor.network.NewsService;
import com.quavedor.network.QuaveDorNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * Requests one article by id. The id is written as a var-long, so small ids take fewer bytes on
 * the wire.
 */
public record RequestArticleC2S(long articleId) {
    public static void encode(RequestArticleC2S packet, FriendlyByteBuf buffer) { buffer.writeVarLong(packet.articleId); }
    public static RequestArticleC2S decode(FriendlyByteBuf buffer) { return new RequestArticleC2S(buffer.readVarLong()); }
    /**
     * The article is sent from queued work rather than the network thread. Packets without a player
     * sender are dropped but still marked handled.
     */
    public static void handle(RequestArticleC2S packet, Supplier<QuaveDorNetwork.Context> contextSupplier) { QuaveDorNetwork.Context context = contextSupplier.get(); ServerPlayer player = context.getSender(); if (player != null) context.enqueueWork(() -> NewsService.sendArticle(player, packet.articleId)); context.setPacketHandled(true); }
}
