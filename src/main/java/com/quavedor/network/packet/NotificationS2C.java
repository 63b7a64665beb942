/*
 * Shows a server message on the client, flagged as an error or not; the same 512-character limit
 * bounds both writing and reading.
 */
package com.quavedor.network.packet;

import com.quavedor.client.ClientPacketHandlers;
import com.quavedor.network.QuaveDorNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;

public record NotificationS2C(String message, boolean error) {
	public static void encode(NotificationS2C p, FriendlyByteBuf buf) { buf.writeUtf(p.message, 512); buf.writeBoolean(p.error); }
	public static NotificationS2C decode(FriendlyByteBuf buf) { return new NotificationS2C(buf.readUtf(512), buf.readBoolean()); }
	public static void handle(NotificationS2C p, Supplier<QuaveDorNetwork.Context> ctx) {
		// The message is shown through enqueueClientWork rather than inside decoding.
		QuaveDorNetwork.Context c = ctx.get(); c.enqueueClientWork(() -> ClientPacketHandlers.notify(p.message, p.error));
		c.setPacketHandled(true);
	}
}
