/*
 * Client upload of the current draft, with a flag for whether the player should be told about the
 * save. The draft writes itself first and the boolean follows; the handler queues the save when
 * the sender is a player.
 */
package com.quavedor.network.packet;

import com.quavedor.network.ArticleDraftView;
import com.quavedor.network.NewsService;
import com.quavedor.network.QuaveDorNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record SaveDraftC2S(ArticleDraftView draft, boolean notifyPlayer) {
    public static void encode(SaveDraftC2S packet, FriendlyByteBuf buffer) {
        packet.draft.encode(buffer);
        // The flag must come after the draft because decode reads the draft first.
        buffer.writeBoolean(packet.notifyPlayer);
    }

    public static SaveDraftC2S decode(FriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so the draft is read before the boolean,
        // matching encode's order.
        return new SaveDraftC2S(ArticleDraftView.decode(buffer), buffer.readBoolean());
    }

    public static void handle(SaveDraftC2S packet, Supplier<QuaveDorNetwork.Context> contextSupplier) {
        QuaveDorNetwork.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        if (player != null) context.enqueueWork(() -> NewsService.saveDraft(player, packet.draft, packet.notifyPlayer));
        context.setPacketHandled(true);
    }
}
