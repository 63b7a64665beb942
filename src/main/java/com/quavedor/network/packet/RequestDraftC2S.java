/*
 * Client request for the sender's saved draft with no payload. Encode writes nothing and decode
 * reads nothing, so only the packet's type carries meaning, and the handler queues the draft reply
 * when the sender is a player.
 */
package com.quavedor.network.packet;

import com.quavedor.network.NewsService;
import com.quavedor.network.QuaveDorNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record RequestDraftC2S() {
    public static void encode(RequestDraftC2S packet, FriendlyByteBuf buffer) { }
    public static RequestDraftC2S decode(FriendlyByteBuf buffer) { return new RequestDraftC2S(); }
    public static void handle(RequestDraftC2S packet, Supplier<QuaveDorNetwork.Context> supplier) { QuaveDorNetwork.Context context = supplier.get(); ServerPlayer player = context.getSender(); if (player != null) context.enqueueWork(() -> NewsService.sendDraft(player)); context.setPacketHandled(true); }
}
