/*
 * Lets the server send drafts, feed pages and admin lists that may not fit in one packet. The
 * chunk builders encode the inner packet and split it into chunks sharing a random id, returning
 * them for the caller to send. The client keeps chunks by transfer id in a shared map, joins them
 * in index order once all are present and passes the decoded result to the matching
 * ClientPacketHandlers method; incomplete transfers expire after thirty seconds.
 */
package com.quavedor.network.packet;

import com.quavedor.client.ClientPacketHandlers;
import com.quavedor.network.ArticleDraftView;
import com.quavedor.network.QuaveDorNetwork;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;

public record LargePayloadS2C(String kind, UUID transferId, int chunkIndex, int chunkCount, byte[] payload) {
	/**
	 * Same limits as the upload path, so one transfer carries at most 25,165,824 bytes.
	 */
	private static final int CHUNK_BYTES = 24_576, MAX_CHUNKS = 1_024;
	/**
	 * Keyed by transfer id alone, since every chunk here comes from the server.
	 */
	private static final Map<UUID, Transfer> TRANSFERS = new ConcurrentHashMap<>();
	public static List<LargePayloadS2C> draftChunks(ArticleDraftView draft) {
		return chunks("DRAFT", draft::encode);
	}
	public static List<LargePayloadS2C> feedChunks(FeedS2C feed) { return chunks("FEED", buf -> FeedS2C.encode(feed, buf)); }
	public static List<LargePayloadS2C> adminChunks(AdminListS2C data) {
		return chunks("ADMIN_LIST", buf -> AdminListS2C.encode(data, buf));
	}
	private static List<LargePayloadS2C> chunks(String kind, Consumer<FriendlyByteBuf> encoder) {
		FriendlyByteBuf body = new FriendlyByteBuf(Unpooled.buffer());
		try {
			encoder.accept(body); byte[] bytes = new byte[body.readableBytes()];
			body.getBytes(body.readerIndex(), bytes);
			// Ceiling division with a floor of one: 30,000 bytes gives two chunks of 24,576 and
			// 5,424 bytes, and zero bytes gives one empty chunk.
			int count = Math.max(1, (bytes.length + CHUNK_BYTES - 1) / CHUNK_BYTES);
			if (count > MAX_CHUNKS) throw new IllegalArgumentException("QuaveDor draft exceeds the maximum transfer size.");
			UUID id = UUID.randomUUID();
			List<LargePayloadS2C> out = new ArrayList<>(count);
			for (int index = 0; index < count; index++) {
				int start = index * CHUNK_BYTES, end = Math.min(bytes.length, start + CHUNK_BYTES);
				out.add(new LargePayloadS2C(kind, id, index, count, Arrays.copyOfRange(bytes, start, end)));
			}
			// Chunks are listed in index order, but accept stores each by its index, so arrival
			// order does not matter.
			return out;
		} finally { body.release(); }
	}

	public static void encode(LargePayloadS2C p, FriendlyByteBuf buf) {
		buf.writeUtf(p.kind, 16); buf.writeUUID(p.transferId); buf.writeVarInt(p.chunkIndex);
		buf.writeVarInt(p.chunkCount); buf.writeByteArray(p.payload);
	}

	public static LargePayloadS2C decode(FriendlyByteBuf buf) {
		String kind = buf.readUtf(16); UUID id = buf.readUUID(); int index = buf.readVarInt(), count = buf.readVarInt();
		// Bounds are checked before reading the payload; with the count check in accept,
		// chunkIndex stays inside the parts array.
		if (count < 1 || count > MAX_CHUNKS || index < 0 || index >= count)
			throw new IllegalArgumentException("Invalid QuaveDor download chunk.");
		return new LargePayloadS2C(kind, id, index, count, buf.readByteArray(CHUNK_BYTES));
	}

	public static void handle(LargePayloadS2C p, Supplier<QuaveDorNetwork.Context> ctx) {
		QuaveDorNetwork.Context c = ctx.get(); c.enqueueClientWork(() -> accept(p)); c.setPacketHandled(true);
	}

	private static void accept(LargePayloadS2C p) {
		// The thirty seconds count from the first chunk of a transfer, when createdAt is set.
		long now = System.currentTimeMillis(); TRANSFERS.entrySet().removeIf(entry -> now - entry.getValue().createdAt > 30_000L);
		// With 32 or more open transfers only the oldest is dropped before this chunk is stored.
		if (TRANSFERS.size() >= 32) TRANSFERS.entrySet().stream()
				.min(Map.Entry.comparingByValue(Comparator.comparingLong(transfer -> transfer.createdAt)))
				.ifPresent(entry -> TRANSFERS.remove(entry.getKey()));
		Transfer transfer = TRANSFERS.computeIfAbsent(p.transferId, ignored -> new Transfer(p.kind, p.chunkCount));
		// A chunk disagreeing with its transfer's kind or count discards the transfer.
		if (!transfer.kind.equals(p.kind) || transfer.parts.length != p.chunkCount) { TRANSFERS.remove(p.transferId); return; }
		transfer.parts[p.chunkIndex] = p.payload;
		if (!transfer.complete()) return;
		// Removed before decoding, so a failing decode leaves no finished entry behind.
		TRANSFERS.remove(p.transferId); ByteArrayOutputStream finished = new ByteArrayOutputStream();
		for (byte[] part : transfer.parts) finished.writeBytes(part);
		FriendlyByteBuf body = new FriendlyByteBuf(Unpooled.wrappedBuffer(finished.toByteArray()));
		try {
			if (transfer.kind.equals("DRAFT")) {
				ClientPacketHandlers.receiveDraft(ArticleDraftView.decode(body));
			} else if (transfer.kind.equals("FEED")) {
				// A reassembled feed still passes through FeedS2C.decode, so its twenty-item list
				// limit applies here too.
				ClientPacketHandlers.receiveFeed(FeedS2C.decode(body));
			} else if (transfer.kind.equals("ADMIN_LIST")) {
				ClientPacketHandlers.receiveAdminList(AdminListS2C.decode(body));
			}
		} finally { body.release(); }
	}
	private static final class Transfer {
		private final String kind; private final byte[][] parts; private final long createdAt = System.currentTimeMillis();
		private Transfer(String kind, int count) { this.kind = kind; this.parts = new byte[count][]; }
		private boolean complete() { for (byte[] part : parts) if (part == null) return false; return true; }
	}
}
