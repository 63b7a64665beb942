/*
 * Sends a report on a player, named by UUID, with a reason of up to 256 characters; the server
 * acts on it as the sending player.
 */
package com.quavedor.network.packet;

import com.quavedor.network.NewsService;
import com.quavedor.network.QuaveDorNetwork;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record ReportUserC2S(UUID playerId, String reason) {
	public static void encode(ReportUserC2S p, FriendlyByteBuf buf) { buf.writeUUID(p.playerId); buf.writeUtf(p.reason, 256); }
	public static ReportUserC2S decode(FriendlyByteBuf buf) { return new ReportUserC2S(buf.readUUID(), buf.readUtf(256)); }
	public static void handle(ReportUserC2S p, Supplier<QuaveDorNetwork.Context> ctx) {
		QuaveDorNetwork.Context c = ctx.get(); ServerPlayer sender = c.getSender();
		// Packets with no sending player queue nothing after being marked handled.
		if (sender != null) c.enqueueWork(() -> NewsService.reportUser(sender, p.playerId, p.reason));
		c.setPacketHandled(true);
	}
}
