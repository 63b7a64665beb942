/*
 * Client request carrying a full replacement set of article fields, which the server passes as a
 * whole to NewsService.editArticle.
 */
package com.quavedor.network.packet;

import com.quavedor.network.NewsService;
import com.quavedor.network.QuaveDorNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record EditArticleC2S(long articleId, String title, String subtitle, String body,
                             String category, String tags, String location, boolean breakingNews,
                             String sourceNote) {
    public static void encode(EditArticleC2S p, FriendlyByteBuf b) {
        // Per-field limits in characters: title 256, subtitle 512, body 50000, category 64, tags
        // 512, location 256, source note 512; a longer value fails to encode.
        b.writeVarLong(p.articleId); b.writeUtf(p.title, 256); b.writeUtf(p.subtitle, 512); b.writeUtf(p.body, 50000);
        b.writeUtf(p.category, 64); b.writeUtf(p.tags, 512); b.writeUtf(p.location, 256); b.writeBoolean(p.breakingNews); b.writeUtf(p.sourceNote, 512);
    }
    public static EditArticleC2S decode(FriendlyByteBuf b) {
        // Arguments are evaluated left to right, so the reads follow the write order and limits
        // above; reordering either side corrupts every later field.
        return new EditArticleC2S(b.readVarLong(), b.readUtf(256), b.readUtf(512), b.readUtf(50000),
                b.readUtf(64), b.readUtf(512), b.readUtf(256), b.readBoolean(), b.readUtf(512));
    }
    public static void handle(EditArticleC2S p, Supplier<QuaveDorNetwork.Context> ctx) {
        QuaveDorNetwork.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        // The whole record is handed over, so NewsService sees every field as decoded, with no
        // trimming or checks here.
        if (player != null) context.enqueueWork(() -> NewsService.editArticle(player, p));
        context.setPacketHandled(true);
    }
}
