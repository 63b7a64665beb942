/*
 * Carries a reporter account request from the client: an action string plus login and profile
 * fields, passed whole to NewsService.accountAction on the server.
 */
package com.quavedor.network.packet;

import com.quavedor.network.NewsService;
import com.quavedor.network.QuaveDorNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record ReporterAccountC2S(String action, String username, String password, String reporterName,
		String organization, String bio, String specialty, boolean rememberMe) {
	/**
	 * Field order and per-field limits must match decode exactly, since the buffer holds no field
	 * names; a change on one side garbles every field read after it.
	 */
	public static void encode(ReporterAccountC2S p, FriendlyByteBuf buf) {
		buf.writeUtf(p.action, 16); buf.writeUtf(p.username, 24); buf.writeUtf(p.password, 64);
		buf.writeUtf(p.reporterName, 48); buf.writeUtf(p.organization, 64); buf.writeUtf(p.bio, 2000);
		buf.writeUtf(p.specialty, 64); buf.writeBoolean(p.rememberMe);
	}
	public static ReporterAccountC2S decode(FriendlyByteBuf buf) {
		return new ReporterAccountC2S(buf.readUtf(16), buf.readUtf(24), buf.readUtf(64), buf.readUtf(48),
				buf.readUtf(64), buf.readUtf(2000), buf.readUtf(64), buf.readBoolean());
	}
	public static void handle(ReporterAccountC2S p, Supplier<QuaveDorNetwork.Context> ctx) {
		QuaveDorNetwork.Context c = ctx.get(); ServerPlayer sender = c.getSender();
		// The whole record goes to the service, which picks its behaviour from the action field.
		if (sender != null) c.enqueueWork(() -> NewsService.accountAction(sender, p));
		c.setPacketHandled(true);
	}
}
