/*
 * Carries one page of results from server to client: the mode and query, paging numbers, the
 * reporter session view and up to twenty article and reporter summaries each. encode and decode
 * must keep the same field order and string limits, and handle passes the decoded record to the
 * client handler through the client work queue.
 */
package com.quavedor.network.packet;

import com.quavedor.client.ClientPacketHandlers;
import com.quavedor.network.ArticleSummary;
import com.quavedor.network.ReporterSessionView;
import com.quavedor.network.ReporterSummary;
import com.quavedor.network.QuaveDorNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;

public record FeedS2C(String mode, String query, int page, int totalPages, boolean openScreen,
                    ReporterSessionView session, List<ArticleSummary> articles, List<ReporterSummary> reporters) {
	/**
	 * Per-list cap on the wire: encode truncates each list to it and decode rejects any larger
	 * count.
	 */
	private static final int MAX_RESULTS = 20;

	/**
	 * List.copyOf makes both lists unmodifiable and throws on a null list or a null element.
	 */
	public FeedS2C {
		articles = List.copyOf(articles);
		reporters = List.copyOf(reporters);
	}

	public static void encode(FeedS2C p, FriendlyByteBuf buf) {
		buf.writeUtf(p.mode, 32); buf.writeUtf(p.query, 128);
		buf.writeVarInt(p.page); buf.writeVarInt(p.totalPages);
		buf.writeBoolean(p.openScreen); p.session.encode(buf);
		// Writes the truncated size, so 35 articles go out as a count of 20 followed by the first
		// 20 entries.
		buf.writeVarInt(Math.min(MAX_RESULTS, p.articles.size()));
		p.articles.stream().limit(MAX_RESULTS).forEach(a -> a.encode(buf));
		buf.writeVarInt(Math.min(MAX_RESULTS, p.reporters.size()));
		p.reporters.stream().limit(MAX_RESULTS).forEach(r -> r.encode(buf));
	}

	public static FeedS2C decode(FriendlyByteBuf buf) {
		String mode = buf.readUtf(32), query = buf.readUtf(128);
		int page = buf.readVarInt(), totalPages = buf.readVarInt();
		boolean open = buf.readBoolean(); ReporterSessionView session = ReporterSessionView.decode(buf);
		// The count is checked before the ArrayList is sized, so a negative or oversized value
		// cannot drive the allocation or the loop.
		int articleCount = checkedCount(buf.readVarInt());
		List<ArticleSummary> articles = new ArrayList<>(articleCount);
		for (int i = 0; i < articleCount; i++) articles.add(ArticleSummary.decode(buf));
		int reporterCount = checkedCount(buf.readVarInt());
		List<ReporterSummary> reporters = new ArrayList<>(reporterCount);
		for (int i = 0; i < reporterCount; i++) reporters.add(ReporterSummary.decode(buf));
		return new FeedS2C(mode, query, page, totalPages, open, session, articles, reporters);
	}

	private static int checkedCount(int count) {
		if (count < 0 || count > MAX_RESULTS)
			throw new IllegalArgumentException("Invalid QuaveDor result count: " + count);
		return count;
	}

	public static void handle(FeedS2C p, Supplier<QuaveDorNetwork.Context> ctx) {
		QuaveDorNetwork.Context c = ctx.get(); c.enqueueClientWork(() -> ClientPacketHandlers.receiveFeed(p));
		c.setPacketHandled(true);
	}
}
