/*
 * Delivers one reporter's summary from server to client, where receiveProfile is called through
 * the client work queue; the summary's own encode and decode define the wire format.
 */
package com.quavedor.network.packet;

import com.quavedor.client.ClientPacketHandlers;
import com.quavedor.network.ReporterSummary;
import com.quavedor.network.QuaveDorNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;

public record ReporterProfileS2C(ReporterSummary profile) {
	public static void encode(ReporterProfileS2C p, FriendlyByteBuf buf) { p.profile.encode(buf); }
	public static ReporterProfileS2C decode(FriendlyByteBuf buf) { return new ReporterProfileS2C(ReporterSummary.decode(buf)); }
	public static void handle(ReporterProfileS2C p, Supplier<QuaveDorNetwork.Context> ctx) {
		QuaveDorNetwork.Context c = ctx.get(); c.enqueueClientWork(() -> ClientPacketHandlers.receiveProfile(p.profile));
		c.setPacketHandled(true);
	}
}
