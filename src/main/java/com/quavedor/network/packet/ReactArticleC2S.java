/*
 * Asks the server to toggle the sender's reaction, a string of up to 32 characters, on the article
 * with the given id.
 */
package com.quavedor.network.packet;

import com.quavedor.network.NewsService;
import com.quavedor.network.QuaveDorNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record ReactArticleC2S(long articleId, String reaction) {
	public static void encode(ReactArticleC2S p, FriendlyByteBuf buf) { buf.writeVarLong(p.articleId); buf.writeUtf(p.reaction, 32); }
	public static ReactArticleC2S decode(FriendlyByteBuf buf) { return new ReactArticleC2S(buf.readVarLong(), buf.readUtf(32)); }
	public static void handle(ReactArticleC2S p, Supplier<QuaveDorNetwork.Context> ctx) {
		QuaveDorNetwork.Context c = ctx.get(); ServerPlayer sender = c.getSender();
		// Without a sending player nothing is queued, yet the packet is still marked handled.
		if (sender != null) c.enqueueWork(() -> NewsService.toggleReaction(sender, p.articleId, p.reaction));
		c.setPacketHandled(true);
	}
}
