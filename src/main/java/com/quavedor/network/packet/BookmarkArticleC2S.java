package com.quavedor.network.packet;

import com.quavedor.network.NewsService;
import com.quavedor.network.QuaveDorNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record BookmarkArticleC2S(long articleId) {
    /**
     * Client request to toggle a bookmark on an article, forwarded to NewsService.toggleBookmark.
     */
    public static void encode(BookmarkArticleC2S p, FriendlyByteBuf b) { b.writeVarLong(p.articleId); }
    public static BookmarkArticleC2S decode(FriendlyByteBuf b) { return new BookmarkArticleC2S(b.readVarLong()); }
    public static void handle(BookmarkArticleC2S p, Supplier<QuaveDorNetwork.Context> ctx) {
        QuaveDorNetwork.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        // Skipped when the sender is not a ServerPlayer; otherwise the toggle is queued for the
        // main thread rather than run on the network thread.
        if (player != null) context.enqueueWork(() -> NewsService.toggleBookmark(player, p.articleId));
        context.setPacketHandled(true);
    }
}
