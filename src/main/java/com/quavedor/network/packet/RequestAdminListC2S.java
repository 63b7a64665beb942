/*
 * Client request for the admin list in a given mode. The server decodes it and, when the sender is
 * a player, queues a call that sends that list back through the news service.
 */
package com.quavedor.network.packet;

import com.quavedor.network.NewsService;
import com.quavedor.network.QuaveDorNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record RequestAdminListC2S(String mode) {
    /**
     * The mode is capped at 16 characters on both sides; a longer string fails to encode or to
     * decode.
     */
    public static void encode(RequestAdminListC2S packet, FriendlyByteBuf buffer) { buffer.writeUtf(packet.mode, 16); }
    public static RequestAdminListC2S decode(FriendlyByteBuf buffer) { return new RequestAdminListC2S(buffer.readUtf(16)); }
    public static void handle(RequestAdminListC2S packet, Supplier<QuaveDorNetwork.Context> supplier) { QuaveDorNetwork.Context context = supplier.get(); ServerPlayer player = context.getSender(); if (player != null) context.enqueueWork(() -> NewsService.sendAdminList(player, packet.mode)); context.setPacketHandled(true); }
}
