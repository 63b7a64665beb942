/*
 * Client request for an admin action, a short action string plus a target player UUID and article
 * id, forwarded unchanged to NewsService.adminAction on the server's main thread.
 */
package com.quavedor.network.packet;

import com.quavedor.network.NewsService;
import com.quavedor.network.QuaveDorNetwork;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record AdminActionC2S(String action, UUID playerId, long articleId) {
    public static void encode(AdminActionC2S p, FriendlyByteBuf b) {
        // Action names longer than 32 characters fail to encode, and readUtf(32) rejects them on
        // decode.
        b.writeUtf(p.action, 32);
        b.writeUUID(p.playerId);
        b.writeVarLong(p.articleId);
    }

    public static AdminActionC2S decode(FriendlyByteBuf b) {
        return new AdminActionC2S(b.readUtf(32), b.readUUID(), b.readVarLong());
    }

    public static void handle(AdminActionC2S p, Supplier<QuaveDorNetwork.Context> ctx) {
        QuaveDorNetwork.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        // Skipped when there is no ServerPlayer sender; all three fields pass through unvalidated
        // here.
        if (player != null) context.enqueueWork(() -> NewsService.adminAction(player, p.action, p.playerId, p.articleId));
        context.setPacketHandled(true);
    }
}
