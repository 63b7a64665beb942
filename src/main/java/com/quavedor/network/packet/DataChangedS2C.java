/*
 * Server-to-client notice that data in a named scope changed for an id, passed to
 * ClientPacketHandlers.dataChanged on the client.
 */
package com.quavedor.network.packet;

import com.quavedor.client.ClientPacketHandlers;
import com.quavedor.network.QuaveDorNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;

public record DataChangedS2C(String scope, long id) {
    /**
     * A scope longer than 16 characters fails to encode here and is rejected by readUtf(16).
     */
    public static void encode(DataChangedS2C p, FriendlyByteBuf b) { b.writeUtf(p.scope, 16); b.writeVarLong(p.id); }
    public static DataChangedS2C decode(FriendlyByteBuf b) { return new DataChangedS2C(b.readUtf(16), b.readVarLong()); }
    public static void handle(DataChangedS2C p, Supplier<QuaveDorNetwork.Context> ctx) {
        QuaveDorNetwork.Context context = ctx.get();
        // Only runs when handled on the client side.
        context.enqueueClientWork(() -> ClientPacketHandlers.dataChanged(p.scope, p.id));
        context.setPacketHandled(true);
    }
}
