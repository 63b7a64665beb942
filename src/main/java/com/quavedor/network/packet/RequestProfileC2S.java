/*
 * Client request for a player's profile by UUID, which is written as two longs; the handler queues
 * the profile reply only when the sender is a player.
 */
package com.quavedor.network.packet;

import com.quavedor.network.NewsService;
import com.quavedor.network.QuaveDorNetwork;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record RequestProfileC2S(UUID playerId) {
    public static void encode(RequestProfileC2S packet, FriendlyByteBuf buffer) { buffer.writeUUID(packet.playerId); }
    public static RequestProfileC2S decode(FriendlyByteBuf buffer) { return new RequestProfileC2S(buffer.readUUID()); }
    /**
     * The reply goes to the sender, while playerId names whose profile is asked for.
     */
    public static void handle(RequestProfileC2S packet, Supplier<QuaveDorNetwork.Context> supplier) { QuaveDorNetwork.Context context = supplier.get(); ServerPlayer player = context.getSender(); if (player != null) context.enqueueWork(() -> NewsService.sendProfile(player, packet.playerId)); context.setPacketHandled(true); }
}
