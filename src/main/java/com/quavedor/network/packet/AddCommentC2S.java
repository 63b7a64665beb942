/*
 * Client request to add a comment to an article under a given parent id; the server hands it to
 * NewsService on the main thread.
 */
package com.quavedor.network.packet;

import com.quavedor.network.NewsService;
import com.quavedor.network.QuaveDorNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record AddCommentC2S(long articleId, long parentId, String body) {
    public static void encode(AddCommentC2S p, FriendlyByteBuf b) {
        b.writeVarLong(p.articleId);
        b.writeVarLong(p.parentId);
        // The body is capped at 512 characters, and a longer string fails both in writeUtf here
        // and in readUtf on decode.
        b.writeUtf(p.body, 512);
    }

    public static AddCommentC2S decode(FriendlyByteBuf b) {
        return new AddCommentC2S(b.readVarLong(), b.readVarLong(), b.readUtf(512));
    }

    public static void handle(AddCommentC2S p, Supplier<QuaveDorNetwork.Context> ctx) {
        QuaveDorNetwork.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        // A null sender means the packet was handled on the client, so nothing runs; otherwise the
        // service call is deferred off the network thread.
        if (player != null) context.enqueueWork(() -> NewsService.addComment(player, p.articleId, p.parentId, p.body));
        context.setPacketHandled(true);
    }
}
