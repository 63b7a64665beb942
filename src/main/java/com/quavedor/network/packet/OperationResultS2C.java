/*
 * Tells the client whether a named server operation succeeded, with a message; encode and decode
 * share field order and the 32- and 512-character limits.
 */
package com.quavedor.network.packet;

import com.quavedor.client.ClientPacketHandlers;
import com.quavedor.network.QuaveDorNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;

public record OperationResultS2C(String operation, boolean success, String message) {
	public static void encode(OperationResultS2C p, FriendlyByteBuf buf) {
		buf.writeUtf(p.operation, 32); buf.writeBoolean(p.success); buf.writeUtf(p.message, 512);
	}
	public static OperationResultS2C decode(FriendlyByteBuf buf) {
		return new OperationResultS2C(buf.readUtf(32), buf.readBoolean(), buf.readUtf(512));
	}
	public static void handle(OperationResultS2C p, Supplier<QuaveDorNetwork.Context> ctx) {
		QuaveDorNetwork.Context c = ctx.get();
		// All three fields reach ClientPacketHandlers.operationResult unchanged, through the
		// client work queue.
		c.enqueueClientWork(() -> ClientPacketHandlers.operationResult(p.operation, p.success, p.message));
		c.setPacketHandled(true);
	}
}
