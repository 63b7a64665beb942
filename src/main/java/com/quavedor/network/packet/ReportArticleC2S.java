/*
 * Sends a report on an article, with a reason of up to 256 characters, for NewsService to record
 * against the sending player.
 */
package com.quavedor.network.packet;

import com.quavedor.network.NewsService;
import com.quavedor.network.QuaveDorNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record ReportArticleC2S(long articleId, String reason) {
	public static void encode(ReportArticleC2S p, FriendlyByteBuf buf) { buf.writeVarLong(p.articleId); buf.writeUtf(p.reason, 256); }
	public static ReportArticleC2S decode(FriendlyByteBuf buf) { return new ReportArticleC2S(buf.readVarLong(), buf.readUtf(256)); }
	public static void handle(ReportArticleC2S p, Supplier<QuaveDorNetwork.Context> ctx) {
		QuaveDorNetwork.Context c = ctx.get(); ServerPlayer sender = c.getSender();
		// A packet with no sending player is dropped but still marked handled.
		if (sender != null) c.enqueueWork(() -> NewsService.reportArticle(sender, p.articleId, p.reason));
		c.setPacketHandled(true);
	}
}
