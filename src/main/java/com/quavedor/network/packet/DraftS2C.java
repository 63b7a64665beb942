/*
 * Server-to-client packet carrying one ArticleDraftView, delivered to
 * ClientPacketHandlers.receiveDraft on the client.
 */
package com.quavedor.network.packet;

import com.quavedor.client.ClientPacketHandlers;
import com.quavedor.network.ArticleDraftView;
import com.quavedor.network.QuaveDorNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;

public record DraftS2C(ArticleDraftView draft) {
    /**
     * Serialization is entirely the view's own encode and decode, so both sides depend on that
     * format.
     */
    public static void encode(DraftS2C p, FriendlyByteBuf b) { p.draft.encode(b); }
    public static DraftS2C decode(FriendlyByteBuf b) { return new DraftS2C(ArticleDraftView.decode(b)); }
    public static void handle(DraftS2C p, Supplier<QuaveDorNetwork.Context> ctx) {
        QuaveDorNetwork.Context context = ctx.get();
        context.enqueueClientWork(() -> ClientPacketHandlers.receiveDraft(p.draft));
        context.setPacketHandled(true);
    }
}
