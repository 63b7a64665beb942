/*
 * Client toggle of a like on one comment of one article. Both ids travel as variable-length longs,
 * article first, and the handler queues the toggle when the sender is a player.
 */
package com.quavedor.network.packet;

import com.quavedor.network.NewsService;
import com.quavedor.network.QuaveDorNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record ToggleCommentLikeC2S(long articleId, long commentId) {
    /**
     * As varlongs, small ids such as 100 take one byte, while negative ids take ten.
     */
    public static void encode(ToggleCommentLikeC2S packet, FriendlyByteBuf buffer) { buffer.writeVarLong(packet.articleId); buffer.writeVarLong(packet.commentId); }
    public static ToggleCommentLikeC2S decode(FriendlyByteBuf buffer) { return new ToggleCommentLikeC2S(buffer.readVarLong(), buffer.readVarLong()); }
    public static void handle(ToggleCommentLikeC2S packet, Supplier<QuaveDorNetwork.Context> supplier) { QuaveDorNetwork.Context context = supplier.get(); ServerPlayer player = context.getSender(); if (player != null) context.enqueueWork(() -> NewsService.toggleCommentLike(player, packet.articleId, packet.commentId)); context.setPacketHandled(true); }
}
