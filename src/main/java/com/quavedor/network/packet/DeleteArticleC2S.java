/*
 * Client request to delete an article by id, forwarded to NewsService.deleteArticle on the
 * server's main thread.
 */
package com.quavedor.network.packet;

import com.quavedor.network.NewsService;
import com.quavedor.network.QuaveDorNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record DeleteArticleC2S(long articleId) {
    public static void encode(DeleteArticleC2S p, FriendlyByteBuf b) { b.writeVarLong(p.articleId); }
    public static DeleteArticleC2S decode(FriendlyByteBuf b) { return new DeleteArticleC2S(b.readVarLong()); }
    public static void handle(DeleteArticleC2S p, Supplier<QuaveDorNetwork.Context> ctx) {
        QuaveDorNetwork.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        // With no ServerPlayer sender nothing is queued; any permission check is left to
        // NewsService.
        if (player != null) context.enqueueWork(() -> NewsService.deleteArticle(player, p.articleId));
        context.setPacketHandled(true);
    }
}
