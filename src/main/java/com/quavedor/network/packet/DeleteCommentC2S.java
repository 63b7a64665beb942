/*
 * Client request to delete one comment of an article, forwarded with both ids to
 * NewsService.deleteComment on the server's main thread.
 */
package com.quavedor.network.packet;

import com.quavedor.network.NewsService;
import com.quavedor.network.QuaveDorNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record DeleteCommentC2S(long articleId, long commentId) {
    /**
     * The article id is written before the comment id, and decode reads them back in that same
     * order.
     */
    public static void encode(DeleteCommentC2S p, FriendlyByteBuf b) { b.writeVarLong(p.articleId); b.writeVarLong(p.commentId); }
    public static DeleteCommentC2S decode(FriendlyByteBuf b) { return new DeleteCommentC2S(b.readVarLong(), b.readVarLong()); }
    public static void handle(DeleteCommentC2S p, Supplier<QuaveDorNetwork.Context> ctx) {
        QuaveDorNetwork.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        if (player != null) context.enqueueWork(() -> NewsService.deleteComment(player, p.articleId, p.commentId));
        context.setPacketHandled(true);
    }
}
