/*
 * Asks the server to toggle whether the sending player follows the reporter with the given id, the
 * packet's only field.
 */
package com.quavedor.network.packet;

import com.quavedor.network.NewsService;
import com.quavedor.network.QuaveDorNetwork;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record FollowReporterC2S(UUID reporterId) {
	public static void encode(FollowReporterC2S p, FriendlyByteBuf buf) { buf.writeUUID(p.reporterId); }
	public static FollowReporterC2S decode(FriendlyByteBuf buf) { return new FollowReporterC2S(buf.readUUID()); }
	public static void handle(FollowReporterC2S p, Supplier<QuaveDorNetwork.Context> ctx) {
		QuaveDorNetwork.Context c = ctx.get(); ServerPlayer sender = c.getSender();
		// A packet without a sending player queues nothing but is still marked handled.
		if (sender != null) c.enqueueWork(() -> NewsService.toggleFollow(sender, p.reporterId)); c.setPacketHandled(true);
	}
}
