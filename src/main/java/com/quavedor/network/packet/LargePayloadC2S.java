/*
 * Lets the client upload article submissions, drafts and edits that may not fit in one packet.
 * sendChunks encodes the inner packet, cuts its bytes into numbered chunks that share a random
 * transfer id, and sends each one. The server keeps chunks per player and transfer id in a shared
 * map until every index is filled, then joins them in index order, decodes the inner packet by
 * kind and hands it to NewsService.
 */
package com.quavedor.network.packet;

import com.quavedor.network.NewsService;
import com.quavedor.network.QuaveDorNetwork;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record LargePayloadC2S(String kind, UUID transferId, int chunkIndex, int chunkCount, byte[] payload) {
	/**
	 * Together these cap an upload at 24,576 × 1,024 = 25,165,824 bytes; decode reuses both as
	 * bounds.
	 */
	private static final int CHUNK_BYTES = 24_576, MAX_CHUNKS = 1_024;
	/**
	 * Shared by all players; entries leave on completion, mismatch, expiry or eviction.
	 */
	private static final Map<TransferKey, Transfer> TRANSFERS = new ConcurrentHashMap<>();
	public static void sendSubmission(SubmitArticleC2S packet) { sendChunks("SUBMIT", buf -> SubmitArticleC2S.encode(packet, buf)); }
	public static void sendDraft(SaveDraftC2S packet) { sendChunks("SAVE_DRAFT", buf -> SaveDraftC2S.encode(packet, buf)); }
	public static void sendEdit(EditArticleC2S packet) { sendChunks("EDIT", buf -> EditArticleC2S.encode(packet, buf)); }
	private static void sendChunks(String kind, Consumer<FriendlyByteBuf> encoder) {
		FriendlyByteBuf body = new FriendlyByteBuf(Unpooled.buffer());
		try {
			encoder.accept(body); byte[] bytes = new byte[body.readableBytes()];
			body.getBytes(body.readerIndex(), bytes);
			// Ceiling division with a floor of one: 50,000 bytes gives (50,000 + 24,575) / 24,576
			// = 3 chunks of 24,576, 24,576 and 848 bytes, and an empty body still sends one empty
			// chunk.
			int count = Math.max(1, (bytes.length + CHUNK_BYTES - 1) / CHUNK_BYTES);
			// Runs before any chunk is sent, so an oversized upload sends nothing.
			if (count > MAX_CHUNKS) throw new IllegalArgumentException("QuaveDor upload exceeds the maximum transfer size.");
			UUID id = UUID.randomUUID();
			for (int index = 0; index < count; index++) {
				int start = index * CHUNK_BYTES, end = Math.min(bytes.length, start + CHUNK_BYTES);
				QuaveDorNetwork.CHANNEL.sendToServer(new LargePayloadC2S(kind, id, index, count, Arrays.copyOfRange(bytes, start, end)));
			}
		} finally { body.release(); }
	}

	public static void encode(LargePayloadC2S p, FriendlyByteBuf buf) {
		buf.writeUtf(p.kind, 16); buf.writeUUID(p.transferId); buf.writeVarInt(p.chunkIndex);
		buf.writeVarInt(p.chunkCount); buf.writeByteArray(p.payload);
	}

	public static LargePayloadC2S decode(FriendlyByteBuf buf) {
		String kind = buf.readUtf(16); UUID id = buf.readUUID(); int index = buf.readVarInt(), count = buf.readVarInt();
		// Checked before the payload is read; with the count check in accept this keeps chunkIndex
		// inside the parts array.
		if (count < 1 || count > MAX_CHUNKS || index < 0 || index >= count)
			throw new IllegalArgumentException("Invalid QuaveDor upload chunk.");
		return new LargePayloadC2S(kind, id, index, count, buf.readByteArray(CHUNK_BYTES));
	}

	public static void handle(LargePayloadC2S p, Supplier<QuaveDorNetwork.Context> ctx) {
		QuaveDorNetwork.Context c = ctx.get(); ServerPlayer sender = c.getSender();
		if (sender != null) c.enqueueWork(() -> accept(sender, p)); c.setPacketHandled(true);
	}
	private static void accept(ServerPlayer sender, LargePayloadC2S p) {
		// createdAt is set when the first chunk arrives, so a whole upload has thirty seconds from
		// its first chunk.
		long now = System.currentTimeMillis(); TRANSFERS.entrySet().removeIf(entry -> now - entry.getValue().createdAt > 30_000L);
		// At 128 or more open transfers only the single oldest one is dropped before this chunk is
		// stored.
		if (TRANSFERS.size() >= 128) TRANSFERS.entrySet().stream()
				.min(Map.Entry.comparingByValue(Comparator.comparingLong(transfer -> transfer.createdAt)))
				.ifPresent(entry -> TRANSFERS.remove(entry.getKey()));
		TransferKey key = new TransferKey(sender.getUUID(), p.transferId);
		Transfer transfer = TRANSFERS.computeIfAbsent(key, ignored -> new Transfer(p.kind, p.chunkCount));
		// A chunk whose kind or count disagrees with the first chunk of its transfer discards the
		// whole transfer.
		if (!transfer.kind.equals(p.kind) || transfer.parts.length != p.chunkCount) { TRANSFERS.remove(key); return; }
		// A repeated index overwrites the earlier bytes.
		transfer.parts[p.chunkIndex] = p.payload;
		if (!transfer.complete()) return;
		// Removed before decoding, so a failing decode leaves no finished entry behind.
		TRANSFERS.remove(key); ByteArrayOutputStream finished = new ByteArrayOutputStream();
		for (byte[] part : transfer.parts) finished.writeBytes(part);
		FriendlyByteBuf body = new FriendlyByteBuf(Unpooled.wrappedBuffer(finished.toByteArray()));
		try {
			// A kind other than the three that sendChunks uses is assembled and then ignored.
			if (transfer.kind.equals("SUBMIT")) { SubmitArticleC2S packet = SubmitArticleC2S.decode(body);
				NewsService.submit(sender, packet.title(), packet.subtitle(), packet.body(), packet.category(),
						packet.tags(), packet.location(), packet.breakingNews(), packet.anonymousSourceNote(), packet.images()); }
			else if (transfer.kind.equals("SAVE_DRAFT")) { SaveDraftC2S packet = SaveDraftC2S.decode(body);
				NewsService.saveDraft(sender, packet.draft(), packet.notifyPlayer()); }
			else if (transfer.kind.equals("EDIT")) { NewsService.editArticle(sender, EditArticleC2S.decode(body)); }
		} finally { body.release(); }
	}
	private record TransferKey(UUID playerId, UUID transferId) {}
	private static final class Transfer {
		private final String kind; private final byte[][] parts; private final long createdAt = System.currentTimeMillis();
		private Transfer(String kind, int count) { this.kind = kind; this.parts = new byte[count][]; }
		private boolean complete() { for (byte[] part : parts) if (part == null) return false; return true; }
	}
}
